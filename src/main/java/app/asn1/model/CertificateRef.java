/*
 * Decodes and encodes a universal SEQUENCE made of an object identifier followed by one element of
 * any type. Decoding requires the OID tag first and hands the next tag to BerAny. It then requires
 * the two fields to fill the declared length exactly. Encoding emits the fields back to front,
 * then the length, then the SEQUENCE tag unless explicit is false.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class CertificateRef implements Serializable, BerType {

	/**
	 * When set, these bytes are written in reverse in place of the length and fields, and only the
	 * outer tag is added.
	 */
	public byte[] encoded = null;

	public BerObjectIdentifier certType = null;
	public BerAny certAttr = null;

	public CertificateRef() {
	}

	@Override public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	/**
	 * The result counts the tag, the length octets and the declared content bytes. With explicit
	 * false, the caller has already read the tag.
	 */
	public int decodeBody(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceOfLength = length.val;
		codeLength += length.val;

		int subCodeLength = 0;

		subCodeLength += berTag.decode(is);
		if (!berTag.equals(BerObjectIdentifier.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		certType = new BerObjectIdentifier();
		subCodeLength += certType.decode(is, false);

		subCodeLength += berTag.decode(is);
		certAttr = new BerAny();
		// The tag is read first and passed in, so certAttr accepts an element with any tag.
		subCodeLength += certAttr.decode(is, berTag);
		boolean subCodeLengthMatches = subCodeLength == sequenceOfLength;

		// There are no optional fields, so any gap between bytes read and the declared length is
		// an error.
		if (!subCodeLengthMatches) {
			throw new IOException(
					"Unexpected end of sequence, length tag: " + sequenceOfLength + ", actual sequence length: " + subCodeLength);
		}

		return codeLength;
	}

	@Override public int encode(OutputStream os) throws IOException {
		return encodeBody(os, true);
	}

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

		// certAttr
		codeLength += certAttr.encode(os);

		// certType
		codeLength += certType.encode(os, true);

		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += TAG.encode(os);
		}

		return codeLength;
	}

	/**
	 * Universal class, constructed, tag 16: the SEQUENCE identifier byte 0x30.
	 */
	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		int i = 0;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (certType != null) {
			sb.append("certType: ").append(certType);
		}
		else {
			sb.append("certType: ");
			sb.append("<empty-required-field>");
		}
		sb.append(",\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (certAttr != null) {
			sb.append("certAttr: ").append(certAttr);
		}
		else {
			sb.append("certAttr: ");
			sb.append("<empty-required-field>");
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
