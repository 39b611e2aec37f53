/*
 * Holds one biometric CHOICE value and converts it to and from BER. The chained alternative is a
 * list of further BiometricType values, so decoding and encoding recurse through ChainList.
 * decodeChoice reads a tag or takes one from the caller, picks the matching field, and hands the
 * stream to that field's body decoder. encode fills a stream back to front, so each alternative
 * writes its contents before its tag byte. ChainList counts bytes consumed per element, calls
 * decodeChoice with a null tag for each one, and writes its elements in reverse for the reversed
 * stream.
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
import org.openmuc.jasn1.ber.types.BerType;

/**
 * BER CHOICE of three alternatives; exactly one field is expected to be set, and encode picks the
 * first non-null in the order chained, iris, fingerPrint.
 */
public class BiometricType implements Serializable, BerType {

	/**
	 * When non-null, encode writes these bytes verbatim and ignores the three alternatives;
	 * decodeChoice never fills it.
	 */
	public byte[] encoded = null;

	/**
	 * decodeChoice assigns a fresh object to the matched field only and leaves the other two
	 * untouched.
	 */
	public HandFinger fingerPrint = null;
	public EyeRecord iris = null;
	public ChainList chained = null;


	@Override
	public int decode(InputStream reader) throws IOException {
		return this.decodeChoice(reader, null);
	}

	/**
	 * When berTag is given, the caller has already consumed the tag bytes, so they are not counted
	 * here and an unmatched tag returns 0 instead of throwing.
	 */
	public int decodeChoice(InputStream reader, BerTag berTag)
			throws IOException {
		// Kept so the method can later tell whether the tag came from the caller, because berTag
		// is replaced when it is null.
		BerTag passedTag = berTag;
		int codeLength = 0;

		if (passedTag == null) {
			berTag = new BerTag();
			// Only tag octets read here count towards the returned length.
			codeLength += berTag.decode(reader);
		}

		// fingerPrint is matched on its own universal sequence tag and decoded implicitly, so no
		// context wrapper is expected.
		if (berTag.equals(HandFinger.sequenceTag)) {
			this.fingerPrint = new HandFinger();
			codeLength += this.fingerPrint.decodeSequence(reader, false);
		}
		else if (berTag.equals(128, 32, 0)) {
			// Context class, constructed, tag [0] matches the 0xA0 byte that encode writes for
			// iris, so the body is read without a tag of its own.
			this.iris = new EyeRecord();
			codeLength += this.iris.decodeBody(reader, false);
		}
		else if (berTag.equals(128, 32, 1)) {
			// Context [1] constructed matches the 0xA1 byte that encode writes for chained, and
			// the list body is read without its SEQUENCE tag.
			this.chained = new ChainList();
			codeLength += this.chained.decodeItems(reader, false);
		}
		else {
			// Only a self-read tag is an error; with a caller-supplied tag, returning 0 lets the
			// caller try other interpretations.
			if (passedTag == null)
				throw new IOException(
						"Error decoding CHOICE: Tag " + berTag + " matched to no item.");
		}

		// Example: a self-read one-byte tag followed by an iris body reported as 9 bytes returns
		// 10, and the same input with a caller-supplied tag returns 9.
		return codeLength;
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		int codeLength = 0;

		// Pre-encoded bytes win over all fields and are written back to front because the stream
		// is filled in reverse.
		if (this.encoded != null) {
			for (int i = this.encoded.length - 1; i >= 0; i--) {
				reverseOS.write(this.encoded[i]);
            }
			return this.encoded.length;
		}

		// Encode priority is chained, then iris, then fingerPrint, and exactly one alternative is
		// written per call.
		if (this.chained != null) {

			// Contents go first since the reverse stream puts later writes in front; the 0xA1 tag
			// byte then precedes them.
			codeLength += this.chained.encodeItems(reverseOS, false);

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 1
			reverseOS.write(0xA1);
			// Example: a list whose elements take 12 bytes gets a one-byte length, so encodeItems
			// returns 13 and this branch returns 14.
			codeLength += 1;

			return codeLength;
		}

		if (this.iris != null) {

			// The iris body is written without its own tag because the 0xA0 byte written next
			// takes its place.
			codeLength += this.iris.encodeBody(reverseOS, false);

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			reverseOS.write(0xA0);
			codeLength += 1;

			return codeLength;
		}

		// fingerPrint comes last and keeps its own SEQUENCE tag (true), which is the tag
		// decodeChoice matches it by; with no field set, encode throws.
		if (this.fingerPrint == null)
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		else
			codeLength += this.fingerPrint.encodeSequence(reverseOS, true);

		return codeLength;
	}


