/*
 * Reads and writes a BER SEQUENCE of common object attributes, key class attributes, an optional
 * [0]-wrapped subclass block and a required [1]-wrapped RSA type block. decodeContent reads one
 * tag ahead of each element and tracks two counts: all bytes read, and content bytes only. The
 * content count is compared with the declared length at the end. encodeContent writes in reverse
 * element order into a back-to-front stream, adding the 0xA0/0xA1 wrapper bytes and their lengths
 * by hand. The getters and appendTo expose the decoded fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * BER SEQUENCE of common, class, optional [0] subclass and [1] type attributes; encoding writes
 * back to front into a reversed output stream.
 */
public class PrivateRsaKeyObject implements Serializable, BerType {

	/**
	 * Universal constructed tag 16, the SEQUENCE tag, read or written only when the berLength flag
	 * is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * When set, these bytes are written in reverse as the whole content and the fields are ignored
	 * on encode.
	 */
	public  byte[] encodedBytes = null;
	/**
	 * Required; decodeContent throws unless it comes first, and encodeContent dereferences it.
	 */
	public  CommonObjectAttributes  commonObjectAttributes = null;
	public  KeyAttributes  classAttributes = null;
	/**
	 * Optional; stays null when the [0] tag is absent after classAttributes.
	 */
	public  CommonPrivateKeyAttributes  subClassAttributes = null;
	public  PrivateRsaKeyAttributes  typeAttributes = null;


	public PrivateRsaKeyObject() {
	}

	/**
	 * With berLength true the SEQUENCE tag is read and checked first; returns the number of bytes
	 * consumed.
	 */
	public int decodeContent(InputStream iStream, boolean berLength) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength;

		if (berLength) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		// Copied now because length is reused for the [0] and [1] wrapper lengths below, which
		// overwrite length.val.
		int sequenceLength = length.val;

		int totalSubCodeLength = 0;

		// Each element's tag is read before its branch; after a match the next tag is read ahead
		// for the following element.
		codeLength += (subCodeLength = berTag.decode(iStream));
		// Counts content bytes only, separate from codeLength, which also includes the tag and
		// outer length.
		totalSubCodeLength += subCodeLength;
		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {

			this.commonObjectAttributes  = new CommonObjectAttributes();
			codeLength += (subCodeLength = this.commonObjectAttributes.decodeContents(iStream, false));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		if (berTag.equals(KeyAttributes.TAG)) {

			this.classAttributes  = new KeyAttributes();
			// False because the KeyAttributes tag was already matched by the check above.
			codeLength += (subCodeLength = this.classAttributes.decodeBody(iStream, false));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// Optional explicit [0] wrapper: its own length is read into the shared BerLength, then
		// the inner value is decoded with its own tag.
		if (berTag.equals(128,32,0)) {

			codeLength += (subCodeLength = length.decode(iStream));
			totalSubCodeLength += subCodeLength;

			this.subClassAttributes  = new CommonPrivateKeyAttributes();
			// True lets the subclass value read its own SEQUENCE tag inside the [0] wrapper.
			codeLength += (subCodeLength = this.subClassAttributes.decodeValue(iStream, true));
			totalSubCodeLength += subCodeLength;

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}

		// The [1] element is required: if absent or the byte counts differ, the throw below is
		// reached.
		if (berTag.equals(128,32,1)) {

			codeLength += (subCodeLength = length.decode(iStream));
			totalSubCodeLength += subCodeLength;

			this.typeAttributes  = new PrivateRsaKeyAttributes();
			// True makes the type block read its own SEQUENCE tag; the [1] wrapper length read
			// above is not cross-checked.
			codeLength += (subCodeLength = this.typeAttributes.decodeBody(iStream, true));
			totalSubCodeLength += subCodeLength;

			// The sum of element bytes must equal the declared length, e.g. declared 40 with 38
			// consumed fails.
			if (totalSubCodeLength == sequenceLength) {
				return codeLength;
			}
		}

		// Also reached when the tag after the class or subclass block is neither [0] nor [1].
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + totalSubCodeLength);
	}

	/**
	 * Elements are written last to first, each length and tag after its content, matching a
	 * reversed output stream.
	 */
	public int encodeContent(OutputStream oStream, boolean berLength) throws IOException {

		// Writes the cached bytes reversed so the reversed stream restores their order.
		if (encodedBytes != null) {
			for (int i=encodedBytes.length-1; i>=0; i--) {
				oStream.write(encodedBytes[i]);
			}
			if (berLength) {
				// The tag is written after the reversed bytes, which places it in front once the
				// stream is reversed.
				return encodedBytes.length + sequenceTag.encode(oStream);
			}
			else {
				return encodedBytes.length;
			}
		}

		int codeLength = 0;

		// typeAttributes, classAttributes and commonObjectAttributes must be non-null here or a
		// NullPointerException follows.
		codeLength += this.typeAttributes.encodeBody(oStream, true);

		// Length of the [1] wrapper covers only the bytes written so far, which are the type
		// attributes.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		// Tag byte for context-specific constructed [1].
		oStream.write(0xA1);
		codeLength += 1;

		if (this.subClassAttributes != null) {
			// Stored separately so the [0] length below covers only this block.
			int subClassLength = this.subClassAttributes.encodeValue(oStream, true);
			codeLength += subClassLength;

			// The [0] wrapper length covers only the subclass content, not the [1] bytes written
			// before it.
			codeLength += BerLength.encodeLength(oStream, subClassLength);

			oStream.write(0xA0);
			codeLength += 1;
		}

		// True writes the KeyAttributes tag that decodeContent matches before calling decodeBody.
		codeLength += this.classAttributes.encodeBody(oStream, true);

		codeLength += this.commonObjectAttributes.encodeContents(oStream, true);

		// Outer length counts every element byte, including inner tags and lengths.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		// Worked count: type block 20 + length 1 + tag 1 = 22, subclass 10 + 1 + 1 = 12, class 8,
		// common 15 give 57. One length octet makes 58, and the tag makes 59.
		if (berLength) {
			codeLength += sequenceTag.encode(oStream);
		}

		return codeLength;
	}

	public KeyAttributes getClassAttributes() {
		return this.classAttributes;

	}

	/**
	 * Required fields print a placeholder when null; the optional subclass is skipped.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");
		sb.append("\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("commonObjectAttributes: ").append("<empty-required-field>");
		}
		sb.append(",\n");

		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("classAttributes: ").append("<empty-required-field>");
		}

		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			subClassAttributes.appendTo(sb, indentLevel + 1);
		}

		sb.append(",\n");
		for (int i=0; i<indentLevel+1; i++) {
			sb.append("\t");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("typeAttributes: ").append("<empty-required-field>");
		}

		sb.append("\n");
		for (int i=0; i<indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public CommonObjectAttributes getCommonObjectAttributes() {
		return this.commonObjectAttributes;

	}

	public PrivateRsaKeyAttributes getTypeAttributes() {
		return this.typeAttributes;
	}


	/**
	 * Always decodes with the SEQUENCE tag; callers that already consumed it call decodeContent
	 * with false.
	 */
	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContent(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeContent(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
