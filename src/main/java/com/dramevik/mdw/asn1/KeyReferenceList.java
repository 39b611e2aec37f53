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
 * Sequence of.
 */
public final class KeyReferenceList implements Serializable, BerType {

	/**
	 * BER-TLV tag for the sequence of.
	 */
	public static final BerTag sequenceOfTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * The list is never null after construction; the null check in getEntries only guards against
	 * later changes.
	 */
	private List<KeyReference> entries = null;

	public KeyReferenceList() {
		entries = new ArrayList<KeyReference>();
	}

	private byte[] code = null;

	/**
	 * Decode the BER encoded <code>KeyReference</code> entries for the KeyReferenceList type.
	 * @param is The InputStream to decode from.
	 * @param berTagDecoded whether the sequence of tag is read from the stream first.
	 */
	public final int decodeSequenceOf(InputStream is, boolean berTagDecoded) throws IOException {

		int codeLength = 0;
		int totalLength = 0;

		if (berTagDecoded) {
			totalLength += sequenceOfTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		int readLength;
		totalLength += length.decode(is);
		readLength = length.val;

		// Each KeyReference reads its own SEQUENCE tag. A zero length gives an empty list.
		while (codeLength < readLength) {
			KeyReference element_ = new KeyReference();
			codeLength += element_.decodeSequence(is, true);
			entries.add(element_);
		}
		// Fails when the last element overran the declared length.
		if (codeLength != readLength) {
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + readLength + " but has " + codeLength);
		}
		return totalLength + codeLength;
	}

	/**
	 * Encode the list of <code>KeyReference</code>s as a ASN1 BER SequenceOf type.
	 */
	public final int encodeSequenceOf(OutputStream os, boolean withTag) throws IOException {

		int codeLength = 0;

		// Iterates from the last entry to the first because the output is built in reverse, which
		// keeps the list order once the bytes are reversed.
		for (int i = (entries.size() - 1); i >= 0; i--) {
			codeLength += entries.get(i).encodeSequence(os, true);
		}
		codeLength += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
		if (withTag) {
			codeLength += sequenceOfTag.encode(os);
		}
		return codeLength;
	}

	public final List<KeyReference> getEntries() {
		if (entries == null) {
			entries = new ArrayList<KeyReference>();
		}
		return entries;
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
			Iterator<KeyReference> iter = entries.iterator();
			while (iter.hasNext()) {
				KeyReference entr = iter.next();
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

	/**
	 * Decode the BER encoded <code>KeyReference</code> list.
	 */
	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeSequenceOf(is, true);
	}

	/**
	 * Encode the list of <code>KeyReference</code> with BER encoding.
	 */
	@Override
	public final int encode(OutputStream os) throws IOException {
		return encodeSequenceOf(os, true);
	}

	@Override
	public final String toString() {
		StringBuilder bld = new StringBuilder();
		appendTo(bld, 0);
		return bld.toString();
	}
}
