/*
 * Encodes and decodes a BER SEQUENCE of a required object identifier, a required
 * AlgorithmIdentifier and an optional INTEGER, exposed through read-only getters. decode reads the
 * elements in that fixed order. After the two required ones, it compares consumed content bytes
 * with the declared length to tell whether the INTEGER is present. encode writes the elements in
 * reverse into a back-to-front stream, then adds the length and the tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ProtocolParameters implements Serializable, BerType {

	private static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encoded = null;

	private BerObjectIdentifier protocol = null;
	private AlgorithmIdentifier domainParameter = null;
	private BerInteger keyId = null;

	/**
	 * Prints one field per line, indented deep + 1 tabs. keyId appears only when set, and the
	 * closing brace gets no indentation.
	 */
	private void appendTo(StringBuilder sb, int deep) {

		int i;

		sb.append("{");
		sb.append("\n");
		for(i = 0; i <= deep; i++) {
			sb.append("\t");
		}

		if(protocol != null) {
			sb.append("protocol: ").append(protocol);
		}
		else {
			sb.append("protocol: <empty-required-field>");
		}

		sb.append(",\n");
		for(i = 0; i <= deep; i++) {
			sb.append("\t");
		}

		if(domainParameter != null) {
			sb.append("domainParameter: ");
			domainParameter.format(sb, deep + 1);
		}
		else {
			sb.append("domainParameter: <empty-required-field>");
		}

		if(keyId != null) {
			sb.append(",\n");
			for(i = 0; i <= deep; i++) {
				sb.append("\t");
			}

			sb.append("keyId: ").append(keyId);
		}

		sb.append("\n");
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		codeLength += sequenceTag.decodeAndCheck(is);


		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = length.val;
		// Value returned on success: the header bytes read so far plus the declared content
		// length.
		int sequenceLength = codeLength + totalLength;


		subCodeLength += berTag.decode(is);
		if(berTag.equals(BerObjectIdentifier.tag)) {
			protocol = new BerObjectIdentifier();
			subCodeLength += protocol.decode(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		subCodeLength += berTag.decode(is);
		if(berTag.equals(AlgorithmIdentifier.TAG)) {
			domainParameter = new AlgorithmIdentifier();
			subCodeLength += domainParameter.decodeContent(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// If the content is used up exactly after the two required elements, keyId is absent.
		// Otherwise the next element must be an INTEGER ending exactly at the declared length; for
		// example, a declared 20 with 17 consumed needs a 3-byte INTEGER.
		if(subCodeLength == totalLength) {
			return sequenceLength;
		}
		else {
			subCodeLength += berTag.decode(is);
			if(berTag.equals(BerInteger.tag)) {
				keyId = new BerInteger();
				subCodeLength += keyId.decode(is, false);

				if(subCodeLength == totalLength) {
					return sequenceLength;
				}
			}

			throw new IOException(
				"Unexpected end of sequence, length tag: "
				+ totalLength
				+ ", actual sequence length: "
				+ subCodeLength
			);

		}
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {

		int codeLength = 0;

		// Elements go in reverse order, so keyId is written first and lands last. domainParameter
		// and protocol must be non-null, or these calls throw NullPointerException.
		if(keyId != null) {
			codeLength += keyId.encode(reverseOS, true);
		}

		codeLength += domainParameter.encodeContent(reverseOS, true);

		codeLength += protocol.encode(reverseOS, true);

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += sequenceTag.encode(reverseOS);

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

  /** The protocol OID. */
  public final BerObjectIdentifier getProtocol() {
    return protocol;
  }

  /** The domain parameters. */
  public final AlgorithmIdentifier getDomainParameter() {
    return domainParameter;
  }

  /** The optional parameter or key id. */
  public final BerInteger getKeyId() {
    return keyId;
  }
}
