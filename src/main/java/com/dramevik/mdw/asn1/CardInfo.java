/*
 * Reads and writes a BER SEQUENCE of card attributes and renders it as indented text. The sequence
 * holds a mandatory INTEGER and a mandatory bit string, plus optional universal-tagged strings and
 * context-tagged elements [0] to [6]. decode walks the stream forward with one BerTag that holds
 * the next unread element tag, and tests it against each optional field in declaration order.
 * encode goes the other way: it writes the fields last to first, and writes each tag after its
 * content. The three nested list classes follow the same decode and encode pattern for their
 * repeated elements. No setters appear, so in this code only decode fills the fields, and encode
 * needs version and cardFlags to be non-null.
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
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;
import org.openmuc.mdw.jasn1.ber.types.string.BerPrintableString;

public final class CardInfo implements Serializable, BerType {

	/**
	 * Universal, constructed, number 16 is the SEQUENCE tag (byte 0x30), which is shared by all
	 * instances. decode checks it first and encode writes it last.
	 */
	private static  BerTag sequenceTag = new  BerTag(BerTag.UNIVERSAL_CLASS,
			BerTag.CONSTRUCTED,
			16);


	private byte[] raw = null;
	private BerInteger version = null;
	private BerOctetString serialNumber = null;
	private UTF8Text manufacturerId = null;
	private UTF8Text label = null;
	private SignatureBitString cardFlags = null;
	private SeInfoList seInfo = null;
	private RecordLengths recordInfo = null;
	private AlgorithmInfoList supportedAlgorithms = null;
	private UTF8Text issuerId = null;
	private UTF8Text holderId = null;
	private TimeChoice lastUpdate = null;
	private BerPrintableString preferredLanguage = null;
	private ProfileIndicationList profileIndication = null;

	public CardInfo() {
	}

	/**
	 * Builds the brace-delimited text for toString. Fields are indented with depth+1 tabs and the
	 * closing brace with depth tabs, and nested lists and the choice recurse with depth+1. The two
	 * mandatory fields print a placeholder when null, so they always appear in the output; every
	 * other field is left out when null.
	 */
	private void appendTo(StringBuilder sb, int depth) {
		sb.append("{\n");
		for (int i=0; i<=depth; i++) sb.append("\t");
		if (this.version != null) {
			sb.append("version: "); sb.append(this.version);
		} else {
			sb.append("version: <empty-required-field>");
		}
		if (this.serialNumber != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("serialNumber: "); sb.append(this.serialNumber);
		}
		if (this.manufacturerId != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("manufacturerID: "); sb.append(this.manufacturerId);
		}
		if (this.label != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("label: "); sb.append(this.label);
		}
		// cardFlags is always printed, so its separator is written without a null check.
		sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
		if (this.cardFlags != null) {
			sb.append("cardflags: "); sb.append(this.cardFlags);
		} else {
			sb.append("cardflags: <empty-required-field>");
		}
		if (this.seInfo != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("seInfo: "); this.seInfo.appendTo(sb, depth+1);
		}
		if (this.recordInfo != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("recordInfo: "); this.recordInfo.appendTo(sb, depth+1);
		}
		if (this.supportedAlgorithms != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("supportedAlgorithms: "); this.supportedAlgorithms.appendTo(sb, depth+1);
		}
		if (this.issuerId != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("issuerId: "); sb.append(this.issuerId);
		}
		if (this.holderId != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("holderId: "); sb.append(this.holderId);
		}
		if (this.lastUpdate != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("lastUpdate: "); this.lastUpdate.appendTo(sb, depth+1);
		}
		if (this.preferredLanguage != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("preferredLanguage: "); sb.append(this.preferredLanguage);
		}
		if (this.profileIndication != null) {
			sb.append(",\n"); for (int i=0; i<=depth; i++) sb.append("\t");
			sb.append("profileIndication: "); this.profileIndication.appendTo(sb, depth+1);
		}

		sb.append("\n");
		for (int i=0; i<depth; i++) sb.append("\t");
		sb.append("}");

	}

	/**
	 * Returns every byte consumed, including the outer tag and length. For example, tag 0x30 and
	 * the long-form length 0x81 0xC8 (200) make total 3, so a full parse returns 203. Parsing
	 * stops once subTotal equals contentLength. A tag that matches no later field, or content that
	 * never sums to exactly contentLength, ends at the final IOException.
	 */
	@Override
	public final int decode(InputStream __is) throws IOException {
		BerTag berTag = new  BerTag();
		int total = 0;
		BerLength length = new  BerLength();

		total += CardInfo.sequenceTag.decodeAndCheck(__is);

		total += length.decode(__is);
		int contentLength = length.val;
		int totalLength = contentLength + total;
		// content bytes read so far; each optional element is matched against the last decoded tag
		int subTotal = 0;

		// decode mandatory version
		subTotal += berTag.decode(__is);
		if (berTag.equals(BerInteger.tag)) {
			this.version = new  BerInteger();
			subTotal += this.version.decode(__is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// The next tag is read without a length check because cardFlags is mandatory, so at least
		// one more element must follow version.
		subTotal += berTag.decode(__is);

		// decode available optional serialNumber
		if (berTag.equals(BerOctetString.tag)) {
			this.serialNumber = new  BerOctetString();
			subTotal += serialNumber.decode(__is, false);
			subTotal += berTag.decode(__is);
		}

		// decode available optional manufacturerId
		if (berTag.equals(UTF8Text.tag)) {
			manufacturerId = new  UTF8Text();
			subTotal += manufacturerId.decode(__is, false);
			subTotal += berTag.decode(__is);
		}

		// decode available optional label
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0))) {
			label = new  UTF8Text();
			subTotal += label.decode(__is, false);
			subTotal += berTag.decode(__is);
		}

		// decode mandatory cardFlags
		if (berTag.equals(SignatureBitString.tag)) {
			cardFlags = new  SignatureBitString();
			subTotal += cardFlags.decode(__is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// cardFlags is the last mandatory element, so the content may legally end here. The same
		// check follows every optional field so that no tag is read past the end of the sequence.
		if (subTotal == contentLength) {
			return totalLength;
		}
		subTotal += berTag.decode(__is);

		// decode available optional seInfo
		if (berTag.equals(SeInfoList.tag)) {
			seInfo = new  SeInfoList();
			subTotal += seInfo.decodeItems(__is, false);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional recordInfo
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1))) {
			recordInfo = new  RecordLengths();
			subTotal += recordInfo.decodeSequence(__is, false);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional supportedAlgorithms
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2))) {
			supportedAlgorithms = new  AlgorithmInfoList();
			subTotal += supportedAlgorithms.decodeItems(__is, false);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional issuerId
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 3))) {
			issuerId = new  UTF8Text();
			subTotal += issuerId.decode(__is, false);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional holderId
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 4))) {
			holderId = new  UTF8Text();
			subTotal += holderId.decode(__is, false);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional lastUpdate
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 5))) {
			// [5] is an explicit wrapper: its own length bytes are read and counted here, and the
			// choice inside is then decoded from the stream that follows.
			subTotal += length.decode(__is);
			lastUpdate = new  TimeChoice();
			subTotal += lastUpdate.decodeChoice(__is, null);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional preferredLanguage
		if (berTag.equals(BerPrintableString.tag)) {
			preferredLanguage = new  BerPrintableString();
			subTotal += preferredLanguage.decode(__is, false);
			if (subTotal == contentLength) {
				return totalLength;
			}
			subTotal += berTag.decode(__is);
		}

		// decode available optional profileIndication
		if (berTag.equals(new  BerTag(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 6))) {
			profileIndication = new  ProfileIndicationList();
			subTotal += profileIndication.decodeItems(__is, false);
			// profileIndication is the last possible field, so no further tag is read, and any
			// content left over falls through to the exception.
			if (subTotal == contentLength) {
				return totalLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: " + contentLength
				+ ", actual sequence length: " + subTotal);
	}
	/**
	 * The output is written in reverse: the last field comes first, and each element's content
	 * comes before its length and tag. The stream must therefore place each write ahead of the
	 * earlier ones for the bytes to read as BER. The count returned by each step feeds the outer
	 * length at the end.
	 */
	@Override
	public final int encode(OutputStream __os) throws IOException {
		int codeLength = 0;
		if (profileIndication != null) {
			codeLength += this.profileIndication.encodeItems(__os, false);
			// 0xA6 is context class, constructed, number 6 (0xA0 | 6), matching the tag decode
			// checks for profileIndication. Primitive context tags use 0x80 | n, as with holderId
			// (0x84).
			__os.write(0xA6);
			codeLength += 1;
		}
		if (preferredLanguage != null) {
			codeLength += this.preferredLanguage.encode(__os, true);
		}
		if (lastUpdate != null) {
			// The explicit [5] wrapper needs the choice's byte count l to write its own length
			// just before its tag.
			int l = lastUpdate.encode(__os);
			codeLength += l;
			codeLength += BerLength.encodeLength(__os, l);
			__os.write(0xA5);
			codeLength += 1;
		}
		if (holderId != null) {
			codeLength += this.holderId.encode(__os, false);
			__os.write(0x84);
			codeLength += 1;
		}
		if (issuerId != null) {
			codeLength += this.issuerId.encode(__os, false);
			__os.write(0x83);
			codeLength += 1;
		}
		if (supportedAlgorithms != null) {
			codeLength += this.supportedAlgorithms.encodeItems(__os, false);
			__os.write(0xA2);
			codeLength += 1;
		}
		if (recordInfo != null) {
			codeLength += this.recordInfo.encodeSequence(__os, false);
			__os.write(0xA1);
			codeLength += 1;
		}
		if (seInfo != null) {
			// seInfo is written with its universal SEQUENCE tag rather than a context tag, which
			// matches how decode recognises it.
			codeLength += this.seInfo.encodeItems(__os, true);
		}
		codeLength += this.cardFlags.encode(__os, true);
		if (label != null) {
			codeLength += this.label.encode(__os, false);
			__os.write(0x80);
			codeLength += 1;
		}
		if (manufacturerId != null) {
			codeLength += this.manufacturerId.encode(__os, true);
		}
		if (serialNumber != null) {
			codeLength += this.serialNumber.encode(__os, true);
		}
		codeLength += this.version.encode(__os, true);

		// At this point codeLength is the content length of the whole sequence; adding the length
		// and tag bytes makes the return value the full encoded size.
		codeLength += BerLength.encodeLength(__os, codeLength);
		codeLength += sequenceTag.encode(__os);
		return codeLength;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * SEQUENCE OF SecurityEnvironmentRef. Its tag is public because CardInfo.decode compares the
	 * tag it reads with it, and its encodeItems writes the tag whatever withTag says.
	 */
	public static final class SeInfoList implements Serializable, BerType {

		public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
				BerTag.CONSTRUCTED,
				16);


		private byte[] raw = null;
		private List<SecurityEnvironmentRef> items = null;

		public SeInfoList() {
			items = new ArrayList<SecurityEnvironmentRef>();
		}

		/**
		 * Reads a length, then whole elements until their byte counts reach it. For example,
		 * length 10 with two 6-byte elements sums to 12 and throws. Length 0 adds no items and
		 * returns only the length bytes, plus the tag bytes when withTag is set. Items are
		 * appended to the existing list, so decoding twice into one instance accumulates them.
		 */
		public final int decodeItems(InputStream __is, boolean withTag) throws IOException {
			int total = 0;
			if (withTag) {
				total += tag.decodeAndCheck(__is);
			}
			BerLength length = new  BerLength();
			total += length.decode(__is);
			int totalContentLength = 0;
			while (totalContentLength < length.val) {
				SecurityEnvironmentRef element = new  SecurityEnvironmentRef();
				totalContentLength += element.decodeSequence(__is, true);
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
			// The list is walked from its end, so once the stream reverses the writes, the items
			// come out in list order.
			for (int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encodeSequence(__os, true);
			}
			codeLength += BerLength.encodeLength(__os, codeLength);
			codeLength += tag.encode(__os);
			return codeLength;
		}

		/**
		 * Each item is printed at depth+1, with a comma and newline between items. An empty list
		 * prints the braces around an indented blank line.
		 */
		public final void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");
			for (int i=0; i<=depth; i++) sb.append("\t");
			if (items == null) {
				sb.append("null");
			} else {
				Iterator<SecurityEnvironmentRef> it = items.iterator();
				if (it.hasNext()) {
					while (true){ it.next().appendTo(sb,depth+1);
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

		/**
		 * Used on its own, this reads the universal SEQUENCE tag first; inside CardInfo the caller
		 * has already consumed that tag.
		 */
		@Override
		public final int decode(InputStream __is) throws IOException {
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

	/**
	 * SEQUENCE OF AlgorithmInfo. Inside CardInfo it is written without its universal tag,
	 * under [2] instead.
	 */
	public static final class AlgorithmInfoList implements Serializable, BerType {

		private static  BerTag tag = new  BerTag(BerTag.UNIVERSAL_CLASS,
				BerTag.CONSTRUCTED,
				16);


		private byte[] raw = null;
		private List<AlgorithmInfo> items = null;

		public AlgorithmInfoList() {
			items = new ArrayList<AlgorithmInfo>();
		}

		public final int decodeItems(InputStream __is, boolean withTag) throws IOException {
			int total = 0;
			if (withTag) {
				total += tag.decodeAndCheck(__is);
			}
			BerLength length = new  BerLength();
			total += length.decode(__is);
			int totalContentLength = 0;
			while (totalContentLength < length.val) {
				AlgorithmInfo element = new  AlgorithmInfo();
				totalContentLength += element.decodeSequence(__is, true);
				items.add(element);
			}
			if (totalContentLength != length.val) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected "+
						length.val+" but has "+totalContentLength);
			}
			total += totalContentLength;
			return total;
		}

		/**
		 * With withTag false, as CardInfo calls it, only the content and length are written, and
		 * the caller adds the [2] tag byte afterwards.
		 */
		public final int encodeItems(OutputStream __os, boolean withTag) throws IOException {
			int codeLength = 0;
			for (int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encodeSequence(__os, true);
			}
			codeLength += BerLength.encodeLength(__os, codeLength);
			if (withTag) {
				codeLength += tag.encode(__os);
			}
			return codeLength;
		}

		public final void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");
			for (int i=0; i<=depth; i++) sb.append("\t");
			if (items == null) {
				sb.append("null");
			} else {
				Iterator<AlgorithmInfo> it = items.iterator();
				if (it.hasNext()) {
					while (true){ it.next().appendTo(sb,depth+1);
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

	/**
	 * SEQUENCE OF ProfileIdentifier choices, carried in CardInfo under context tag [6] with its
	 * universal tag left out.
	 */
	public static final class ProfileIndicationList implements Serializable, BerType {

		private static  BerTag tag = new  BerTag(BerTag.UNIVERSAL_CLASS,
				BerTag.CONSTRUCTED,
				16);


		private byte[] raw = null;
		private List<ProfileIdentifier> items = null;

		public ProfileIndicationList() {
			items = new ArrayList<ProfileIdentifier>();
		}

		public final int decodeItems(InputStream __is, boolean withTag) throws IOException {
			int total = 0;
			if (withTag) {
				total += tag.decodeAndCheck(__is);
			}
			BerLength length = new  BerLength();
			total += length.decode(__is);
			int totalContentLength = 0;
			while (totalContentLength < length.val) {
				ProfileIdentifier element = new  ProfileIdentifier();
				// Each element is decoded as a choice, and the byte count it returns is what
				// advances the loop toward length.val.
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
			for (int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encode(__os);
			}
			codeLength += BerLength.encodeLength(__os, codeLength);
			if (withTag) {
				codeLength += tag.encode(__os);
			}
			return codeLength;
		}

		public final void appendTo(StringBuilder sb, int depth) {
			sb.append("{\n");
			for (int i=0; i<=depth; i++) sb.append("\t");
			if (items == null) {
				sb.append("null");
			} else {
				Iterator<ProfileIdentifier> it = items.iterator();
				if (it.hasNext()) {
					while (true){ it.next().appendValue(sb);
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
