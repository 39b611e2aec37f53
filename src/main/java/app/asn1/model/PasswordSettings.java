/*
 * Reads and writes a password-settings record in BER as a SEQUENCE. Its first element is a
 * mandatory bit-string flags value, followed by up to eight optional elements carrying implicit
 * context tags [0] to [7]. Three nested classes hold the [0], [1] and [2] elements, each a SET OF
 * counter integers with its own codec and text form. Decoding reads the stream forwards and
 * expects the optional elements in ascending tag order. Encoding writes into a reverse output
 * stream, so every element is emitted last-to-first with its tag after its value. appendTo and
 * toString render the fields as indented text.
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
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Fields are public and filled directly; a null optional field is left out when encoding and is
 * printed only when set.
 */
public class PasswordSettings implements Serializable, BerType {

	/**
	 * When non-null, encodeContent writes these bytes instead of the fields. They are treated as
	 * the length octets plus contents, since only the sequence tag is added when withTag is true.
	 */
	public byte[] encoded = null;
	/**
	 * Must be set before encoding, because encodeContent calls encode on it without the null check
	 * the optional fields get.
	 */
	public KeyFlagsBits pwdFlags = null;
	public ResumingPwds resumingPwds = null;
	public ResettingPwds resettingPwds = null;
	public ChangingPwds changingPwdsUT = null;
	public EnumType pwdType = null;
	public BerInteger minLength = null;
	public BerInteger storedLength = null;
	public BerInteger maxLength = null;
	public BerOctetString padChar = null;