	/**
	 * Prints only the first set alternative, in decode order, which can differ from the encode
	 * priority if several are set.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		if (this.fingerPrint != null) {
			sb.append("fingerPrint: ");
			fingerPrint.appendSequence(sb, indentLevel + 1);
		}
		else if (this.iris != null) {
			sb.append("iris: ");
			iris.appendTo(sb, indentLevel + 1);
		}
		else if (this.chained != null) {
			sb.append("chained: ");
			chained.appendTo(sb, indentLevel + 1);
		}
		else
			sb.append("<none>");
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}


	/**
	 * SEQUENCE OF BiometricType; each element is self-tagged, so the list holds CHOICE values read
	 * back to back.
	 */
	public static class ChainList implements Serializable, BerType {

		/**
		 * Cached bytes that encodeItems writes instead of items; decodeItems never sets it.
		 */
		public byte[] encoded = null;
		public List<BiometricType> items = null;

		/**
		 * Universal constructed 0x10 is the SEQUENCE tag, read or written only when explicit is
		 * true; inside BiometricType the context [1] tag is used instead.
		 */
		public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
				BerTag.CONSTRUCTED, 0x10);


		/**
		 * Starting with an empty list lets decodeItems append without a null check.
		 */
		public ChainList() {
			this.items = new ArrayList<>();
		}


		/**
		 * Returns the tag bytes (when explicit), the length octets and the element bytes; for
		 * example, a declared length of 12 holding elements of 5 and 7 bytes loops twice, ends
		 * with total at 12, and returns 1 + 12 = 13 without a tag.
		 */
		public int decodeItems(InputStream reader, boolean explicit) throws IOException {
			int codeLength = 0;
		    int total = 0;

			if (explicit) {
		        codeLength += tag.decodeAndCheck(reader);
		    }

		    BerLength seqLength = new BerLength();
		    codeLength += seqLength.decode(reader);

			// Loops on bytes consumed, not element count; an element overrunning the length ends
			// the loop with total greater than the declared length.
			while (total < seqLength.val) {
				BiometricType element = new BiometricType();
				// Passing null makes each element read its own tag, so an unknown tag throws
				// rather than stalling the loop at 0 bytes.
				total += element.decodeChoice(reader, null);
				// Elements are appended, so decoding into an instance that already has items adds
				// to them.
				this.items.add(element);
			}

			if (total != seqLength.val) {
				throw new IOException(
						"Decoded SequenceOf or SetOf has wrong length. Expected "
								+ seqLength.val +" but has " + total);
			}

			return codeLength + total;
		}


		/**
		 * Returns the bytes written; the length value comes from the element bytes alone, which is
		 * why it is written after them and before the optional tag.
		 */
		public int encodeItems(OutputStream os, boolean explicit) throws IOException {
			int codeLength = 0;

			// With pre-encoded bytes, only the optional outer tag is added; the bytes must already
			// include their length.
			if (this.encoded != null) {
				for (int i = this.encoded.length - 1; i >= 0; i--) {
					os.write(this.encoded[i]);
		        }
		        if (explicit) {
		            codeLength += tag.encode(os);
				}
				return codeLength + this.encoded.length;
			}

			// Elements are written last to first so that, in the reversed output, they appear in
			// list order.
			for (int i = this.items.size() - 1; i >= 0; i--) {
				BiometricType element = this.items.get(i);
				codeLength += element.encode(os);
			}

			// write length
			codeLength += BerLength.encodeLength(os, codeLength);

			if (explicit) {
		        codeLength += tag.encode(os);
			}

			return codeLength;
		}


		/**
		 * Prints the elements separated by commas, one per line, indented one level deeper than
		 * the closing brace; an empty list prints the braces around a blank indented line.
		 */
		public void appendTo(StringBuilder sb, int indentLevel) {
			int i;

		    sb.append("{\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			if (items == null) {
				sb.append("null");
			}
			else {
				Iterator<BiometricType> it = items.iterator();
				if (it.hasNext()) {
					for (;;) {
						BiometricType e = it.next();
						e.appendTo(sb, indentLevel+1);
						if (!it.hasNext())
							break;
						sb.append(",\n");
						for (i = 0; i < indentLevel + 1; i++) {
							sb.append("\t");
						}
					}
				}
			}
		    sb.append("\n");
			for (i = 0; i < indentLevel; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}


		@Override
		public int decode(InputStream is) throws IOException {
			// Standalone decoding expects the universal SEQUENCE tag, unlike the tagless call that
			// BiometricType makes.
			return this.decodeItems(is, true);
		}


		@Override
		public int encode(OutputStream os) throws IOException {
			return this.encodeItems(os, true);
		}


		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}

	}

}
