/*
 * Decodes and encodes a BER SEQUENCE that pairs an object identifier with a value of any type.
 * Decoding checks the element byte count against the declared length. Encoding writes the value,
 * type, length and tag back to front.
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

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY }: one element of a
 * relative distinguished name.
 */
public class AttributeTypeAndValue implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * When set, these bytes (contents and length, without the tag) replace the fields on encode.
	 */
	public byte[] encoded = null;
	public BerObjectIdentifier type = null;
	public BerAny value = null;

	public AttributeTypeAndValue() {
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContent(is, true);
	}

	/**
	 * withTag is false when an enclosing decoder has already read the SEQUENCE tag.
	 */
	public int decodeContent(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int contentLength = length.val;

		BerTag berTag = new BerTag();
		int subCodeLength = berTag.decode(is);
		if (!berTag.equals(BerObjectIdentifier.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		type = new BerObjectIdentifier();
		subCodeLength += type.decode(is, false);

		value = new BerAny();
		// A null tag makes BerAny read the next element together with its own tag, whatever its
		// type.
		subCodeLength += value.decode(is, null);

		if (subCodeLength != contentLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + contentLength
					+ ", actual sequence length: " + subCodeLength);
		}
		// Returns the header plus the contents. For example, a 1-byte tag, a 1-byte length and 11
		// content bytes give 13.
		return codeLength + subCodeLength;
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeContent(os, true);
	}

	public int encodeContent(OutputStream os, boolean withTag) throws IOException {
		int codeLength;
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			codeLength = encoded.length;
		}
		else {
			// The value is written before the type because the stream is filled back to front, so
			// on the wire the type comes before the value.
			codeLength = value.encode(os);
			codeLength += type.encode(os, true);
			codeLength += BerLength.encodeLength(os, codeLength);
		}
		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}
		return codeLength;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{type: ").append(type).append(", value: ").append(value).append("}");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
