/*
 * Models a BER SEQUENCE of a protocol object identifier, an algorithm identifier and an optional
 * integer parameter id. decode always expects the outer tag, requires the first two elements in
 * that order and reads the integer only while bytes remain, failing unless the bytes consumed
 * equal the declared length. encode writes back to front: parameterId if present, then the
 * algorithm, the protocol, the length and finally the tag, which is added on the cached-bytes path
 * as well.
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

public class DomainParameters implements Serializable, BerType {

	/**
	 * Pre-encoded length and contents; when set, encode writes them reversed and adds only the
	 * tag.
	 */
	public byte[] encoded = null;

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
		BerTag.CONSTRUCTED, 0x10);


	public BerObjectIdentifier protocol = null;
	public AlgorithmIdentifier domainParameter = null;
	public BerInteger parameterId = null;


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


		if (berTag.equals(AlgorithmIdentifier.SEQUENCE_TAG)) {

			this.domainParameter = new AlgorithmIdentifier();
			codeLength += this.domainParameter.decodeValue(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}


		// Stopping exactly at totalLength after the second element means parameterId is absent and
		// stays null.
		if (codeLength != totalLength) {
			codeLength += berTag.decode(is);

			if (berTag.equals(BerInteger.tag)) {

				this.parameterId = new BerInteger();
				codeLength += this.parameterId.decode(is, false);
				if (codeLength == totalLength) {
					return codeLength;
				}
			}

			// Reached when the third tag is not an integer, or when the bytes consumed overshoot
			// or fall short of the declared length.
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

		    if (this.parameterId != null) {
		        codeLength += this.parameterId.encode(os, true);

		    }

			// domainParameter and protocol are required here and must be non-null; parameterId is
			// skipped when null.
			codeLength += this.domainParameter.encodeValue(os, true);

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
		// The outer level is fixed at one tab, unlike DigestInfo.appendTo, which takes an indent
		// level from the caller.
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
		if (this.domainParameter != null) {
			sb.append("domainParameter: ");
			this.domainParameter.appendTo(sb, 1);
		}
		else {
			sb.append("domainParameter: <empty-required-field>");
		}
		if (this.parameterId != null) {
			sb.append(",\n");
			for (i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("parameterId: ");
			sb.append(this.parameterId);
		}
		sb.append("\n");
		sb.append("}");

		return sb.toString();
	}

}
