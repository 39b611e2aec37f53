/*
 * Decodes and encodes a BER SEQUENCE of a protocol OID, an integer version and an optional integer
 * parameter id, with getters for the protocol and parameter id and a text form. decode reads the
 * fields in order with one reused BerTag and stops as soon as the consumed content bytes match the
 * declared length. encode writes back to front: parameterId first, the sequence tag last. Stored
 * encodedBytes bypass field encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * ChipAuthenticationInfo ::= SEQUENCE
 * {
 *  protocol OBJECT IDENTIFIER ,
 *  version INTEGER ,
 *  parameterId INTEGER OPTIONAL
 *  }
 */
public class ChipAuthenticationInfo implements Serializable, BerType {

	public byte[] encodedBytes = null;

	public BerObjectIdentifier protocol = null;
	public BerInteger version = null;
	public BerInteger parameterId = null;

	public ChipAuthenticationInfo() {
	}

	public static final BerTag SEQUENCE_TAG = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 16);

	
	public BerInteger getParameterId(){
		return parameterId;
	}
	
	
	public BerObjectIdentifier getProtocol(){
		return protocol;
	}
	

	/**
	 * The result counts the tag, the length octets and the declared content length; for 9 content
	 * bytes with a one-byte tag and a one-byte length it is 11.
	 */
	public int decode(InputStream is) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag_ = new BerTag();

		codeLength += SEQUENCE_TAG.decodeAndCheck(is);

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		codeLength += length.val;

		subCodeLength += berTag_.decode(is);

		if (berTag_.equals(BerObjectIdentifier.tag)) {
			protocol = new BerObjectIdentifier();
			subCodeLength += protocol.decode(is, false);

			// The tag after the protocol is read before any end check, so a sequence holding only
			// the protocol fails with a tag mismatch.
			subCodeLength += berTag_.decode(is);

		} else {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}

		// Version and parameterId share the INTEGER tag, so position alone decides which field is
		// filled: the first INTEGER is the version.
		if (berTag_.equals(BerInteger.tag)) {
			version = new BerInteger();
			subCodeLength += version.decode(is, false);
			
			if(subCodeLength == length.val){
				return codeLength;
			}
			else{
				subCodeLength += berTag_.decode(is);
			}

		} else {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}

		if (berTag_.equals(BerInteger.tag)) {
			parameterId = new BerInteger();
			subCodeLength += parameterId.decode(is, false);

			// A parameterId that leaves bytes unread falls through to the length error below, as
			// does a third element that is not an INTEGER.
			if (subCodeLength == length.val) {
				return codeLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: "
						+ length.val + ", actual sequence length: "
						+ subCodeLength);
	}

	public int encode(OutputStream reverseOS) throws IOException {
		int codeLength = 0;
		if (encodedBytes != null) {
			// the stream is filled back to front, so bytes go in reverse order
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}
			codeLength += encodedBytes.length;
			codeLength += SEQUENCE_TAG.encode(reverseOS);
			return codeLength;
		}

		if (parameterId != null) {
			codeLength += parameterId.encode(reverseOS, true);
		}
		
		// version and protocol are required here and must be set before encoding.
		codeLength += version.encode(reverseOS, true);
		codeLength += protocol.encode(reverseOS, true);
		// The running total is the content size at this point and becomes the length prefix.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += SEQUENCE_TAG.encode(reverseOS);

		return codeLength;
	}

	/**
	 * Indentation is fixed at one tab; the comma after protocol is always written because version
	 * is required.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\n");
		for (int i = 0; i < 1; i++) {
			sb.append("\t");
		}
		if (protocol != null) {
			sb.append("protocol: ").append(protocol);
		} else {
			sb.append("protocol: <empty-required-field>");
		}
		
		sb.append(",\n");
		for (int i = 0; i < 1; i++) {
			sb.append("\t");
		}
		if (version != null) {
			sb.append("version: ").append(version);
		} else {
			sb.append("version: <empty-required-field>");
		}
		
		// optional field
		if (parameterId != null) {
			sb.append(",\n");
			for (int i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("parameterId: ").append(parameterId);
		}
		
		sb.append("\n");
		sb.append("}");
		return sb.toString();
	}

}