	/**
	 * UNIVERSAL, CONSTRUCTED, 16 is the SEQUENCE tag, written as the single byte 0x30.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	public PasswordSettings() {
	}

	/**
	 * Returns the bytes consumed: the tag when withTag is true, the length octets, and the
	 * declared content length added up front. Passing withTag false lets a caller that has already
	 * read the tag hand over the rest.
	 */
	public int decodeContent(InputStream is, boolean withTag)
			throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (withTag) {
			// decodeAndCheck reads the tag and rejects any other tag with an IOException, so a
			// wrong body is never parsed.
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		int totalLength = berLength.val;
		// The whole content length is counted here, so the early returns below need not add the
		// per-element counts to codeLength.
		codeLength += totalLength;

		// Despite its name, this total counts the bytes of every element read so far, tags
		// included. It is compared with totalLength after each element to detect the end of the
		// sequence.
		int codeLength_sequence_pwdFlags = 0;
		codeLength_sequence_pwdFlags += berTag.decode(is);

		// The flags element keeps its universal bit-string tag. The tag is checked here, and the
		// value is then read with decode(is, false) because the tag is already consumed.
		if (!berTag.equals(BerBitString.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		pwdFlags = new KeyFlagsBits();
		codeLength_sequence_pwdFlags += pwdFlags.decode(is, false);

		// A sequence holding only the flags ends here; for example, a flags element of 4 bytes
		// with a declared length of 4 returns at once.
		if (codeLength_sequence_pwdFlags == totalLength) {
			return codeLength;
		}

		// berTag is reused: each step reads the next tag, and each following if either consumes
		// the element it matches or passes the tag on to the next check.
		codeLength_sequence_pwdFlags += berTag.decode(is);

		// Constructed context tags [0] to [2] mark the SET OF classes. Their content is decoded
		// without their own SET OF tag because the context tag replaces it.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {

			resumingPwds = new ResumingPwds();
			codeLength_sequence_pwdFlags += resumingPwds.decodeContent(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {

			resettingPwds = new ResettingPwds();
			codeLength_sequence_pwdFlags += resettingPwds.decodeContent(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {

			changingPwdsUT = new ChangingPwds();
			codeLength_sequence_pwdFlags += changingPwdsUT.decodeContent(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		// Tags [3] to [7] are primitive; EnumType, BerInteger and BerOctetString each read their
		// value with decode(is, false) after the tag match.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 3)) {

			pwdType = new EnumType();
			codeLength_sequence_pwdFlags += pwdType.decode(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 4)) {

			minLength = new BerInteger();
			codeLength_sequence_pwdFlags += minLength.decode(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 5)) {

			storedLength = new BerInteger();
			codeLength_sequence_pwdFlags += storedLength.decode(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 6)) {

			maxLength = new BerInteger();
			codeLength_sequence_pwdFlags += maxLength.decode(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}

			codeLength_sequence_pwdFlags += berTag.decode(is);
		}

		// padChar is the last element, so no further tag is read after it; any bytes still left in
		// the sequence fall through to the exception.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 7)) {

			padChar = new BerOctetString();
			codeLength_sequence_pwdFlags += padChar.decode(is, false);

			if (codeLength_sequence_pwdFlags == totalLength) {
				return codeLength;
			}
		}

		// Reached when a tag is out of order or unknown, or when the element lengths do not add up
		// to totalLength.
		throw new IOException("Unexpected end of sequence, length tag: " + totalLength
				+ ", actual sequence length: " + codeLength_sequence_pwdFlags);
	}

	/**
	 * Writes backwards. Each optional element from [7] down to [0] writes its value first and its
	 * one-byte tag after it, followed by the flags, the length and the sequence tag, so the
	 * reversed stream reads in forward order. Returns the number of bytes written.
	 */
	public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				reverseOS.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(reverseOS) + encoded.length;
			}
			return encoded.length;
		}
		int codeLength = 0;

		if (padChar != null) {
			codeLength += padChar.encode(reverseOS, false);
			// write tag: CONTEXT_CLASS, PRIMITIVE, 7
			reverseOS.write(0x87);
			codeLength += 1;
		}

		if (maxLength != null) {
			codeLength += maxLength.encode(reverseOS, false);
			// write tag: CONTEXT_CLASS, PRIMITIVE, 6
			reverseOS.write(0x86);
			codeLength += 1;
		}

		if (storedLength != null) {
			codeLength += storedLength.encode(reverseOS, false);
			// write tag: CONTEXT_CLASS, PRIMITIVE, 5
			reverseOS.write(0x85);
			codeLength += 1;
		}

		if (minLength != null) {
			codeLength += minLength.encode(reverseOS, false);
			// write tag: CONTEXT_CLASS, PRIMITIVE, 4
			reverseOS.write(0x84);
			codeLength += 1;
		}

		if (pwdType != null) {
			codeLength += pwdType.encode(reverseOS, false);
			// write tag: CONTEXT_CLASS, PRIMITIVE, 3
			reverseOS.write(0x83);
			codeLength += 1;
		}

		if (changingPwdsUT != null) {
			codeLength += changingPwdsUT.encodeContent(reverseOS, false);
			// write tag: CONTEXT_CLASS, CONSTRUCTED, 2
			reverseOS.write(0xA2);
			codeLength += 1;
		}

		if (resettingPwds != null) {
			codeLength += resettingPwds.encodeContent(reverseOS, false);
			// write tag: CONTEXT_CLASS, CONSTRUCTED, 1
			reverseOS.write(0xA1);
			codeLength += 1;
		}

		if (resumingPwds != null) {
			codeLength += resumingPwds.encodeContent(reverseOS, false);
			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			reverseOS.write(0xA0);
			codeLength += 1;
		}

		// The flags are encoded with their own tag because decodeContent expects the bit-string
		// tag there, not a context tag.
		codeLength += pwdFlags.encode(reverseOS, true);

		// At this point codeLength holds exactly the content size, so it becomes the length field.
		// For example, 6 content bytes give a length byte 0x06, and with the 0x30 tag the method
		// returns 8.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(reverseOS);
		}

		return codeLength;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		codeLength += decodeContent(is, true);
		return codeLength;
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeContent(reverseOS, true);
	}

	/**
	 * Holds the [0] element as a list of CounterInteger values. On the wire it is a SET OF whose
	 * elements each carry their own tag.
	 */
	public static class ResumingPwds implements Serializable, BerType {

		public byte[] encoded = null;
		public List<CounterInteger> elements = null;

		/**
		 * UNIVERSAL, CONSTRUCTED, 17 is the SET OF tag. It is written only when withTag is true,
		 * so inside PasswordSettings the context tag [0] replaces it.
		 */
		public static final BerTag sequenceOfTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

		/**
		 * The list starts empty and decodeContent appends to it, so elements from an earlier
		 * decode on the same instance stay in the list.
		 */
		public ResumingPwds() {
			elements = new ArrayList<>();

		}

		/**
		 * Reads the length, then decodes whole CounterInteger elements, tags included, until their
		 * byte count reaches that length; a length of 0 yields no elements. Returns the length
		 * octets plus the content, plus the tag when withTag is true.
		 */
		public int decodeContent(InputStream is, boolean withTag)
					throws IOException {
			int codeLength = 0;

			if (withTag) {
				codeLength += sequenceOfTag.decodeAndCheck(is);
			}

			int lengthVal;
			BerLength length = new BerLength();
			codeLength += length.decode(is);
			lengthVal = length.val;

			int choiceLenth = 0;
			while (choiceLenth < lengthVal) {
				CounterInteger element = new CounterInteger();
				choiceLenth += element.decode(is, true);
				elements.add(element);

			}

			// The loop stops at or past lengthVal, so this fires only when the last element ran
			// beyond the declared length.
			if (choiceLenth != lengthVal) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthVal
							+ " but has " + choiceLenth);
			}

			codeLength += choiceLenth;
			return codeLength;
		}

