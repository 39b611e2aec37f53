/*
 * Reads and writes a BER SEQUENCE of two optional times: a start time with the universal
 * GeneralizedTime tag and an end time under implicit context tag [0]. A zero-length sequence
 * decodes with both times null, and encoding with both null writes exactly such an empty sequence.
 * Decoding returns as soon as the consumed bytes reach the declared length, and throws if they
 * never match it.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.jasn1.ber.types.BerType;

public class DateRange implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	public  byte[] encodedBytes = null;
	public  BerGeneralizedTime  startDate = null;
	public  BerGeneralizedTime  endDate = null;


	public DateRange() {
	}

	public int decodeContent(InputStream iStream, boolean berLength) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength;

		if (berLength) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		int sequenceLength = length.val;

		// An empty sequence ends here with both fields null. Without this return, the tag read
		// below would consume a byte belonging to whatever follows the sequence.
		if (length.val == 0) {
			return codeLength;
		}

		int totalSubCodeLength = 0;

		codeLength += (subCodeLength = berTag.decode(iStream));
		totalSubCodeLength += subCodeLength;
		if (berTag.equals(BerGeneralizedTime.tag)) {

			this.startDate  = new BerGeneralizedTime();
			codeLength += (subCodeLength = this.startDate.decode(iStream, false));
			totalSubCodeLength += subCodeLength;

			// A sequence holding only startDate returns here, before any further tag is read.
			if (totalSubCodeLength == sequenceLength) {
				return codeLength;
			}

			codeLength += (subCodeLength = berTag.decode(iStream));
			totalSubCodeLength += subCodeLength;
		}

		// This check sees the tag after startDate or, when startDate is absent, the first tag.
		// 128, 0, 0 is context-specific, primitive, number 0, the byte 0x80 written on encode. It
		// replaces the GeneralizedTime tag, so the time is decoded with its tag flag false.
		if (berTag.equals(128,0,0)) {

			this.endDate  = new BerGeneralizedTime();
			codeLength += (subCodeLength = this.endDate.decode(iStream, false));
			totalSubCodeLength += subCodeLength;

			if (totalSubCodeLength == sequenceLength) {
				return codeLength;
			}
		}

		// Any other tag, or elements whose total differs from the declared length, ends here.
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + totalSubCodeLength);
	}

	public int encodeContent(OutputStream oStream, boolean berLength) throws IOException {

		if (encodedBytes != null) {
			for (int i=encodedBytes.length-1; i>=0; i--) {
				oStream.write(encodedBytes[i]);
			}
			if (berLength) {
				return encodedBytes.length + sequenceTag.encode(oStream);
			}
			else {
				return encodedBytes.length;
			}
		}

		int codeLength = 0;

		// endDate is written first because the stream fills back to front. Its content and length
		// go out without a tag, and then 0x80 is prepended by hand.
		if (this.endDate != null) {
			codeLength += this.endDate.encode(oStream, false);

			oStream.write(0x80);
			codeLength += 1;
		}

		if (this.startDate != null) {
			codeLength += this.startDate.encode(oStream, true);

		}

		// codeLength counts only the element bytes at this point, so it is the sequence's content
		// length. With both dates null it is 0, and a zero length is written.
		codeLength += BerLength.encodeLength(oStream, codeLength);

		if (berLength) {
			codeLength += sequenceTag.encode(oStream);
		}

		return codeLength;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		sb.append("{");
		// flagFirst stays true until startDate is printed, so the comma separator appears only
		// when both dates are present.
		boolean flagFirst = true;

		if (startDate != null) {
			flagFirst = false;

			sb.append("\n");
			for (int i=0; i<indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("startDate: ").append(startDate);
		}

		if (endDate != null) {
			if(!flagFirst) {
				sb.append(",\n");
			}
			for (int i=0; i<indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("endDate: ").append(endDate);
		}

		sb.append("\n");
		for (int i=0; i<indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContent(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeContent(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
