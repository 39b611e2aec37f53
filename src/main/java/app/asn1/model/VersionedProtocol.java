/*
 * Models a BER SEQUENCE of a protocol object identifier, a version integer and an optional key id
 * integer. decode always expects the outer tag, requires the first two elements in that order and
 * reads a third integer only while bytes remain, failing unless the bytes consumed match the
 * declared length. encode writes back to front: keyId if present, then version, protocol, the
 * length and the tag, which is also added on the cached-bytes path.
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

public class VersionedProtocol implements Serializable, BerType {

	/**
	 * Pre-encoded length and contents; when set, encode writes them reversed and adds only the
	 * tag.
	 */
	public byte[] encoded = null;

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
		BerTag.CONSTRUCTED, 0x10);


	public BerObjectIdentifier protocol = null;
	public BerInteger version = null;
	public BerInteger keyId = null;


	@Override
	public int decode(InputStream is) throws IOException {
		BerLength berLength = new BerLength();
		BerTag berTag = new BerTag();
		int codeLength = 0;

		codeLength += tag.decodeAndCheck(is);

		codeLength += berLength.decode(is);
		int sequenceLength = berLength.val;
		int totalLength = codeLength + sequenceLength;

		codeLength += berTag.decode(is);


		if (berTag.equals(BerObjectIdentifier.tag)) {

			this.protocol = new BerObjectIdentifier();
			codeLength += this.protocol.decode(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		codeLength += berTag.decode(is);


		// version and keyId share the integer tag, so only position tells them apart: the first
		// integer is always version, and a second one is keyId.
		if (berTag.equals(BerInteger.tag)) {

			this.version = new BerInteger();
			codeLength += this.version.decode(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}


		// Ending exactly after version leaves keyId null and returns without reading another tag.
		if (codeLength != totalLength) {
			codeLength += berTag.decode(is);

			if (berTag.equals(BerInteger.tag)) {

				this.keyId = new BerInteger();
				codeLength += this.keyId.decode(is, false);
				if (codeLength == totalLength) {
					return codeLength;
				}
			}

			// Reached when the trailing tag is not an integer, or when the sequence ends at a
			// different length than declared.
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength
				+ ", actual sequence length: " + (codeLength - (totalLength - sequenceLength)));
		}

		return codeLength;
	}


	@Override
	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		if (this.encoded != null) {
			for (int i = this.encoded.length - 1; i >= 0; i--) {
				os.write(this.encoded[i]);
			}
			codeLength += this.encoded.length;
		}
		else {

		    if (this.keyId != null) {
		        codeLength += this.keyId.encode(os, true);

		    }

			// version and protocol must be non-null here; keyId is simply omitted when null.
			codeLength += this.version.encode(os, true);

			codeLength += this.protocol.encode(os, true);



			// write length
			codeLength += BerLength.encodeLength(os, codeLength);
		}

		codeLength += tag.encode(os);

		return codeLength;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int i;

		sb.append("{");
		sb.append("\n");
		for (i = 0; i < 1; i++) {
			sb.append("\t");
		}
		if (this.protocol != null) {
			sb.append("protocol: ");
			sb.append(this.protocol);
		}
		else {
			sb.append("protocol: <empty-required-field>");
		}
		sb.append(",\n");
		for (i = 0; i < 1; i++) {
			sb.append("\t");
		}
		if (this.version != null) {
			sb.append("version: ");
			sb.append(this.version);
		}
		else {
			sb.append("version: <empty-required-field>");
		}
		if (this.keyId != null) {
			sb.append(",\n");
			for (i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("keyId: ");
			sb.append(this.keyId);
		}
		sb.append("\n");
		sb.append("}");

		return sb.toString();
	}

}
