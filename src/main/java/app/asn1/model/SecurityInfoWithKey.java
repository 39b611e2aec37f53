/*
 * Decodes and encodes a BER SEQUENCE of a required CertificateChoice and an optional
 * ParamsOrReference. Decoding hands the first tag to CertificateChoice.decodeContent. If content
 * bytes remain, it hands the next tag to ParamsOrReference.decodeChoice, then checks that the
 * consumed bytes equal the declared length. Encoding writes back to front: the key info first,
 * then the certificate choice, which this class encodes itself from CertificateChoice's fields,
 * then the length and tag.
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
 * SecurityInfoWithKey ::= SEQUENCE
 * {
 *   value CertificateChoice,
 *   keyInfo ParamsOrReference OPTIONAL
 *   }
 */
public class SecurityInfoWithKey implements Serializable, BerType {

	/**
	 * When set, these bytes replace the fields in encodeValue; only the sequence tag is added, and
	 * only when withTag is true.
	 */
	public byte[] encodedBytes = null;

	public CertificateChoice value = null;
	public ParamsOrReference keyInfo = null;

	public SecurityInfoWithKey() {
	}

	public static final BerTag SEQUENCE_TAG = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 16);

	
	public ParamsOrReference getKeyInfo(){
		return keyInfo;
		}

	public int encodeValue(OutputStream reverseOS, boolean withTag)
			throws IOException {
		int codeLength = 0;

		if (encodedBytes != null) {
			// the stream is filled back to front, so bytes go in reverse order
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}
			codeLength += encodedBytes.length;
			if (withTag) {
				codeLength += SEQUENCE_TAG.encode(reverseOS);
			}
			return codeLength;
		}

		if (keyInfo != null) {
			codeLength += keyInfo.encode(reverseOS);
		}

		// The certificate choice is picked in a fixed order: stored encodedValue, then direct,
		// then indirect. If none is set, encoding fails.
		if (value.encodedValue != null) {
			for (int i = value.encodedValue.length - 1; i >= 0; i--) {
				reverseOS.write(value.encodedValue[i]);
			}
			codeLength += value.encodedValue.length;

		} else if (value.direct != null) {
			int directLength = 0;

			// Inside direct, stored bytes win over spki, and spki wins over raw; the winner
			// becomes the content placed under the [0] wrapper.
			if (value.direct.encodedBytes != null) {
				for (int i = value.direct.encodedBytes.length - 1; i >= 0; i--) {
					reverseOS.write(value.direct.encodedBytes[i]);
				}
				directLength += value.direct.encodedBytes.length;

			} else if (value.direct.spki != null) {
				directLength += value.direct.spki.encodeContents(reverseOS,true);
			} else if (value.direct.raw != null) {
				directLength += value.direct.raw.encode(reverseOS, true);
			} else {
				throw new IOException(
						"Error encoding CHOICE: No element of CHOICE was selected.");
			}

			// The direct content is wrapped explicitly: its length goes before it and the one-byte
			// tag before that. For 10 content bytes the length is the single byte 10, so
			// directLength becomes 10 + 1 + 1 = 12.
			directLength += BerLength.encodeLength(reverseOS, directLength);

			// context-specific constructed tag [0]
			reverseOS.write(0xA0);

			directLength += 1;
			codeLength += directLength;

		} else if (value.indirect != null) {
			codeLength += value.indirect.encode(reverseOS);
		} else {
			throw new IOException(
					"Error encoding CHOICE: No element of CHOICE was selected.");
		}

		// The total content covers keyInfo and the certificate choice, and becomes the sequence
		// length prefix.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += SEQUENCE_TAG.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Returns the tag (when read) plus the length octets plus the declared content length.
	 */
	public int decodeValue(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			codeLength += SEQUENCE_TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		codeLength += length.val;

		
		subCodeLength += berTag.decode(is);

		value = new CertificateChoice();
		// The tag already read is passed in, so CertificateChoice decodes the rest of that element
		// without reading the tag again.
		subCodeLength += value.decodeContent(is, berTag);
		
		// keyInfo is optional: a sequence that ends after the value leaves keyInfo null.
		if(subCodeLength == length.val){
			return codeLength;
		}
		
		
		subCodeLength += berTag.decode(is);

		keyInfo = new ParamsOrReference();
		subCodeLength += keyInfo.decodeChoice(is, berTag);

		if (subCodeLength == length.val) {
			return codeLength;
		} else {
			throw new IOException(
					"Unexpected end of sequence, length tag: " + length.val
							+ ", actual sequence length: " + subCodeLength);
		}

	}

	public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	public int encode(OutputStream reverseOS) throws IOException {
		return encodeValue(reverseOS, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendFields(sb, indentLevel + 1);
		} else {
			sb.append("value: <empty-required-field>");
		}
		// optional field
		if (keyInfo != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyInfo: ");
			keyInfo.appendTo(sb, indentLevel + 1);
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");

	}

	public CertificateChoice getValue() {
		return value;
	}

	

}
