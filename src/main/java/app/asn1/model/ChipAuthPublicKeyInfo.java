/*
 * Decodes and encodes a BER SEQUENCE of a protocol OID, a public key structure and an optional
 * integer key id, and prints it. decode always expects the universal SEQUENCE tag and reads the
 * fields in order, reusing one BerTag to hold each next element's tag. The key is matched on
 * PublicKeyInfo.tag and decoded with decodeContents, so its tag is read here rather than by
 * PublicKeyInfo. encode writes back to front: keyId, then the key, then the protocol, then the
 * length and tag. When encodedBytes is set, those stored bytes are emitted instead of the fields.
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
 * ChipAuthPublicKeyInfo ::= SEQUENCE
 * {
 *   protocol OBJECT IDENTIFIER,
 *   chipAuthenticationPublicKey PublicKeyInfo,
 *   keyId INTEGER OPTIONAL
 *   }
 */
public class ChipAuthPublicKeyInfo implements Serializable, BerType 
{

	public byte[] encodedBytes = null;
	
	public BerObjectIdentifier protocol = null;
	public PublicKeyInfo chipAuthenticationPublicKey = null;
	public BerInteger keyId = null;
	

	
	public ChipAuthPublicKeyInfo() {

	}
	
		
	public static final BerTag SEQUENCE_TAG = new BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED, 16);





	/**
	 * Returns the tag bytes plus the length octets plus the declared content length. subCodeLength
	 * tracks the bytes consumed within the content and must equal length.val wherever a field ends
	 * the sequence.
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
			// The next tag is read unconditionally, so the sequence must contain the key after the
			// protocol.
			subCodeLength += berTag_.decode(is);
		} else {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		if (berTag_.equals(PublicKeyInfo.tag)) {
			chipAuthenticationPublicKey = new PublicKeyInfo();
			subCodeLength += chipAuthenticationPublicKey
					.decodeContents(is, false);
			
			// Without a key id the sequence ends after the key; any remaining bytes must start
			// with an INTEGER tag.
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
			keyId = new BerInteger();
			subCodeLength += keyId.decode(is, false);
			
			if(subCodeLength == length.val){
				return codeLength;
			}
			else{
				throw new IOException("Unexpected end of sequence, length tag: "
						+ length.val + ", actual sequence length: "
						+ subCodeLength);
			}
		}
		// Reached when the tag after the key is not an INTEGER, so extra content of any other type
		// is rejected.
		throw new IOException("Unexpected end of sequence, length tag: "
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

		// keyId is written first because the stream fills from the end; protocol and
		// chipAuthenticationPublicKey must be non-null.
		if (keyId != null) {
			codeLength += keyId.encode(reverseOS, true);
		}

		codeLength += chipAuthenticationPublicKey.encodeContents(reverseOS,true);
		codeLength += protocol.encode(reverseOS, true);

		// codeLength here equals the content size, which becomes the length prefix.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += SEQUENCE_TAG.encode(reverseOS);

		return codeLength;
	}
	
	
	
	/**
	 * Indentation is fixed at one tab, and the nested key is rendered at level 1 through appendTo.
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
		if (chipAuthenticationPublicKey != null) {
			sb.append("chipAuthenticationPublicKey: ");
			chipAuthenticationPublicKey.appendTo(sb, 1);
		} else {
			sb.append("chipAuthenticationPublicKey: <empty-required-field>");
		}
		if (keyId != null) {
			sb.append(",\n");
			for (int i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("keyId: ").append(keyId);
		}
		sb.append("\n");
		sb.append("}");
		return sb.toString();
	}

	
}
