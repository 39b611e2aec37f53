/*
 * Models a BER CHOICE of three alternatives: a FingerSelection under its own universal SEQUENCE
 * tag, an EyeSelector under implicit constructed context tag [0], and a nested BiometricSequence
 * under implicit constructed context tag [1]. decodeChoice picks the alternative from the first
 * tag and hands the rest of the stream to that type with the tag marked as already consumed.
 * encode writes the selected body first and the tag byte after it, because the output is built
 * backwards. BiometricSequence is a SEQUENCE OF this type, so nested levels recurse between the
 * two classes on both decode and encode.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * ASN.1 CHOICE: at most one of fingerPrint, iris or chained is expected to be set after decoding
 * or before encoding.
 */
public final class BiometricType implements Serializable, BerType {

	private byte[] raw = null;
	private FingerSelection fingerPrint = null;
	private EyeSelector iris = null;
	private BiometricType.BiometricSequence chained = null;

	public BiometricType() {
	}

	/**
	 * Decoding of an ASN.1 CHOICE
	 * @param berTagPeek An already decoded Tag instance, or NULL if it has not yet been decoded
	 */
	public final int decodeChoice(InputStream __is, BerTag berTagPeek) throws IOException {
		// total counts only the bytes this call reads. When the caller supplies berTagPeek and no
		// branch matches, nothing is added, so 0 is returned as the no-match signal.
		int total = 0;
		BerTag berTag;

		if (berTagPeek == null) {
			berTag = new  BerTag();
			total += berTag.decode(__is);
		}
		else {
			berTag = berTagPeek;
		}

		if (berTag.equals(FingerSelection.sequenceTag)) {
			fingerPrint = new  FingerSelection();
			total += fingerPrint.decodeSequence(__is, false);
		} else if (berTag.equals(128, 32, 0)) {
			// 128 and 32 are the BER context-specific class and constructed bits, so this branch
			// matches tag [0]. The EyeSelector is decoded with false because its implicit tag has
			// just been consumed.
			iris = new  EyeSelector();
			total += iris.decode(__is, false);
		} else if (berTag.equals(128, 32, 1)) {
			// Tag [1] introduces a nested BiometricSequence that is decoded from its length
			// onwards, and each of its elements recurses back into decodeChoice.
			chained = new  BiometricType.BiometricSequence();
			total += chained.decodeItems(__is, false);
		} else if (berTagPeek == null) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag
					+ " matched to no item.");
		}
		return total;
	}

	public final void appendTo(StringBuilder sb, int depth) {
		 if (fingerPrint != null) {
			sb.append("fingerPrint: "); fingerPrint.appendAsString(sb, depth+1);
		} else if (iris != null) {
			sb.append("iris: "); iris.appendTo(sb, depth+1);
		} else if (chained != null) {
			sb.append("chained: "); chained.appendTo(sb, depth+1);
		} else {
			sb.append("<none>");
		}

	}

	@Override
	public final int decode(InputStream __is) throws IOException {
		return decodeChoice(__is, null);
	}
	@Override
	public final int encode(OutputStream __os) throws IOException {
		int codeLength = 0;
		// The chained, iris, fingerPrint order only decides which field wins if more than one is
		// set. Decoding never sets more than one.
		if (chained != null) {
			codeLength += chained.encodeItems(__os, false);
			// 0xA1 is the constructed context tag [1], which decodeChoice maps to chained. The one
			// byte is counted by hand, so a 12-byte length-plus-items block returns 13.
			__os.write(0xA1);
			codeLength += 1;
		} else if (iris != null) {
			codeLength += iris.encodeBody(__os, false);
			// 0xA0 is tag [0], which decodeChoice maps to iris. encodeBody is called with false so
			// that this byte takes the place of EyeSelector's own tag.
			__os.write(0xA0);
			codeLength += 1;
		} else if (fingerPrint != null) {
			// Only this alternative writes its own universal SEQUENCE tag; the other two add a
			// one-byte context tag here.
			codeLength += fingerPrint.encodeSequence(__os, true);
		} else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		}
		return codeLength;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * SEQUENCE OF BiometricType. On decoding, elements are appended in stream order.
	 */
	public static final class BiometricSequence implements Serializable, BerType {

		/**
		 * Universal constructed tag 16 is SEQUENCE. It is read or written only when withTag is
		 * true: true through decode and encode, false when the sequence is nested under [1] in
		 * BiometricType.
		 */
		private static  BerTag tag = new  BerTag(BerTag.UNIVERSAL_CLASS,
				BerTag.CONSTRUCTED,
				16);

		private byte[] raw = null;
		/**
		 * The constructor creates this list. decodeItems appends to it without clearing it, so
		 * decoding twice into one instance accumulates elements.
		 */
		private List<BiometricType> items = null;

		public BiometricSequence() {
			items = new ArrayList<BiometricType>();
		}

		/**
		 * Returns the optional tag bytes, the length octets and the declared content length. A
		 * declared length of 0 skips the loop and returns only the header size.
		 */
		public final int decodeItems(InputStream __is, boolean withTag) throws IOException {
			int total = 0;
			if (withTag) {
				total += tag.decodeAndCheck(__is);
			}
			BerLength length = new  BerLength();
			total += length.decode(__is);
			int totalContentLength = 0;
			// Each element is decoded in full before the check, so an element that runs past the
			// declared length shows up as an overshoot and throws. For example, declared 10 with
			// elements of 6 and 6 gives 12.
			while (totalContentLength < length.val) {
				BiometricType element = new  BiometricType();
				// Passing null makes each element read its own tag, so an unknown tag inside the
				// sequence throws instead of ending the loop.
				totalContentLength += element.decodeChoice(__is, null);
				items.add(element);
			}
			if (totalContentLength != length.val) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected "+
						length.val+" but has "+totalContentLength);
			}
			total += totalContentLength;
			return total;
		}

		public final int encodeItems(OutputStream __os, boolean withTag) throws IOException {
			int codeLength = 0;
			// Items are written last to first because the output is reversed; on the wire the
			// first item comes first. The length of the bytes written so far is then prefixed.
			for (int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encode(__os);
			}
			codeLength += BerLength.encodeLength(__os, codeLength);
			if (withTag) {
				codeLength += tag.encode(__os);
			}
			return codeLength;
		}

		/**
		 * Elements are joined by a comma and a newline at depth + 1 tabs. An empty list prints the
		 * opening brace, the indentation and the closing brace.
		 */
		public final void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");
			for (int i=0; i<=depth; i++) sb.append("\t");
			if (items == null) {
				sb.append("null");
			} else {
				Iterator<BiometricType> it = items.iterator();
				if (it.hasNext()) {
					while (true){ it.next().appendTo(sb, depth+1);
						if(it.hasNext()) {
							sb.append(",\n");
							for (int i=0; i<=depth; i++) sb.append("\t");
						} else {
							break;
						}
					}
				}
			}
			sb.append("\n");
			for (int i=0; i<depth; i++) sb.append("\t");
			sb.append("}");

		}

		@Override
		public final int decode(InputStream __is) throws IOException {
			// decode and encode are the standalone entry points and include the universal SEQUENCE
			// tag, unlike the tagless calls made from BiometricType.
			return this.decodeItems(__is, true);
		}
		@Override
		public final int encode(OutputStream __os) throws IOException {
			return this.encodeItems(__os, true);
		}
		@Override
		public final String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}
	}

}
