/*
 * Decodes and encodes a BER SEQUENCE that holds a mandatory IndirectChoice followed by an optional
 * OCTET STRING. Decoding reads the outer tag and length, then lets the choice read its own tag.
 * Any bytes still left within the declared length are taken as the optional field. Encoding writes
 * into a reverse stream, so the optional field goes first, then the choice, then the length and
 * tag. When the encoded array is set, it replaces the field encoding entirely.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Card verifiable certificate attributes: SEQUENCE { value ObjectValue, certificationAuthorityReference
 * OCTET STRING OPTIONAL }.
 */
public class ValueWithAuthorityRef implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * Cached length-plus-content bytes. They are written back in reverse order so they come out
	 * forward in the reverse stream, and the fields are then ignored.
	 */
	public byte[] encoded = null;
	public IndirectChoice value = null;
	public BerOctetString authorityReference = null;

	public ValueWithAuthorityRef() {
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContent(is, true);
	}

	public int decodeContent(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int contentLength = length.val;

		value = new IndirectChoice();
		int subCodeLength = value.decodeChoice(is, null);
		// A further tag is read only when the choice left bytes unread. If that tag is not OCTET
		// STRING, nothing more is decoded and the length check below fails.
		if (subCodeLength < contentLength) {
			BerTag berTag = new BerTag();
			subCodeLength += berTag.decode(is);
			if (berTag.equals(BerOctetString.tag)) {
				authorityReference = new BerOctetString();
				subCodeLength += authorityReference.decode(is, false);
			}
		}
		if (subCodeLength != contentLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + contentLength
					+ ", actual sequence length: " + subCodeLength);
		}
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
			codeLength = 0;
			if (authorityReference != null) {
				codeLength += authorityReference.encode(os, true);
			}
			codeLength += value.encode(os);
			// The length is written after the elements because the stream is reversed. It covers
			// only the element bytes counted so far, not the tag added below.
			codeLength += BerLength.encodeLength(os, codeLength);
		}
		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}
		return codeLength;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{value: ");
		if (value != null) {
			value.appendTo(sb, indentLevel + 1);
		}
		if (authorityReference != null) {
			sb.append(", certificationAuthorityReference: ").append(authorityReference);
		}
		sb.append("}");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
