/*
 * Holds a BER SEQUENCE made of a mandatory key list followed by three optional INTEGER fields
 * under context tags [0], [1] and [2], and converts it to and from bytes. decode reads the outer
 * sequence tag and length, then the key list, then each optional field in tag order, and stops as
 * soon as the consumed byte count reaches the declared length. encode writes the same fields in
 * reverse, last field first and each tag after its contents, so it needs an output stream that
 * places each write in front of the earlier ones.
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

/**
 * Sequence.
 */
public final class KeyListContainer implements Serializable, BerType {

	/**
	 * BER-TLV tag for the sequence.
	 */
	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * Mandatory field; encode dereferences it without a null check, so it must be set before
	 * encoding.
	 */
	private KeyReferenceList keys;
	public final KeyReferenceList getKeys() { return keys; };



	public final void setKeys(KeyReferenceList keys) {
		this.keys = keys;
	}



	private BerInteger index;
	public final BerInteger getIndex() { return index; };



	public final void setIndex(BerInteger index) {
		this.index = index;
	}



	private BerInteger dwFlags;
	public final BerInteger getDwFlags() { return dwFlags; };



	public final void setDwFlags(BerInteger dwFlags) {
		this.dwFlags = dwFlags;
	}



	/**
	 * Optional field under context tag [2]; it has no accessors, so only decode sets it and only
	 * encode and appendTo read it.
	 */
	private BerInteger ecdhKey;

	public KeyListContainer() { }

	private byte[] code = null;

	/**
	 * Decode the BER encoded <code>KeyListContainer</code> as the sequence of the KeyListContainer type.
	 * @param is The InputStream to decode from.
	 */
	@Override
	public final int decode(InputStream is) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int totalLength = 0;
		totalLength += sequenceTag.decodeAndCheck(is);

		BerLength length = new BerLength();
		int readLength;
		totalLength += length.decode(is);
		readLength = length.val;

		// codeLength counts only bytes inside the sequence, tag bytes included, so it can be
		// compared with readLength; totalLength holds the outer tag and length bytes.
		codeLength += berTag.decode(is);

		if (berTag.equals(KeyReferenceList.sequenceOfTag)) {
			keys = new KeyReferenceList();

			codeLength += keys.decodeSequenceOf(is, false);
			// Example: with readLength 13, a 10-byte key list is not the end, so the next tag byte
			// brings codeLength to 11, and a [0] index with one length byte and one value byte
			// brings it to 13, returning at the index check.
			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// A tag that matches none of [0], [1] or [2] skips every optional branch and reaches the
		// length-mismatch exception.
		codeLength += berTag.decode(is);
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
			index = new BerInteger();

			codeLength += index.decode(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
			codeLength += berTag.decode(is);
		}
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 1)) {
			dwFlags = new BerInteger();

			codeLength += dwFlags.decode(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
			codeLength += berTag.decode(is);
		}
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 2)) {
			ecdhKey = new BerInteger();

			codeLength += ecdhKey.decode(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
		}
		throw new IOException("Unexpected end of sequence, length tag: " + readLength + ", actual sequence length: " + codeLength);
	}

	/**
	 * Encode the listContainer with BER encoding.
	 */
	@Override
	public final int encode(OutputStream os) throws IOException {
		int code = 0;

		// 0x82, 0x81 and 0x80 are the one-byte context-class primitive tags 2, 1 and 0 (0x80 plus
		// the number), written after each value because the INTEGER is encoded without its own
		// tag.
		if (this.ecdhKey != null) {
			int codeLength = ecdhKey.encode(os, false);
			code += codeLength;
			os.write(0x82);
			code += 0x01;
		}
		if (this.dwFlags != null) {
			int codeLength = dwFlags.encode(os, false);
			code += codeLength;
			os.write(0x81);
			code += 0x01;
		}
		if (this.index != null) {
			int codeLength = index.encode(os, false);
			code += codeLength;
			os.write(0x80);
			code += 0x01;
		}
		code += keys.encodeSequenceOf(os, true);
		int codeLength = code;
		code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
		code += sequenceTag.encode(os);
		return code;
	}

	@Override
	public final String toString() {
		StringBuilder bld = new StringBuilder();
		appendTo(bld, 0);
		return bld.toString();
	}

	private void appendTo(StringBuilder bld, int level) {
		bld.append("{");
		bld.append("\n");
		for (int i=0; i<=level; i++) {
			bld.append("\t");
		}
		if (this.keys != null) {
			bld.append("listOfKeys: ");
			keys.appendTo(bld, level + 1);
		}
		else {
			bld.append("listOfKeys: <empty-required-field>");
		}
		if (this.index != null) {
			bld.append(",\n");
			for (int i=0; i<=level; i++) {
				bld.append("\t");
			}
			bld.append("index: ").append(this.index);
		}
		if (this.dwFlags != null) {
			bld.append(",\n");
			for (int i=0; i<=level; i++) {
				bld.append("\t");
			}
			bld.append("dwFlags: ").append(this.dwFlags);
		}
		if (this.ecdhKey != null) {
			bld.append(",\n");
			for (int i=0; i<=level; i++) {
				bld.append("\t");
			}
			bld.append("ecdhKey: ").append(this.ecdhKey);
		}
		bld.append("\n");
		for (int i=0; i<level; i++) {
			bld.append("\t");
		}
		bld.append("}");
	}
}
