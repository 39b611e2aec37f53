/*
 * Decodes and encodes a BER SEQUENCE that wraps one nested SEQUENCE OF object identifiers, and
 * prints both as indented text. Decoding reads the outer tag and length, then hands the stream to
 * the nested list, which reads identifiers until its own length is used up. Encoding runs back to
 * front: the list writes its identifiers last to first, then its length and tag, and the outer
 * sequence adds its own length and tag after that.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

public class ExtKeyUsageSyntax implements Serializable, BerType {

	/**
	 * Universal class, constructed, number 16: the SEQUENCE tag, which encodes as the single byte
	 * 0x30.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * When set, encoding skips the fields and replays these bytes from last to first; only the tag
	 * is added after them, so they stand for length and content.
	 */
	public byte[] encoded = null;

	public KeyPurposeIdList extKeyUsage = null;

	public ExtKeyUsageSyntax() {
	}

	public int decodeSequence(InputStream is, boolean berTagDone) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;
		BerTag passedTag = new BerTag();

		if (berTagDone) {
			// With berTagDone true the outer tag is read and checked here; with false the caller
			// must already have consumed it.
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = length.val;
		// The result counts tag, length bytes and the whole content up front, e.g. 1 + 1 + 10 =
		// 12; this holds because the check below insists the content used exactly totalLength
		// bytes.
		codeLength += totalLength;

		// An empty sequence leaves extKeyUsage null.
		if (totalLength == 0) {
			return codeLength;
		}

		subCodeLength += passedTag.decode(is);

		if (passedTag.equals(KeyPurposeIdList.sequenceTag)) {

			extKeyUsage = new KeyPurposeIdList();
			subCodeLength += extKeyUsage.decodeSequenceOf(is, false);

			// Any other element tag, or a list that does not fill the content exactly, falls
			// through to the exception.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new java.io.IOException("Unexpected end of sequence, length tag: " + totalLength
				+ ", actual sequence length: " + subCodeLength);
	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {

		if (encoded != null) {
			// Cached bytes go out last first, matching the back-to-front order used throughout
			// encoding.
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(os) + encoded.length;
			} else {
				return encoded.length;
			}
		}

		int codeLength = 0;

		if (extKeyUsage != null) {
			codeLength += extKeyUsage.encodeSequenceOf(os, true);
		}

		// The length is written after the content it measures, so in the back-to-front output it
		// ends up in front; with extKeyUsage null it encodes a zero length.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		// With extKeyUsage null this prints only the two braces on separate lines.
		sb.append("{");

		if (extKeyUsage != null) {
			sb.append("\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("extKeyUsage: ");
			extKeyUsage.appendTo(sb, indentLevel + 1);
		}

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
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
		appendTo(sb, 0);
		return sb.toString();
	}

	public static class KeyPurposeIdList implements Serializable, BerType {

		public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		public byte[] encoded = null;

		/**
		 * Filled by decoding in stream order; decoding appends, so a reused instance keeps its
		 * earlier entries.
		 */
		public List<BerObjectIdentifier> oids = null;

		public KeyPurposeIdList() {
			oids = new ArrayList<BerObjectIdentifier>();
		}

		public int decodeSequenceOf(InputStream is, boolean withTag) throws IOException {

			int codeLength = 0;
			int subCodeLength = 0;

			if (withTag) {
				codeLength += sequenceTag.decodeAndCheck(is);
			}

			BerLength length = new BerLength();
			codeLength += length.decode(is);

			int totalValContentLen = length.val;

			// Reads whole identifiers until the consumed byte count reaches the content length; a
			// zero length yields no elements.
			while (subCodeLength < totalValContentLen) {

				BerObjectIdentifier element = new BerObjectIdentifier();
				subCodeLength += element.decode(is, true);

				oids.add(element);
			}

			// An identifier that runs past the end makes the count overshoot and is rejected here.
			if (subCodeLength != totalValContentLen) {
				throw new java.io.IOException("Decoded SequenceOf or SetOf has wrong length. Expected "
						+ totalValContentLen + " but has " + subCodeLength);
			}

			codeLength += subCodeLength;

			return codeLength;
		}

		public int encodeSequenceOf(OutputStream os, boolean withTag) throws IOException {

			if (encoded != null) {
				for (int i = encoded.length - 1; i >= 0; i--) {
					os.write(encoded[i]);
				}
				if (withTag) {
					return sequenceTag.encode(os) + encoded.length;
				} else {
					return encoded.length;
				}
			}

			int codeLength = 0;

			// Elements are written last to first so that, read from the front, they come out in
			// list order: for [a, b], b is written before a.
			for (int i = oids.size() - 1; i >= 0; i--) {
				codeLength += oids.get(i).encode(os, true);
			}

			codeLength += BerLength.encodeLength(os, codeLength);

			if (withTag) {
				codeLength += sequenceTag.encode(os);
			}

			return codeLength;
		}

		public void appendTo(StringBuilder sb, int indentLevel) {

			sb.append("{\n");

			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}

			if (oids != null) {
				Iterator<BerObjectIdentifier> it = oids.iterator();
				// Elements are joined by a comma, newline and indentation, e.g. [x, y] at level 0
				// gives x, then a new line with one tab and y, inside the braces.
				if (it.hasNext()) {
					while (true) {
						sb.append(it.next());
						if (!it.hasNext())
							break;
						sb.append(",\n");
						for (int i = 0; i < indentLevel + 1; i++) {
							sb.append("\t");
						}
					}
				}
			} else {
				sb.append("null");
			}

			sb.append("\n");
			for (int i = 0; i < indentLevel; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

		public int decode(InputStream is) throws IOException {
			return decodeSequenceOf(is, true);
		}

		public int encode(OutputStream os) throws IOException {
			return encodeSequenceOf(os, true);
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}
	}
}
