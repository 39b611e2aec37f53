/*
 * Decodes and encodes a BER SEQUENCE of seven optional INTEGER fields, each under a
 * context-specific primitive tag from [0] for odRecordLength to [6] for aodRecordLength. Decoding
 * walks the tags in that fixed order and fills each field whose tag comes next. It stops once the
 * consumed bytes reach the declared length. Encoding walks the fields in the opposite order and
 * writes content before tags, so the stream receives the encoding back to front. Unset fields stay
 * null; encoding skips them and appendTo leaves them out.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class RecordLengths implements Serializable, BerType {

	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] raw = null;

	private BerInteger odRecordLength = null ;

	private BerInteger prKdRecordLength = null ;

	private BerInteger puKdRecordLength = null ;

	private BerInteger sKdRecordLength = null ;

	private BerInteger cdRecordLength = null ;

	private BerInteger dCodRecordLength = null ;

	private BerInteger aodRecordLength = null ;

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
		// An empty sequence is valid and leaves every field null.
		if (totalLength == 0) {
			return codeLength;
		}

		subCodeLength += berTag.decode(is);
		// equals(128, 0, n) matches class context-specific (128), primitive form (0) and tag
		// number n, here [0].
		if (berTag.equals(128, 0, 0)) {
			odRecordLength = new BerInteger();
			// The tag is already consumed, so the integer is decoded without it.
			bytesDecoded = odRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			// Stop as soon as the consumed bytes equal the declared length; otherwise read the
			// next tag for the following test.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 0, 1)) {
			prKdRecordLength = new BerInteger();
			bytesDecoded = prKdRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 0, 2)) {
			puKdRecordLength = new BerInteger();
			bytesDecoded = puKdRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 0, 3)) {
			sKdRecordLength = new BerInteger();
			bytesDecoded = sKdRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 0, 4)) {
			cdRecordLength = new BerInteger();
			bytesDecoded = cdRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 0, 5)) {
			dCodRecordLength = new BerInteger();
			bytesDecoded = dCodRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(128, 0, 6)) {
			aodRecordLength = new BerInteger();
			bytesDecoded = aodRecordLength.decode(is, false);
			subCodeLength += bytesDecoded;

			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		// Reached when the last field does not end the content, or a tag is unknown, repeated or
		// out of order; for example, a second [1] after [1] fails every later test down to [6].
		throw new IOException("Unexpected end of sequence, length tag: "
				+ totalLength + ", actual sequence length: " + subCodeLength);
	}

	public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;

		// Fields go out from [6] down to [0], each value before its tag byte, which fits a stream
		// built back to front; a decoder then meets them in tag order.
		if (aodRecordLength != null) {
			codeLength += aodRecordLength.encode(os, false);
			// 134 is 128 + 6, the one-byte context-specific primitive tag [6]; codeLength++ counts
			// that byte.
			os.write(134);
			codeLength++;
		}
		if (dCodRecordLength != null) {
			codeLength += dCodRecordLength.encode(os, false);
			os.write(133);
			codeLength++;
		}
		if (cdRecordLength != null) {
			codeLength += cdRecordLength.encode(os, false);
			os.write(132);
			codeLength++;
		}
		if (sKdRecordLength != null) {
			codeLength += sKdRecordLength.encode(os, false);
			os.write(131);
			codeLength++;
		}
		if (puKdRecordLength != null) {
			codeLength += puKdRecordLength.encode(os, false);
			os.write(130);
			codeLength++;
		}
		if (prKdRecordLength != null) {
			codeLength += prKdRecordLength.encode(os, false);
			os.write(129);
			codeLength++;
		}
		if (odRecordLength != null) {
			codeLength += odRecordLength.encode(os, false);
			os.write(128);
			codeLength++;
		}

		// The length covers all field bytes counted so far, including each tag byte.
		codeLength += BerLength.encodeLength(os, codeLength);
		// withTag false leaves the universal SEQUENCE tag out.
		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	public final void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		// commaNeeded separates printed fields, and only fields that are set are printed.
		boolean commaNeeded = false;
		if (odRecordLength != null) {
			sb.append("\n");
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("oDRecordLength: ").append(odRecordLength);
			commaNeeded = true;
		}

		if (prKdRecordLength != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("prKDRecordLength: ").append(prKdRecordLength);
			commaNeeded = true;
		}

		if (puKdRecordLength != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("puKDRecordLength: ").append(puKdRecordLength);
			commaNeeded = true;
		}

		if (sKdRecordLength != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("sKDRecordLength: ").append(sKdRecordLength);
			commaNeeded = true;
		}

		if (cdRecordLength != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("cDRecordLength: ").append(cdRecordLength);
			commaNeeded = true;
		}

		if (dCodRecordLength != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("dCODRecordLength: ").append(dCodRecordLength);
			commaNeeded = true;
		}

		if (aodRecordLength != null) {
			if (commaNeeded) {
				sb.append(",\n");
			}
			for (int i = 0; i < (depth + 1); i++) {
				sb.append("\t");
			}
			sb.append("aODRecordLength: ").append(aodRecordLength);
			commaNeeded = true;
		}

		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	/**
	 * Top-level decoding expects the SEQUENCE tag in the stream.
	 */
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
