/*
 * Holds a BER SEQUENCE of five optional fields (an object identifier, two paths, an
 * application-tagged octet string and a SET OF entries) and converts it to and from bytes.
 * decodeSequence reads the fields in that fixed order, each only if its tag appears where
 * expected, and returns as soon as the consumed byte count reaches the declared length.
 * encodeSequence writes present fields from last to first, each after its contents, for an output
 * stream that prepends writes. The nested SecurityInfoList decodes and encodes the set elements
 * the same way.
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
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Sequence.
 */
public final class SecurityInfoEntry implements Serializable, BerType {

	/**
	 * BER-TLV tag for the sequence.
	 */
	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private BerObjectIdentifier providerId;

	private PathEntry odfPath;

	private PathEntry ciaInfoPath;

	private BerOctetString aid;
	public final BerOctetString getAid() { return aid; };

	private SecurityInfoList securityFileOrObject;

	public final void appendTo(StringBuilder bld, int level) {
		bld.append("{");
		// commaNeeded becomes true once any field is printed, so ",\n" separates each later field
		// from the one before.
		boolean commaNeeded = false;
		if (this.providerId != null) {
			bld.append("\n");
			for (int i = 0; i < level + 1; i++) {
				bld.append("\t");
			}
			commaNeeded = true;
			bld.append("providerId: ").append(this.providerId);
		}
		if (this.odfPath != null) {
			if (commaNeeded) {
				bld.append(",\n");
			}
			else {
				commaNeeded = true;
			}
			for (int i = 0; i < level + 1; i++) {
				bld.append("\t");
			}
			bld.append("odfPath: ");
			odfPath.appendTo(bld, level + 1);
		}
		if (this.ciaInfoPath != null) {
			if (commaNeeded) {
				bld.append(",\n");
			}
			else {
				commaNeeded = true;
			}
			for (int i = 0; i < level + 1; i++) {
				bld.append("\t");
			}
			bld.append("ciaInfoPath: ");
			ciaInfoPath.appendTo(bld, level + 1);
		}
		if (this.aid != null) {
			if (commaNeeded) {
				bld.append(",\n");
			}
			else {
				commaNeeded = true;
			}
			for (int i = 0; i < level + 1; i++) {
				bld.append("\t");
			}
			bld.append("aid: ").append(this.aid);
		}
		if (this.securityFileOrObject != null) {
			if (commaNeeded) {
				bld.append(",\n");
			}
			else {
				commaNeeded = true;
			}
			for (int i = 0; i < level + 1; i++) {
				bld.append("\t");
			}
			bld.append("securityFileOrObject: ");
			securityFileOrObject.appendTo(bld, level + 1);
		}
		bld.append("\n");
		for (int i=0; i<level; i++) {
			bld.append("\t");
		}
		bld.append("}");
	}

	private byte[] code = null;


	// Sequence of/start methods for general SEQUENCE OF/SET OF types:

	public static final class SecurityInfoList implements Serializable, BerType {
		private byte[] code = null;
		/**
		 * Decoded elements are appended to this list without clearing it, so decoding twice into
		 * one instance keeps the earlier entries.
		 */
		private List<FileOrObjectEntry> entries = null;
		public SecurityInfoList() {
			entries = new ArrayList<FileOrObjectEntry>();
		}
		/**
		 * BER-TLV tag for the set of.
		 */
		public static final BerTag sequenceOfTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

