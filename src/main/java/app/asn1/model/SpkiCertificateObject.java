/*
 * Models a BER SEQUENCE of common object attributes, plain class attributes, an optional [0] NULL
 * and an explicit [1] WrappedValue, in that order. decodeBody reads each component's tag before
 * deciding how to decode it. encodeBody writes the same components in reverse into a stream filled
 * from the end, so the two methods must keep matching tags and order. A preset encoded array
 * replaces the fields on output. decode and encode delegate with explicit set to true, and
 * appendTo prints the fields as indented text.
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

@SuppressWarnings("unused")
public class SpkiCertificateObject  implements Serializable, BerType {

	/**
	 * When set, encodeBody writes these bytes instead of the fields; they are written from the
	 * last index to the first because output is built back to front.
	 */
	public byte[] encoded = null;

	/**
	 * Required, as are classAttributes and typeAttributes: encodeBody dereferences all three
	 * without a null check unless encoded is set.
	 */
	public CommonObjectAttributes commonObjectAttributes = null;
	public PlainClassAttributes classAttributes = null;
	/**
	 * Null marks the optional [0] NULL as absent, and appendTo then leaves out its line.
	 */
	public BerNull subClassAttributes = null;
	public WrappedValue typeAttributes = null;

	public SpkiCertificateObject() {
	}

	@Override public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	/**
	 * Reads the length, then each component in order; the count returned covers the tag (if
	 * explicit), the length octets and the content length.
	 */
	public int decodeBody(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();
		boolean subCodeLengthMatches;

		// explicit false lets an enclosing type consume the SEQUENCE tag before calling.
		if (explicit) {
			codeLength += TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceOfLength = length.val;
		// The content length is added up front, so the sub-lengths below only serve the final
		// length check.
		codeLength += length.val;

		int subCodeLength = 0;

		subCodeLength += berTag.decode(is);
		// The tag is read before the component is created, so the tag is taken from the field
		// rather than from a decoded object.
		if (!berTag.equals(commonObjectAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		commonObjectAttributes = new CommonObjectAttributes();
		// Passing false, because the tag was read and counted just above.
		subCodeLength += commonObjectAttributes.decodeContents(is, false);

		subCodeLength += berTag.decode(is);
		if (!berTag.equals(classAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		classAttributes = new PlainClassAttributes();
		// As with the common attributes, false avoids reading the tag a second time.
		subCodeLength += classAttributes.decodeBody(is, false);

		subCodeLength += berTag.decode(is);
		// [0] is primitive: the optional NULL has no content, so the next tag is read only when it
		// was present.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			subClassAttributes = new BerNull();
			subCodeLength += subClassAttributes.decode(is, false);

			subCodeLength += berTag.decode(is);
		}

		// typeAttributes is required: any tag other than constructed [1], or a length mismatch,
		// ends in the exception below.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			// Only the wrapper's length octets are counted here; its value is not compared against
			// what decodeSequence consumes.
			subCodeLength += length.decode(is);
			typeAttributes = new WrappedValue();
			subCodeLength += typeAttributes.decodeSequence(is, true);

			// Example: with a declared length of 50, decoding succeeds only if tags, lengths and
			// components add up to exactly 50; a total of 49 or 51 reaches the exception.
			subCodeLengthMatches = subCodeLength == sequenceOfLength;

			if (subCodeLengthMatches) {
				return codeLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: " + sequenceOfLength + ", actual sequence length: " + subCodeLength);
	}

	@Override public int encode(OutputStream os) throws IOException {
		return encodeBody(os, true);
	}

	/**
	 * Writes back to front, last component first, so each length is known before its tag and
	 * length are written.
	 */
	public int encodeBody(OutputStream os, boolean explicit) throws IOException {
		// Pre-encoded bytes are taken as length plus content; only the tag is added, and only when
		// explicit is true.
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (explicit) {
				return encoded.length + TAG.encode(os);
			}
			else {
				return encoded.length;
			}
		}
		int codeLength = 0;

		// typeAttributes
		int sequenceCodeLength = typeAttributes.encodeSequence(os, true);
		// Passing true made WrappedValue write its own tag, and the size it returned becomes the
		// length of the [1] wrapper.
		codeLength += sequenceCodeLength;
		codeLength += BerLength.encodeLength(os, sequenceCodeLength);
		// 0xA1 is context-specific, constructed, tag 1, the tag decodeBody expects for
		// typeAttributes.
		os.write(0xA1); // wrapperTag
		codeLength++;

		// subClassAttributes --- OPTIONAL
		if (subClassAttributes != null) {
			// Passing false writes only the NULL's zero length; the [0] tag byte comes next
			// because the stream runs back to front.
			codeLength += subClassAttributes.encode(os, false);
			// 0x80 is context-specific, primitive, tag 0, matching the check in decodeBody.
			os.write(0x80); // nullTag
			codeLength++;
		}

		// classAttributes
		codeLength += classAttributes.encodeBody(os, true);

		// commonObjectAttributes
		codeLength += commonObjectAttributes.encodeContents(os, true);

		// codeLength at this point is the content length only; the length octets are added after
		// they are written.
		codeLength += BerLength.encodeLength(os, codeLength);

		// Example: components totalling 100 bytes give the single length byte 0x64, so 101 is
		// returned without the tag and 102 with it.
		if (explicit) {
			codeLength += TAG.encode(os);
		}

		return codeLength;
	}

	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Required fields print a placeholder when null, and the optional NULL line appears only when
	 * it is set, so a missing required field shows up in the text.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		int i = 0;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("commonObjectAttributes: ");
			sb.append("<empty-required-field>");
		}
		sb.append(",\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("classAttributes: ");
			sb.append("<empty-required-field>");
		}

		if (subClassAttributes != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ").append(subClassAttributes);
		}

		sb.append(",\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("typeAttributes: ");
			sb.append("<empty-required-field>");
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
