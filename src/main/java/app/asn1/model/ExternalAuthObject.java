/*
 * Reads and writes a SEQUENCE describing an authentication object: common attributes, class
 * attributes, an optional [0] NULL, and a type-attributes CHOICE inside explicit [1].
 * decodeSequence walks the elements in that order. It reads each tag itself, hands the contents to
 * the element's decoder, and then requires the element bytes to add up to the declared length.
 * encodeSequence writes the same elements in reverse, emitting each length after its content, or
 * it replays the cached encoded bytes. appendTo renders a tab-indented text form that marks
 * missing required fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of common and class attributes, an optional NULL tagged [0], and a type-attributes
 * CHOICE wrapped in explicit tag [1].
 */
public class ExternalAuthObject implements Serializable, BerType {

	/**
	 * Universal, constructed, number 16: the SEQUENCE tag, checked on decode and written on encode
	 * when a tag is requested.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * When non-null, encodeSequence writes these bytes reversed in place of the fields and adds
	 * the SEQUENCE tag only if requested, so the cached bytes hold the length and content but not
	 * the tag.
	 */
	public byte[] encoded = null;

	public CommonObjectAttributes commonAttributes = null;

	public AuthObject classAttributes = null;

	public BerNull subClassAttributes = null;

	public AttributeChoice typeAttributes = null;

	public ExternalAuthObject() {
	}

	public int decodeSequence(InputStream is, boolean berTagDone) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag passedTag = new BerTag();

		// When berTagDone is true, the SEQUENCE tag is read and checked here; decode passes true.
		if (berTagDone) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = length.val;
		// The return value counts the declared content up front, so it is the tag and length bytes
		// plus totalLength. Example: with berTagDone true, a one-byte tag, a two-byte length and
		// totalLength 300, the method returns 303.
		codeLength += totalLength;

		// Each mandatory element is read from its own tag, and any other tag throws IOException.
		subCodeLength += passedTag.decode(is);

		if (passedTag.equals(CommonObjectAttributes.sequenceTag)) {

			commonAttributes = new CommonObjectAttributes();
			// false because the tag was consumed into passedTag just above.
			subCodeLength += commonAttributes.decodeContents(is, false);
		} else {
			throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += passedTag.decode(is);

		if (passedTag.equals(AuthObject.SEQUENCE_TAG)) {

			classAttributes = new AuthObject();
			subCodeLength += classAttributes.decodeWith(is, false);
		} else {
			throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += passedTag.decode(is);

		// The optional [0] NULL is read only when present. After it the next tag is read, so the
		// [1] check always sees the following element.
		if (passedTag.equals(128, 0, 0)) {

			subClassAttributes = new BerNull();
			subCodeLength += subClassAttributes.decode(is, false);
			subCodeLength += passedTag.decode(is);
		}

		// Class 128, form 32, number 1 is context-specific constructed [1], matching the 0xA1 byte
		// that encodeSequence writes.
		if (passedTag.equals(128, 32, 1)) {

			// Consumes the length of the explicit [1] wrapper before the inner CHOICE reads its
			// own tag. That length value is not checked separately.
			subCodeLength += length.decode(is);

			typeAttributes = new AttributeChoice();
			// null lets AttributeChoice read the inner tag itself, so its count includes that tag.
			subCodeLength += typeAttributes.decodeChoice(is, null);

			// Only an exact length match returns. A missing [1] element also ends in the
			// IOException below.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new java.io.IOException("Unexpected end of sequence, length tag: " + totalLength
				+ ", actual sequence length: " + subCodeLength);
	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(os) + encoded.length;
			} else {
				return encoded.length;
			}
		}

		int codeLength = 0;
		int vContentLength = 0;
		// The [1] content is written first, because the output is built back to front and this is
		// the last field. Its byte count is kept apart so the [1] length covers only this content.
		if (typeAttributes.encodedBytes != null) {
			for (int i = typeAttributes.encodedBytes.length - 1; i >= 0; i--) {
				os.write(typeAttributes.encodedBytes[i]);
			}
			vContentLength = typeAttributes.encodedBytes.length;
		} else {

			// The certificate-based alternative takes context tag [0] after its content. The
			// auth-key alternative writes its own tag.
			if (typeAttributes.certBasedAttributes != null) {
				vContentLength += typeAttributes.certBasedAttributes.encodeContent(os, false);
				os.write(0xA0);
				vContentLength += 1;
			}

			else if (typeAttributes.authKeyAttributes != null) {
				vContentLength += typeAttributes.authKeyAttributes.encodeValue(os, true);
			} else {
				throw new java.io.IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}
		}

		codeLength += vContentLength;
		// Example: 40 content bytes take a one-byte length, so the [1] part totals 42 once the
		// 0xA1 byte is added.
		codeLength += BerLength.encodeLength(os, vContentLength);

		os.write(0xA1);
		codeLength += 1;

		// The NULL is written with its tag off, then its own [0] primitive tag byte.
		if (subClassAttributes != null) {
			// false leaves the universal NULL tag out, so the context tag 0x80 written next takes
			// its place.
			codeLength += subClassAttributes.encode(os, false);
			os.write(0x80);
			codeLength += 1;
		}

		// Class attributes go before common attributes so that, once reversed, common attributes
		// come first as in decoding.
		int vcodeLength = 0;
		// true on both calls makes each element write its own tag, which decodeSequence checks
		// before calling the element decoders with false.
		vcodeLength += classAttributes.encodeWith(os, true);

		vcodeLength += commonAttributes.encodeContents(os, true);

		codeLength += vcodeLength;
		// The outer length covers every element. codeLength adds the [1] part written above to
		// vcodeLength.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * Begins at the current position and ends at the closing brace without a newline; nested
	 * fields are indented one tab deeper than indentLevel.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");

		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (commonAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}

		sb.append(",\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		} else {
			sb.append("classAttributes: <empty-required-field>");
		}

		if (subClassAttributes != null) {

			sb.append(",\n");

			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}

		sb.append(",\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}

		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendChoice(sb, indentLevel + 1);
		} else {
			sb.append("typeAttributes: <empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
