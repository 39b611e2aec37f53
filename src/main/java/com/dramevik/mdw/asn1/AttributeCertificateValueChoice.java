/*
 * Decodes and encodes a BER CHOICE with two alternatives: a PathOrUrlChoice, which is tried first
 * on the incoming tag, and an arbitrary value wrapped in an explicit context tag [0]. decodeChoice
 * sets indirect or direct according to the tag. encode writes whichever is set and checks direct
 * first. The output is filled from the end, so the [0] tag byte is written after the content it
 * precedes on the wire. toString goes through appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE between a PathOrUrlChoice and a direct ANY wrapped in a constructed context tag [0].
 */
public final class AttributeCertificateValueChoice implements Serializable, BerType {

	private byte[] encoding = null;

	/**
	 * indirect and direct are the two alternatives. A successful decodeChoice sets one of them,
	 * and encode prefers direct when both are non-null.
	 */
	private PathOrUrlChoice indirect = null;
	private BerAny direct = null; // ANY

	/**
	 * When berTag is null, the tag is read here and an unmatched tag throws. When a tag is passed
	 * in, no match returns 0 so the caller can try other alternatives.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		// berTag_ is the tag compared against both alternatives. codeLength counts only the bytes
		// this call reads, so a tag passed in by the caller adds nothing to it.
		BerTag berTag_;
		int codeLength = 0;
		int subCodeLength;

		if (berTag == null) {
			berTag_ = new BerTag();
			codeLength += berTag_.decode(is);
		}
		else {
			berTag_ = berTag;
			codeLength = 0;
		}

		indirect = new PathOrUrlChoice();
		subCodeLength = indirect.decodeChoice(is, berTag_);
		// Zero means PathOrUrlChoice did not match this tag, so the next alternative is tried.
		if (subCodeLength != 0) {
			codeLength += subCodeLength;
			return codeLength;
		}
		else {
			indirect = null;
		}

		if (berTag_.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			// The explicit [0] wrapper's length is skipped; the inner element carries its own tag
			// and length.
			codeLength += BerLength.skip(is);
			direct = new BerAny(); // ANY
			codeLength += direct.decode(is, null);
			return codeLength;
		}

		if (berTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag_ + " matched to no item.");
		}

		return 0;
	}

	/**
	 * Only the indirect branch receives the indentation depth; the direct value is printed with
	 * its own toString.
	 */
	public void appendTo(StringBuilder sb, int depth) {

		if (indirect != null) {
			sb.append("indirect: ");
			indirect.appendTo(sb, depth + 1);
		}
		else if (direct != null) {
			sb.append("direct: ").append(direct);
		}
		else {
			sb.append("<none>");
		}
	}

	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	@Override
	public final int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		// Written in reverse: the inner ANY, its length, then the single tag byte 0xa0, which is
		// why one is added to the count.
		if (direct != null) {
			// Example: a 5-byte direct value gets a one-byte length (0x05) and the tag byte, so
			// the method returns 5 + 1 + 1 = 7.
			codeLength += direct.encode(os); // ANY
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(0xa0);
			return codeLength + 1;
		}

		if (indirect != null) {
			codeLength += indirect.encode(os);
			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
