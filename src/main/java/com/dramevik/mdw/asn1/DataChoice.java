/*
 * Decodes, encodes and prints a CHOICE between a PathOrUrlChoice alternative and a PublicKeyData
 * wrapped in an explicit context-specific [0] tag. Decoding first offers the tag to the inner
 * choice and falls back to the [0] check. Encoding writes the set alternative in reverse byte
 * order.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE of an indirect element or a directly embedded, explicitly tagged [0] public key element.
 */
public final class DataChoice implements Serializable, BerType {

	private byte[] rawData = null;

	private PathOrUrlChoice indirect = null;

	private PublicKeyData direct = null;

	public DataChoice() {
	}

	/**
	 * With a null berTag the tag is read here and counted; a caller-supplied tag is taken as
	 * already consumed and not counted, and a return of 0 then means no alternative matched.
	 */
	public int decodeWithTag(InputStream is, BerTag berTag) throws IOException {

		int codeLength = 0;
		BerTag passedTag = berTag;

		if (passedTag == null) {
			passedTag = new BerTag();
			codeLength += passedTag.decode(is);
		}

		int codeLength1 = 0;
		boolean whileLoop1 = true;
		while (whileLoop1) {
			whileLoop1 = false;
			codeLength1 = 0;
			{

				indirect = new PathOrUrlChoice();
				int codeLength2 = indirect.decodeChoice(is, passedTag);
				// decodeChoice returns 0 when the tag is not one of its alternatives, so a
				// non-zero count means it consumed the element.
				if (codeLength2 != 0) {
					codeLength1 += codeLength2;
					break;
				}
				// Clears the probe object so appendAsString and encode do not see an empty
				// indirect alternative.
				indirect = null;

				if (passedTag.equals(128, 32, 0)) {
					codeLength2 = 0;
					// The explicit [0] wrapper has its own length octets, which are skipped but
					// counted; passing null then makes the inner choice read its own tag.
					codeLength2 += BerLength.skip(is); /* for explicit tag */

					direct = new PublicKeyData();
					codeLength2 += direct.decodeChoice(is, null);
					codeLength1 += codeLength2;
					break;
				}

				// With a caller-supplied tag a miss falls through and returns 0, so an enclosing
				// decoder can try other elements.
				if (berTag == null) {
					throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
				}
			}
		}

		codeLength += codeLength1;
		return codeLength;
	}

	public PathOrUrlChoice getIndirect() {
		return indirect;
	}

	public void setDirect(PublicKeyData direct) {
		this.direct = direct;
	}

	public void appendAsString(StringBuilder sb, int indentLevel) {

		if (indirect != null) {

			sb.append("indirect: ");
			indirect.appendTo(sb, indentLevel + 1);
			return;
		}

		if (direct != null) {

			sb.append("direct: ");
			direct.appendTo(sb, indentLevel + 1);
			return;
		}

		sb.append("<none>");
	}

	public PublicKeyData getDirect() {
		return direct;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeWithTag(is, null);
	}

	@Override
	public int encode(OutputStream os) throws IOException {

		int codeLength = 0;
		// Written backwards: inner element, its length, then the one-byte 0xA0 tag counted by the
		// increment; a 10-byte inner element gives 1 length byte and 12 bytes in total.
		if (direct != null) {

			int codeLength1 = direct.encode(os);
			codeLength += codeLength1;
			codeLength += BerLength.encodeLength(os, codeLength1);
			codeLength++;
			// context-specific constructed tag [0]
			os.write(0xA0);

			return codeLength;
		}

		if (indirect != null) {

			codeLength += indirect.encode(os);
			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendAsString(sb, 0);
		return sb.toString();
	}
}
