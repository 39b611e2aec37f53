/*
 * Encodes and decodes a BER SEQUENCE of an optional AlgorithmIdentifier followed by a required
 * OCTET STRING digest. decodeSequence reads one tag ahead and lets it pick the next element. It
 * accepts the sequence only when the content bytes it consumed equal the declared length.
 * encodeSequence writes the same elements back to front, then the length and, optionally, the tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class DigestInfo implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encoded = null;

	private AlgorithmIdentifier digestAlg = null;
	private BerOctetString digest = null;

	public int decodeSequence(InputStream is, boolean berDecodeLength) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();


		if(berDecodeLength) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = length.val;
		// Size returned on success: the tag and length bytes already read plus the declared
		// content length; for example, 2 header bytes and 34 content bytes give 36.
		int sequenceLength = codeLength + totalLength;


		// If this first tag is not the AlgorithmIdentifier tag, it is kept and tested as the
		// digest tag below, which is how the optional element is skipped.
		subCodeLength += berTag.decode(is);
		if(berTag.equals(AlgorithmIdentifier.TAG)) {
			digestAlg = new AlgorithmIdentifier();
			subCodeLength += digestAlg.decodeContent(is, false);

			subCodeLength += berTag.decode(is);
		}

		if(berTag.equals(BerOctetString.tag)) {
			digest = new BerOctetString();
			subCodeLength += digest.decode(is, false);

			// A missing digest, or one that does not end exactly at the declared length, falls
			// through to the exception.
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

	public int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {

		int codeLength = 0;

		// The digest goes in first because the stream fills from the end, placing it after the
		// algorithm in the output. digest must be set, or this call throws NullPointerException.
		codeLength += digest.encode(reverseOS, true);

		if(digestAlg != null) {
			codeLength += digestAlg.encodeContent(reverseOS, true);
		}

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// The sequence tag is written only when withTag is set.
		if(withTag) {
			codeLength += sequenceTag.encode(reverseOS);
		}
		return codeLength;
	}

	public void appendTo(StringBuilder sb, int deep) {

		int i;
		boolean aoIsEmpty = true;

		sb.append("{");
		if(digestAlg != null) {
			sb.append("\n");
			for(i = 0; i < deep + 1; i++) {
				sb.append("\t");
			}

			sb.append("digestAlg: ");
			digestAlg.format(sb, deep + 1);

			aoIsEmpty = false;
		}

		if(!aoIsEmpty) {
			sb.append(",\n");
		}
		for(i = 0; i < deep + 1; i++) {
			sb.append("\t");
		}

		if(digest != null) {
			sb.append("digest: ").append(digest);
		}
		else {
			sb.append("digest: <empty-required-field>");
		}

		sb.append("\n");
		for(i = 0; i < deep; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeSequence(reverseOS, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
