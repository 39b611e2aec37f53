/*
 * Decodes and encodes a BER SEQUENCE holding an optional start date and an optional end date. The
 * start date carries the universal GeneralizedTime tag and the end date carries context-specific
 * tag [0]. Either date may therefore appear alone, and decoding tells them apart by tag. Encoding
 * writes the end date before the start date, then length and tag, filling the stream back to
 * front.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ValidityPeriod implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] raw = null;

	/** Date from which the object is valid. **/
	private BerGeneralizedTime startDate = null ;
	/** Date until which the object is valid. **/
	private BerGeneralizedTime endDate = null ;

	public final int decodeSequence(InputStream is, boolean berTagDecoded) throws IOException {
		BerTag berTag = new BerTag();

		int codeLength = 0;
		int subCodeLength = 0;
		int bytesDecoded;

		if (berTagDecoded) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		int totalLength = length.val;
		codeLength += totalLength;
		// An empty sequence is valid and leaves both dates null.
		if (totalLength == 0) {
			return codeLength;
		}

		subCodeLength += berTag.decode(is);
		// startDate is recognised by its universal tag; if the first tag is [0] instead, this
		// block is skipped and endDate is tried.
		if (berTag.equals(BerGeneralizedTime.tag)) {
			startDate = new BerGeneralizedTime();
			bytesDecoded = startDate.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		// [0] is context-specific (128), primitive (0), number 0; the value is then decoded with
		// the tag flag off because the tag has already been read.
		if (berTag.equals(128, 0, 0)) {
			endDate = new BerGeneralizedTime();
			bytesDecoded = endDate.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		// Reached if content remains after the last date, or if a tag matches neither date.
		throw new IOException("Unexpected end of sequence, length tag: "
				+ totalLength + ", actual sequence length: " + subCodeLength);
	}

	public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;

		if (endDate != null) {
			codeLength += endDate.encode(os, false);
			// Byte 128 is tag [0], written after the value because the stream is filled back to
			// front; codeLength++ counts it.
			os.write(128);
			codeLength++;
		}
		if (startDate != null) {
			// startDate keeps its universal tag, matching the check in decodeSequence.
			codeLength += startDate.encode(os, true);
		}

		codeLength += BerLength.encodeLength(os, codeLength);
		codeLength += sequenceTag.encode(os);

		return codeLength;
	}

	public final void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		boolean commaNeeded = false;
		if (startDate != null) {
			sb.append("\n");
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("startDate: ").append(startDate);
			commaNeeded = true;
		}

		if (endDate != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("endDate: ").append(endDate);
			commaNeeded = true;
		}

		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		this.appendTo(sb, 0);
		return sb.toString();
	}

}