		public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
			if (encoded != null) {
				for (int i = encoded.length - 1; i >= 0; i--) {
					reverseOS.write(encoded[i]);
				}
				if (withTag) {
					return sequenceOfTag.encode(reverseOS) + encoded.length;
				}
				return encoded.length;
			}
			int codeLength = 0;

			// Elements are written from last to first so the reversed stream lists them in order;
			// for [a, b], b is written first and a ends up first on the wire.
			for (int i = elements.size() - 1; i >= 0; i--) {
				codeLength += elements.get(i).encode(reverseOS, true);
			}

			// At this point codeLength is the summed element size, and it becomes the SET OF
			// length.
			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (withTag) {
				codeLength += sequenceOfTag.encode(reverseOS);
			}

			return codeLength;
		}

		public int decode(InputStream is) throws IOException {
			int codeLength = 0;
			codeLength += decodeContent(is, true);
			return codeLength;
		}

		public int encode(OutputStream reverseOS) throws IOException {
			return encodeContent(reverseOS, true);
		}

		/**
		 * Prints each element through its toString, one per line, indented one tab deeper than
		 * depth. The closing brace is indented by depth itself, so the braces nest when this is
		 * called from PasswordSettings.appendTo.
		 */
		public void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			// A null list prints as null between the braces, while an empty list prints only
			// indentation and a line break.
			if (elements == null) {
				sb.append("null");
			}
			else {
				Iterator<CounterInteger> iter = elements.iterator();

				if (iter.hasNext()) {
					sb.append(iter.next());

					while (iter.hasNext()) {
						sb.append(",\n");

						for (int i = 0; i < depth + 1; i++) {
							sb.append("\t");
						}

						sb.append(iter.next());
					}
				}
			}
			sb.append("\n");

			for (int i = 0; i < depth; i++) {
				sb.append("\t");
			}

			sb.append("}");
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}
	};

	/**
	 * Same codec and text form as ResumingPwds, used for the [1] element.
	 */
	public static class ResettingPwds implements Serializable, BerType {

		public byte[] encoded = null;
		public List<CounterInteger> elements = null;

		public static final BerTag sequenceOfTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

		public ResettingPwds() {
			elements = new ArrayList<>();

		}

		public int decodeContent(InputStream is, boolean withTag)
					throws IOException {
			int codeLength = 0;

			if (withTag) {
				codeLength += sequenceOfTag.decodeAndCheck(is);
			}

			int lengthVal;
			BerLength length = new BerLength();
			codeLength += length.decode(is);
			lengthVal = length.val;

			int choiceLenth = 0;
			while (choiceLenth < lengthVal) {
				CounterInteger element = new CounterInteger();
				choiceLenth += element.decode(is, true);
				elements.add(element);

			}

			if (choiceLenth != lengthVal) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthVal
							+ " but has " + choiceLenth);
			}

			codeLength += choiceLenth;
			return codeLength;
		}

		public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
			if (encoded != null) {
				for (int i = encoded.length - 1; i >= 0; i--) {
					reverseOS.write(encoded[i]);
				}
				if (withTag) {
					return sequenceOfTag.encode(reverseOS) + encoded.length;
				}
				return encoded.length;
			}
			int codeLength = 0;

			for (int i = elements.size() - 1; i >= 0; i--) {
				codeLength += elements.get(i).encode(reverseOS, true);
			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (withTag) {
				codeLength += sequenceOfTag.encode(reverseOS);
			}

			return codeLength;
		}

		public int decode(InputStream is) throws IOException {
			int codeLength = 0;
			codeLength += decodeContent(is, true);
			return codeLength;
		}

		public int encode(OutputStream reverseOS) throws IOException {
			return encodeContent(reverseOS, true);
		}

		public void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			if (elements == null) {
				sb.append("null");
			}
			else {
				Iterator<CounterInteger> iter = elements.iterator();

				if (iter.hasNext()) {
					sb.append(iter.next());

					while (iter.hasNext()) {
						sb.append(",\n");

						for (int i = 0; i < depth + 1; i++) {
							sb.append("\t");
						}

						sb.append(iter.next());
					}
				}
			}
			sb.append("\n");

			for (int i = 0; i < depth; i++) {
				sb.append("\t");
			}

			sb.append("}");
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}
	};

	/**
	 * Same codec and text form as ResumingPwds, used for the [2] element.
	 */
	public static class ChangingPwds implements Serializable, BerType {

		public byte[] encoded = null;
		public List<CounterInteger> elements = null;

		public static final BerTag sequenceOfTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

		public ChangingPwds() {
			elements = new ArrayList<>();

		}

		public int decodeContent(InputStream is, boolean withTag)
					throws IOException {
			int codeLength = 0;

			if (withTag) {
				codeLength += sequenceOfTag.decodeAndCheck(is);
			}

			int lengthVal;
			BerLength length = new BerLength();
			codeLength += length.decode(is);
			lengthVal = length.val;

			int choiceLenth = 0;
			while (choiceLenth < lengthVal) {
				CounterInteger element = new CounterInteger();
				choiceLenth += element.decode(is, true);
				elements.add(element);

			}

			if (choiceLenth != lengthVal) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthVal
							+ " but has " + choiceLenth);
			}

			codeLength += choiceLenth;
			return codeLength;
		}

		public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
			if (encoded != null) {
				for (int i = encoded.length - 1; i >= 0; i--) {
					reverseOS.write(encoded[i]);
				}
				if (withTag) {
					return sequenceOfTag.encode(reverseOS) + encoded.length;
				}
				return encoded.length;
			}
			int codeLength = 0;

			for (int i = elements.size() - 1; i >= 0; i--) {
				codeLength += elements.get(i).encode(reverseOS, true);
			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (withTag) {
				codeLength += sequenceOfTag.encode(reverseOS);
			}

			return codeLength;
		}

		public int decode(InputStream is) throws IOException {
			int codeLength = 0;
			codeLength += decodeContent(is, true);
			return codeLength;
		}

		public int encode(OutputStream reverseOS) throws IOException {
			return encodeContent(reverseOS, true);
		}

		public void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			if (elements == null) {
				sb.append("null");
			}
			else {
				Iterator<CounterInteger> iter = elements.iterator();

				if (iter.hasNext()) {
					sb.append(iter.next());

					while (iter.hasNext()) {
						sb.append(",\n");

						for (int i = 0; i < depth + 1; i++) {
							sb.append("\t");
						}

						sb.append(iter.next());
					}
				}
			}
			sb.append("\n");

			for (int i = 0; i < depth; i++) {
				sb.append("\t");
			}

			sb.append("}");
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}
	};

	/**
	 * Prints each set field as "name: value" on its own line, indented depth + 1 tabs, in wire
	 * order. The nested lists are printed through their own appendTo at depth + 1.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");

		sb.append("\n");

		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}

		// The flags are always printed, with a placeholder when missing, while the optional fields
		// below are skipped when null.
		if (pwdFlags != null) {
			sb.append("pwdFlags: ").append(pwdFlags);
		}
		else {
			sb.append("pwdFlags: ").append("<empty-required-field>");
		}

		if (resumingPwds != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("resumingPwds: ");
			resumingPwds.appendTo(sb, depth + 1);
		}

		if (resettingPwds != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("resettingPwds: ");
			resettingPwds.appendTo(sb, depth + 1);
		}

		if (changingPwdsUT != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("changingPwdsUT: ");
			changingPwdsUT.appendTo(sb, depth + 1);
		}

		if (pwdType != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("pwdType: ").append(pwdType);
		}

		if (minLength != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("minLength: ").append(minLength);
		}

		if (storedLength != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("storedLength: ").append(storedLength);
		}

		if (maxLength != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("maxLength: ").append(maxLength);
		}

		if (padChar != null) {
			sb.append(",\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}

			sb.append("padChar: ").append(padChar);
		}

		sb.append("\n");

		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}

		sb.append("}");
	}

	/**
	 * Renders the whole record starting at depth 0, so the top-level fields get one tab.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
