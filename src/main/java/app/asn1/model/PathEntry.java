/*
 * Maps a BER SEQUENCE to public fields that callers set before encoding or read after decoding;
 * the SEQUENCE holds a required CHOICE, an optional universal INTEGER and an optional [0]
 * implicitly tagged INTEGER, and the nested types cover the CHOICE alternatives. Decoding walks
 * the stream forward and counts every byte read, so it can stop exactly at the announced sequence
 * length. Encoding writes contents first, then the length, then the tag, so the output stream must
 * assemble bytes in reverse. Each type keeps a rawValue that, when set, replaces field encoding
 * with prewritten bytes, and an appendFields printer that toString builds on.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class PathEntry implements Serializable, BerType {

	/**
	 * Universal constructed tag 16 (SEQUENCE); it is checked on decode and written on encode only
	 * when withTag is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * When non-null, encodeValue emits these bytes verbatim instead of encoding the fields,
	 * writing from the last index to the first so that a reversing stream yields them in array
	 * order; decodeValue never fills it.
	 */
	public byte[] rawValue = null;

	/**
	 * Required: encodeValue calls it without a null check, while index and lengthPath below are
	 * optional and skipped when null.
	 */
	public EfidOrTagChoice efidOrTagChoice = null;
	public BerInteger index = null;
	public BerInteger lengthPath = null;

	public PathEntry() {
	}

	/**
	 * Returns the number of bytes consumed, which includes the SEQUENCE tag only when withTag is
	 * true, so an enclosing decoder that has already read the tag passes false.
	 */
	public int decodeValue(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		// totalLength is the byte count, measured from the start of this call, at which the
		// contents end: for input 30 0A ..., codeLength is 2 after the header, so decoding must
		// finish at exactly 12.
		int totalLength = length.val + codeLength;
		// The first element's tag is read here and handed to the CHOICE, which then decodes only
		// the value that follows it.
		codeLength += berTag.decode(is);
		efidOrTagChoice = new EfidOrTagChoice();
		codeLength += efidOrTagChoice.decodeChoice(is, berTag);
		// Reaching totalLength is how absent trailing optional fields are detected; otherwise the
		// next tag is read for the following check.
		if (codeLength == totalLength) {
			return codeLength;
		} else {
			codeLength += berTag.decode(is);
		}
		// index carries the universal INTEGER tag; any other tag falls through to the [0] check,
		// which tests the same tag.
		if (berTag.equals(BerInteger.tag)) {
			index = new BerInteger();
			codeLength += index.decode(is, false);
			if (codeLength == totalLength) {
				return codeLength;
			} else {
				codeLength += berTag.decode(is);
			}
		}
		// Context primitive [0] is the implicit tag of lengthPath, so the integer is decoded
		// without reading a tag of its own.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			lengthPath = new BerInteger();
			codeLength += lengthPath.decode(is, false);
			if (codeLength == totalLength) {
				return codeLength;
			}
		}
		// Reached when a tag matches no remaining field or the byte count misses totalLength; the
		// reported actual length is codeLength minus the header bytes, that is minus (totalLength
		// - length.val).
		throw new IOException("Unexpected end of sequence, length tag: " + length.val
				+ ", actual sequence length: " + (codeLength - totalLength + length.val));
	}

	/**
	 * Fields are written in reverse wire order (lengthPath, index, choice), then the content
	 * length and the optional tag. Example: lengthPath 5, index 2 and a two-byte efidOrPath give 3
	 * + 3 + 4 = 10 content bytes, one length byte and one tag byte, 12 in total.
	 */
	public int encodeValue(OutputStream wireOutputStream, boolean withTag) throws IOException {
		if (rawValue != null) {
			for (int i = rawValue.length - 1; i >= 0; i--) {
				wireOutputStream.write(rawValue[i]);
			}

			if (withTag) {
				// The raw bytes stand for the contents together with their length, so only the
				// SEQUENCE tag is added.
				return sequenceTag.encode(wireOutputStream) + rawValue.length;
			} else {
				return rawValue.length;
			}
		}

		int codeLength = 0;

		if (lengthPath != null) {
			// Encoded without a tag, this writes the value and its length (two bytes for 5), and
			// the [0] tag byte follows it.
			codeLength += lengthPath.encode(wireOutputStream, false);

			// write tag: CONTEXT_CLASS, PRIMITIVE, 0
			wireOutputStream.write(0x80);
			codeLength += 1;
		}

		if (index != null) {
			// index keeps its own universal INTEGER tag, matching the decoder's check against
			// BerInteger.tag.
			codeLength += index.encode(wireOutputStream, true);
		}

		codeLength += efidOrTagChoice.encode(wireOutputStream);

		// The length is taken over all content bytes written so far, so it must come after every
		// field and before the tag.
		codeLength += BerLength.encodeLength(wireOutputStream, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(wireOutputStream);
		}

		return codeLength;
	}

	/**
	 * Prints a required field even when it is null, using a placeholder, and skips optional fields
	 * that are null; nested values indent one tab deeper than indentLevel.
	 */
	public void appendFields(StringBuilder sb, int indentLevel) {
		int i;
		sb.append("{").append("\n");
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (efidOrTagChoice != null) {
			sb.append("efidOrTagChoice: ");
			efidOrTagChoice.appendFields(sb, indentLevel + 1);
		} else {
			sb.append("efidOrTagChoice: <empty-required-field>");
		}
		if (index != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("index: ").append(index);
		}
		if (lengthPath != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("lengthPath: ").append(lengthPath);
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public EfidOrTagChoice getEfidOrTagChoice() {
		return efidOrTagChoice;
	}

	/**
	 * decode and encode pass withTag true; enclosing types that handle the tag themselves call
	 * decodeValue or encodeValue with false.
	 */
	@Override
	public int decode(InputStream is) throws IOException {
		return decodeValue(is, true);
	}

	@Override
	public int encode(OutputStream wireOutputStream) throws IOException {
		return encodeValue(wireOutputStream, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendFields(sb, 0);
		return sb.toString();
	}

	/**
	 * One alternative is expected to be non-null. The CHOICE has no length or tag of its own, so
	 * its encoding is that of the chosen alternative.
	 */
	public static class EfidOrTagChoice implements Serializable, BerType {

		public byte[] rawValue = null;

		public BerOctetString efidOrPath = null;
		public TagRef tagRef = null;
		public AppFileRef appFileRef = null;
		public AppTagRef appTagRef = null;

		public EfidOrTagChoice() {
		}

		/**
		 * Dispatches on the tag: universal OCTET STRING selects efidOrPath, and context
		 * constructed [0], [1] and [2] select tagRef, appFileRef and appTagRef. Each of those
		 * three is decoded without its SEQUENCE tag because the context tag stands in its place.
		 */
		public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
			int codeLength = 0;
			// a tag handed in by the enclosing sequence may belong to the next element
			BerTag passedTag = berTag;
			if (berTag == null) {
				berTag = new BerTag();
				codeLength += berTag.decode(is);
			}
			if (berTag.equals(BerOctetString.tag)) {
				efidOrPath = new BerOctetString();
				codeLength += efidOrPath.decode(is, false);
				return codeLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
				tagRef = new TagRef();
				codeLength += tagRef.decodeValue(is, false);
				return codeLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
				appFileRef = new AppFileRef();
				codeLength += appFileRef.decodeValue(is, false);
				return codeLength;
			}

			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
				appTagRef = new AppTagRef();
				codeLength += appTagRef.decodeValue(is, false);
				return codeLength;
			}

			// With a caller-supplied tag, a mismatch returns 0 bytes consumed instead of failing;
			// only a tag this method read itself raises an error.
			if (passedTag != null) {
				return 0;
			} else {
				throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
			}
		}

		@Override
		public int encode(OutputStream wireOutputStream) throws IOException {
			if (rawValue != null) {
				for (int i = rawValue.length - 1; i >= 0; i--) {
					wireOutputStream.write(rawValue[i]);
				}

				return rawValue.length;
			}

			int codeLength = 0;

			// When several alternatives are set, the first non-null one in the order appTagRef,
			// appFileRef, tagRef, efidOrPath is encoded, which differs from the order appendFields
			// checks.
			if (appTagRef != null) {
				codeLength += appTagRef.encodeValue(wireOutputStream, false);
				// 0xA2 is context class, constructed, number 2, the tag decodeChoice maps to
				// appTagRef; 0xA1 and 0xA0 below do the same for appFileRef and tagRef.
				wireOutputStream.write(0xA2);
				return codeLength + 1;
			}

			if (appFileRef != null) {
				codeLength += appFileRef.encodeValue(wireOutputStream, false);
				wireOutputStream.write(0xA1);
				return codeLength + 1;
			}

			if (tagRef != null) {
				codeLength += tagRef.encodeValue(wireOutputStream, false);
				wireOutputStream.write(0xA0);
				return codeLength + 1;
			}

			if (efidOrPath == null) {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}

			// efidOrPath is the only alternative written with its own universal tag, since the
			// decoder matches it by BerOctetString.tag.
			codeLength += efidOrPath.encode(wireOutputStream, true);

			return codeLength;
		}

		public void appendFields(StringBuilder sb, int indentLevel) {
			if (efidOrPath != null) {
				sb.append("efidOrPath: ").append(efidOrPath);
			} else if (tagRef != null) {
				sb.append("tagRef: ");
				tagRef.appendFields(sb, indentLevel + 1);
			} else if (appFileRef != null) {
				sb.append("appFileRef: ");
				appFileRef.appendFields(sb, indentLevel + 1);
			} else if (appTagRef != null) {
				sb.append("appTagRef: ");
				appTagRef.appendFields(sb, indentLevel + 1);
			} else {
				sb.append("<none>");
			}
		}

		public BerOctetString getEfidOrPath() {
			return efidOrPath;
		}

		@Override
		public int decode(InputStream is) throws IOException {
			return decodeChoice(is, null);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendFields(sb, 0);
			return sb.toString();
		}

		/**
		 * A SEQUENCE of a required OCTET STRING tagRefTag and an optional OCTET STRING efidOrPath,
		 * both with universal tags.
		 */
		public static class TagRef implements Serializable, BerType {

			public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

			public byte[] rawValue = null;

			public BerOctetString tagRefTag = null;
			public BerOctetString efidOrPath = null;

			public TagRef() {
			}

			public int decodeValue(InputStream is, boolean withTag) throws IOException {
				int codeLength = 0;
				BerTag berTag = new BerTag();
				if (withTag) {
					codeLength += sequenceTag.decodeAndCheck(is);
				}
				BerLength length = new BerLength();
				codeLength += length.decode(is);
				int totalLength = length.val + codeLength;
				codeLength += berTag.decode(is);
				// The first element is mandatory, so a wrong tag fails immediately instead of
				// falling through to a later check.
				if (!berTag.equals(BerOctetString.tag)) {
					throw new IOException("Tag does not match the mandatory sequence element tag.");
				}
				tagRefTag = new BerOctetString();
				codeLength += tagRefTag.decode(is, false);
				if (codeLength == totalLength) {
					return codeLength;
				} else {
					codeLength += berTag.decode(is);
				}
				if (berTag.equals(BerOctetString.tag)) {
					efidOrPath = new BerOctetString();
					codeLength += efidOrPath.decode(is, false);
					if (codeLength == totalLength) {
						return codeLength;
					}
				}
				throw new IOException("Unexpected end of sequence, length tag: " + length.val
						+ ", actual sequence length: " + (codeLength - totalLength + length.val));
			}

			public int encodeValue(OutputStream wireOutputStream, boolean withTag) throws IOException {
				if (rawValue != null) {
					for (int i = rawValue.length - 1; i >= 0; i--) {
						wireOutputStream.write(rawValue[i]);
					}

					if (withTag) {
						return sequenceTag.encode(wireOutputStream) + rawValue.length;
					} else {
						return rawValue.length;
					}
				}

				int codeLength = 0;

				// efidOrPath is written before tagRefTag because output is assembled backwards;
				// tagRefTag is encoded unconditionally and must be set.
				if (efidOrPath != null) {
					codeLength += efidOrPath.encode(wireOutputStream, true);
				}

				codeLength += tagRefTag.encode(wireOutputStream, true);

				codeLength += BerLength.encodeLength(wireOutputStream, codeLength);

				if (withTag) {
					codeLength += sequenceTag.encode(wireOutputStream);
				}

				return codeLength;
			}

			public void appendFields(StringBuilder sb, int indentLevel) {
				int i;
				sb.append("{").append("\n");
				for (i = 0; i < indentLevel + 1; i++) {
					sb.append("\t");
				}
				if (tagRefTag != null) {
					sb.append("tagRefTag: ").append(tagRefTag);
				} else {
					sb.append("tagRefTag: <empty-required-field>");
				}
				if (efidOrPath != null) {
					sb.append(",\n");
					for (i = 0; i < indentLevel + 1; i++) {
						sb.append("\t");
					}
					sb.append("efidOrPath: ").append(efidOrPath);
				}
				sb.append("\n");
				for (i = 0; i < indentLevel; i++) {
					sb.append("\t");
				}
				sb.append("}");
			}

			@Override
			public int decode(InputStream is) throws IOException {
				return decodeValue(is, true);
			}

			@Override
			public int encode(OutputStream wireOutputStream) throws IOException {
				return encodeValue(wireOutputStream, true);
			}

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				appendFields(sb, 0);
				return sb.toString();
			}

		}

		/**
		 * A SEQUENCE of an aid implicitly tagged [APPLICATION 15] followed by a required OCTET
		 * STRING efidOrPath.
		 */
		public static class AppFileRef implements Serializable, BerType {

			public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

			public byte[] rawValue = null;

			public BerOctetString aid = null;
			public BerOctetString efidOrPath = null;

			public AppFileRef() {
			}

			public int decodeValue(InputStream is, boolean withTag) throws IOException {
				int codeLength = 0;
				BerTag berTag = new BerTag();
				if (withTag) {
					codeLength += sequenceTag.decodeAndCheck(is);
				}
				BerLength length = new BerLength();
				codeLength += length.decode(is);
				int totalLength = length.val + codeLength;
				codeLength += berTag.decode(is);
				if (!berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15)) {
					throw new IOException("Tag does not match the mandatory sequence element tag.");
				}
				aid = new BerOctetString();
				codeLength += aid.decode(is, false);
				// No length check comes before this read, so efidOrPath is mandatory: if it is
				// missing or has a mismatched tag, decoding ends in the exception below.
				codeLength += berTag.decode(is);
				if (berTag.equals(BerOctetString.tag)) {
					efidOrPath = new BerOctetString();
					codeLength += efidOrPath.decode(is, false);
					if (codeLength == totalLength) {
						return codeLength;
					}
				}
				throw new IOException("Unexpected end of sequence, length tag: " + length.val
						+ ", actual sequence length: " + (codeLength - totalLength + length.val));
			}

			public int encodeValue(OutputStream wireOutputStream, boolean withTag) throws IOException {
				if (rawValue != null) {
					for (int i = rawValue.length - 1; i >= 0; i--) {
						wireOutputStream.write(rawValue[i]);
					}

					if (withTag) {
						return sequenceTag.encode(wireOutputStream) + rawValue.length;
					} else {
						return rawValue.length;
					}
				}

				int codeLength = 0;

				// Both fields are encoded without null checks. aid is written without a tag and
				// followed by the 0x4F byte, so on the wire the application tag precedes aid's
				// length and value.
				codeLength += efidOrPath.encode(wireOutputStream, true);

				codeLength += aid.encode(wireOutputStream, false);

				// write tag: APPLICATION_CLASS, PRIMITIVE, 15
				wireOutputStream.write(0x4F);
				codeLength += 1;

				codeLength += BerLength.encodeLength(wireOutputStream, codeLength);

				if (withTag) {
					codeLength += sequenceTag.encode(wireOutputStream);
				}

				return codeLength;
			}

			/**
			 * Both fields are required, so each prints a placeholder when null, and the comma
			 * separator is always emitted.
			 */
			public void appendFields(StringBuilder sb, int indentLevel) {
				int i;
				sb.append("{").append("\n");
				for (i = 0; i < indentLevel + 1; i++) {
					sb.append("\t");
				}
				if (aid != null) {
					sb.append("aid: ").append(aid);
				} else {
					sb.append("aid: <empty-required-field>");
				}
				sb.append(",\n");
				for (i = 0; i < indentLevel + 1; i++) {
					sb.append("\t");
				}
				if (efidOrPath != null) {
					sb.append("efidOrpath: ").append(efidOrPath);
				} else {
					sb.append("efidOrpath: <empty-required-field>");
				}
				sb.append("\n");
				for (i = 0; i < indentLevel; i++) {
					sb.append("\t");
				}
				sb.append("}");
			}

			@Override
			public int decode(InputStream is) throws IOException {
				return decodeValue(is, true);
			}

			@Override
			public int encode(OutputStream wireOutputStream) throws IOException {
				return encodeValue(wireOutputStream, true);
			}

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				appendFields(sb, 0);
				return sb.toString();
			}

		}

		/**
		 * A SEQUENCE of aid [APPLICATION 15], a required OCTET STRING appTagRefTag and an optional
		 * OCTET STRING efidOrPath; decoding stops after appTagRefTag when the counted bytes reach
		 * the sequence length.
		 */
		public static class AppTagRef implements Serializable, BerType {

			public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

			public byte[] rawValue = null;

			public BerOctetString aid = null;
			public BerOctetString appTagRefTag = null;
			public BerOctetString efidOrPath = null;

			public AppTagRef() {
			}

			public int decodeValue(InputStream is, boolean withTag) throws IOException {
				int codeLength = 0;
				BerTag berTag = new BerTag();
				if (withTag) {
					codeLength += sequenceTag.decodeAndCheck(is);
				}
				BerLength length = new BerLength();
				codeLength += length.decode(is);
				int totalLength = length.val + codeLength;
				codeLength += berTag.decode(is);
				if (!berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15)) {
					throw new IOException("Tag does not match the mandatory sequence element tag.");
				}
				aid = new BerOctetString();
				codeLength += aid.decode(is, false);
				codeLength += berTag.decode(is);
				if (!berTag.equals(BerOctetString.tag)) {
					throw new IOException("Tag does not match the mandatory sequence element tag.");
				}
				appTagRefTag = new BerOctetString();
				codeLength += appTagRefTag.decode(is, false);
				if (codeLength == totalLength) {
					return codeLength;
				} else {
					codeLength += berTag.decode(is);
				}
				if (berTag.equals(BerOctetString.tag)) {
					efidOrPath = new BerOctetString();
					codeLength += efidOrPath.decode(is, false);
					if (codeLength == totalLength) {
						return codeLength;
					}
				}
				throw new IOException("Unexpected end of sequence, length tag: " + length.val
						+ ", actual sequence length: " + (codeLength - totalLength + length.val));
			}

			public int encodeValue(OutputStream wireOutputStream, boolean withTag) throws IOException {
				if (rawValue != null) {
					for (int i = rawValue.length - 1; i >= 0; i--) {
						wireOutputStream.write(rawValue[i]);
					}

					if (withTag) {
						return sequenceTag.encode(wireOutputStream) + rawValue.length;
					} else {
						return rawValue.length;
					}
				}

				int codeLength = 0;

				// Written in reverse wire order: the optional efidOrPath, then appTagRefTag, then
				// aid with its application tag byte; aid and appTagRefTag must be set.
				if (efidOrPath != null) {
					codeLength += efidOrPath.encode(wireOutputStream, true);
				}

				codeLength += appTagRefTag.encode(wireOutputStream, true);

				codeLength += aid.encode(wireOutputStream, false);

				// write tag: APPLICATION_CLASS, PRIMITIVE, 15
				wireOutputStream.write(0x4F);
				codeLength += 1;

				codeLength += BerLength.encodeLength(wireOutputStream, codeLength);

				if (withTag) {
					codeLength += sequenceTag.encode(wireOutputStream);
				}

				return codeLength;
			}

			public void appendFields(StringBuilder sb, int indentLevel) {
				int i;
				sb.append("{").append("\n");
				for (i = 0; i < indentLevel + 1; i++) {
					sb.append("\t");
				}
				if (aid != null) {
					sb.append("aid: ").append(aid);
				} else {
					sb.append("aid: <empty-required-field>");
				}
				sb.append(",\n");
				for (i = 0; i < indentLevel + 1; i++) {
					sb.append("\t");
				}
				if (appTagRefTag != null) {
					sb.append("appTagRefTag: ").append(appTagRefTag);
				} else {
					sb.append("appTagRefTag: <empty-required-field>");
				}
				if (efidOrPath != null) {
					sb.append(",\n");
					for (i = 0; i < indentLevel + 1; i++) {
						sb.append("\t");
					}
					sb.append("efidOrPath: ").append(efidOrPath);
				}
				sb.append("\n");
				for (i = 0; i < indentLevel; i++) {
					sb.append("\t");
				}
				sb.append("}");
			}

			@Override
			public int decode(InputStream is) throws IOException {
				return decodeValue(is, true);
			}

			@Override
			public int encode(OutputStream wireOutputStream) throws IOException {
				return encodeValue(wireOutputStream, true);
			}

			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				appendFields(sb, 0);
				return sb.toString();
			}

		}

	}

}
