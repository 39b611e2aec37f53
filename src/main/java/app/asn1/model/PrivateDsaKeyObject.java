/*
 * Decodes and encodes a BER SEQUENCE of CommonObjectAttributes, KeyAttributes, an optional
 * explicit [0] CommonPrivateKeyAttributes and a mandatory explicit [1] ValueWithOptionalKey.
 * decodeBody reads the elements in order and checks each tag before handing off the body. It
 * accepts the sequence only when the bytes counted equal the declared length. encodeBody writes
 * the same elements last to first into an output filled back to front, building the [1] and [0]
 * wrappers by hand. A non-null encoded array is replayed instead of the fields, and appendTo
 * renders indented text for toString.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class PrivateDsaKeyObject implements Serializable, BerType {

	/**
	 * Pre-encoded length and content octets, without the SEQUENCE tag. encodeBody writes them in
	 * place of the fields, and TAG is added only when explicit is true.
	 */
	public byte[] encoded = null;

	public CommonObjectAttributes commonObjectAttributes = null;
	public KeyAttributes classAttributes = null;
	public CommonPrivateKeyAttributes subClassAttributes = null;
	public ValueWithOptionalKey typeAttributes = null;

	public PrivateDsaKeyObject() {
	}

	@Override public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	/**
	 * When explicit is true, TAG is read and checked first. The method returns the tag, the length
	 * octets and the declared content length. For example, a 200-byte body needs two length
	 * octets, giving 1 + 2 + 200 = 203.
	 */
	public int decodeBody(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();
		boolean subCodeLengthMatches;

		if (explicit) {
			codeLength += TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceOfLength = length.val;
		// The declared length is added up front, so the returned count does not depend on what the
		// elements read.
		codeLength += length.val;

		int subCodeLength = 0;

		subCodeLength += berTag.decode(is);
		// The tag is checked against a field on the not-yet-built component, before it is created
		// on the next line.
		if (!berTag.equals(commonObjectAttributes.sequenceTag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		commonObjectAttributes = new CommonObjectAttributes();
		// decodeContents(is, false) is used because the tag was matched just above.
		subCodeLength += commonObjectAttributes.decodeContents(is, false);

		subCodeLength += berTag.decode(is);
		if (!berTag.equals(classAttributes.TAG)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		classAttributes = new KeyAttributes();
		subCodeLength += classAttributes.decodeBody(is, false);

		subCodeLength += berTag.decode(is);
		// [0] is constructed here, unlike in SpkiCertificateObject, so a length is read before the
		// wrapped value.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {

			// Only the wrapper's length octets are counted; decodeValue reads the inner value
			// itself.
			subCodeLength += length.decode(is);
			subClassAttributes = new CommonPrivateKeyAttributes();
			subCodeLength += subClassAttributes.decodeValue(is, true);

			subCodeLength += berTag.decode(is);
		}

		// typeAttributes is required: any other tag, or a length that does not add up, ends in the
		// exception below.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
			// This reuses length and overwrites its val. sequenceOfLength was copied before, so
			// only the outer total is compared at the end.
			subCodeLength += length.decode(is);
			typeAttributes = new ValueWithOptionalKey();
			subCodeLength += typeAttributes.decode(is, true);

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
	 * typeAttributes, classAttributes and commonObjectAttributes must be non-null unless encoded
	 * is set. For example, fields of 20, class of 15 and common of 10 give 20+1+1+15+10 = 47
	 * content bytes, then length 0x2F and the tag, for 49.
	 */
	public int encodeBody(OutputStream os, boolean explicit) throws IOException {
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
		int fieldsCodeLength = typeAttributes.encodeFields(os, true);
		codeLength += fieldsCodeLength;
		// The wrapper length covers only the fields just written, e.g. 20 bytes of fields gives
		// one length byte 0x14.
		codeLength += BerLength.encodeLength(os, fieldsCodeLength);
		// 0xA1 is context-specific, constructed, tag 1, matching the decode check.
		os.write(0xA1);
		codeLength++;

		// subClassAttributes --- OPTIONAL
		if (subClassAttributes != null) {
			// The [0] length must cover only this value, so its size is kept apart from
			// codeLength, which already includes the [1] part.
			int valueCodeLength = subClassAttributes.encodeValue(os, true);
			codeLength += valueCodeLength;
			codeLength += BerLength.encodeLength(os, valueCodeLength);
			// 0xA0 is context-specific, constructed, tag 0, matching the optional check in
			// decodeBody.
			os.write(0xA0);
			codeLength++;
		}

		// classAttributes
		codeLength += classAttributes.encodeBody(os, true);

		// commonObjectAttributes
		codeLength += commonObjectAttributes.encodeContents(os, true);

		// codeLength here is the content length of the whole sequence; its own length octets are
		// added next.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += TAG.encode(os);
		}

		return codeLength;
	}

	/**
	 * Universal constructed 16, the SEQUENCE tag. decodeBody and encodeBody use it only when
	 * explicit is true.
	 */
	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Each field is printed on its own line at indentLevel+1 tabs. subClassAttributes is left out
	 * when null, and other missing fields show a placeholder.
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
			sb.append("subClassAttributes: ");
			subClassAttributes.appendTo(sb, indentLevel + 1);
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