		/**
		 * Decode the BER encoded <code>FileOrObjectEntry</code> elements of the SecurityInfoEntry.SecurityInfoList type.
		 * @param is The InputStream to decode from.
		 * @param berTagDecoded whether the set of tag is read from the stream first.
		 */
		public final int decodeEntries(InputStream is, boolean berTagDecoded) throws IOException {

			int codeLength = 0;
			int totalLength = 0;

			if (berTagDecoded) {
				totalLength += sequenceOfTag.decodeAndCheck(is);
			}

			BerLength length = new BerLength();
			int readLength;
			totalLength += length.decode(is);
			readLength = length.val;

			// Elements are decoded until the byte count reaches the declared length; an element
			// that runs past the end leaves codeLength above readLength and fails the check below.
			// A declared length of 0 adds no entries.
			while (codeLength < readLength) {
				FileOrObjectEntry element_ = new FileOrObjectEntry();
				codeLength += element_.decodeSequence(is, true);
				entries.add(element_);
			}
			if (codeLength != readLength) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + readLength + " but has " + codeLength);
			}
			return totalLength + codeLength;
		}
		/**
		 * Encode the list of <code>FileOrObjectEntry</code>s as a ASN1 BER SetOf type.
		 */
		public final int encodeEntries(OutputStream os, boolean withTag) throws IOException {

			int codeLength = 0;

			// Walking from the last entry back keeps entry order in the final bytes when each
			// write is prepended; the SET OF tag is written whether or not withTag is set.
			for (int i = (entries.size() - 1); i >= 0; i--) {
				codeLength += entries.get(i).encodeSequence(os, true);
			}
			codeLength += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			codeLength += sequenceOfTag.encode(os);
			return codeLength;
		}
		public final void appendTo(StringBuilder bld, int level) {
			bld.append("{\n");
			for (int i=0; i<=level; i++) {
				bld.append("\t");
			}
			if (entries == null) {
				bld.append("null");
			}
			else {
				Iterator<FileOrObjectEntry> iter = entries.iterator();
				while (iter.hasNext()) {
					FileOrObjectEntry entr = iter.next();
					entr.appendTo(bld, level + 1);
					if (iter.hasNext()) {
						bld.append(",\n");
						for (int i=0; i<=level; i++) {
							bld.append("\t");
						}
					}
				}
			}
			bld.append("\n");
			for (int i=0; i<level; i++) {
				bld.append("\t");
			}
			bld.append("}");
		}
		@Override
		public final String toString() {
			StringBuilder bld = new StringBuilder();
			appendTo(bld, 0);
			return bld.toString();
		}
		/**
		 * Decode the BER encoded <code>FileOrObjectEntry</code> list.
		 */
		@Override
		public final int decode(InputStream is) throws IOException {
			return decodeEntries(is, true);
		}
		/**
		 * Encode the list of <code>FileOrObjectEntry</code> with BER encoding.
		 */
		@Override
		public final int encode(OutputStream os) throws IOException {
			return encodeEntries(os, true);
		}
	}

	/**
	 * Decode the BER encoded <code>SecurityInfoEntry</code> as the sequence of the SecurityInfoEntry type.
	 * @param is The InputStream to decode from.
	 * @param berTagDecoded whether the sequence tag is read from the stream first.
	 */
	public final int decodeSequence(InputStream is, boolean berTagDecoded) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int totalLength = 0;

		if (berTagDecoded) {
			totalLength += sequenceTag.decodeAndCheck(is);
		}
		BerLength length = new BerLength();
		int readLength;
		totalLength += length.decode(is);
		readLength = length.val;

		// An empty sequence sets no field and returns only the outer tag and length bytes.
		if (readLength == 0) {
			return totalLength;
		}
		// Each branch below reads the next tag only after its own field. Example: readLength 9
		// with a 5-byte OID (tag, length, 3 content) then a 4-byte aid: after the OID codeLength
		// is 5, the next tag byte makes 6, and the aid's length and 2 content bytes make 9,
		// returning there.
		codeLength += berTag.decode(is);
		if (berTag.equals(BerObjectIdentifier.tag)) {
			providerId = new BerObjectIdentifier();

			codeLength += providerId.decode(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
			codeLength += berTag.decode(is);
		}
		if (berTag.equals(PathEntry.tag)) {
			odfPath = new PathEntry();

			codeLength += odfPath.decodeSequence(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
			codeLength += berTag.decode(is);
		}
		// ciaInfoPath carries context tag [0] constructed in place of the PathEntry tag, and its
		// content is decoded without a tag, like odfPath after its tag check.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			ciaInfoPath = new PathEntry();

			codeLength += ciaInfoPath.decodeSequence(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
			codeLength += berTag.decode(is);
		}
		// aid carries application-class primitive tag 15, which encodes as the single byte 0x4F
		// (0x40 plus 15).
		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15)) {
			aid = new BerOctetString();

			codeLength += aid.decode(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
			codeLength += berTag.decode(is);
		}

		// The set is the last possible field, so after it the byte count must match exactly or
		// decoding fails.
		if (berTag.equals(SecurityInfoList.sequenceOfTag)) {
			securityFileOrObject = new SecurityInfoList();

			codeLength += securityFileOrObject.decodeEntries(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
		}
		throw new IOException("Unexpected end of sequence, length tag: " + readLength + ", actual sequence length: " + codeLength);
	}

	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public final int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	/**
	 * Encode the secInfoEntry with BER encoding.
	 */
	public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int code = 0;

		// Written first so that it ends up last; encodeEntries adds its own SET OF tag.
		if (this.securityFileOrObject != null) {
			code += securityFileOrObject.encodeEntries(os, true);
		}
		if (this.aid != null) {
			code += aid.encode(os, false);
			os.write(0x4F);
			code += 0x01;
		}
		if (this.ciaInfoPath != null) {
			// Encoded without its own tag, then given the [0] constructed tag byte 0xA0, matching
			// the check in decodeSequence.
			code += ciaInfoPath.encodeSequence(os, false);
			os.write(0xA0);
			code += 0x01;
		}
		if (this.odfPath != null) {
			code += odfPath.encodeSequence(os, true);
		}
		if (this.providerId != null) {
			code += providerId.encode(os, true);
		}
		int codeLength = code;
		code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
		// Unlike the nested set, this encoder honors withTag, and decodeSequence honors
		// berTagDecoded, so a caller that drops the tag must do so on both sides.
		if (withTag) {
			code += sequenceTag.encode(os);
		}
		return code;
	}

	@Override
	public final String toString() {
		StringBuilder bld = new StringBuilder();
		appendTo(bld, 0);
		return bld.toString();
	}
}
