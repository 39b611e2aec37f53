/*
 * Encodes and decodes a BER SEQUENCE OF CertificateChoice values kept in an ordered list. decode
 * checks the SEQUENCE tag, reads the length and decodes elements until their sizes sum to it.
 * encode writes the elements in reverse into a back-to-front stream, then the length and the tag.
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

public final class CertificateList implements Serializable, BerType {

	private static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encoded = null;

	private List<CertificateChoice> items = null;

	public CertificateList() {
		items = new ArrayList<CertificateChoice>();
	}

	private void appendTo(StringBuilder sb, int deep) {

		int i;

		sb.append("{\n");
		// Using i <= deep writes deep + 1 tabs, both before the first element and after each
		// comma.
		for(i = 0; i <= deep; i++) {
			sb.append("\t");
		}

		if(items == null) {
			sb.append("null");
		}
		else {
			Iterator<CertificateChoice> iter = items.iterator();
			while(iter.hasNext()) {
				CertificateChoice o = iter.next();
				o.appendTo(sb, deep + 1);
				if(iter.hasNext()) {
					sb.append(",\n");
					for(i = 0; i <= deep; i++) {
						sb.append("\t");
					}
				}
			}
		}
		sb.append("\n");
		for(i = 0; i < deep; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	/**
	 * Returns the live list, so callers add or remove elements through it before encoding.
	 */
	public List<CertificateChoice> getItems() {
		if(items == null) {
			items = new ArrayList<CertificateChoice>();
		}
		return items;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;

		codeLength += sequenceTag.decodeAndCheck(is);


		BerLength length = new BerLength();
		codeLength += length.decode(is);


		// Elements are added after any already in items. A sum that passes length.val, such as 12
		// against 10, ends the loop and triggers the exception below.
		while(subCodeLength < length.val) {
			CertificateChoice element = new CertificateChoice();
			subCodeLength += element.decodeChoice(is, null);
			items.add(element);
		}
		if(subCodeLength != length.val) {
			throw new IOException(
				"Decoded SequenceOf or SetOf has wrong length. Expected "
				+ length.val
				+ " but has "
				+ subCodeLength
			);
		}

		codeLength += subCodeLength;


		return codeLength;
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		int codeLength = 0;

		// Reverse order keeps list order in the output; the length written next counts only the
		// element bytes summed so far.
		for(int i = items.size() - 1; i >= 0; i--) {
			codeLength += items.get(i).encode(reverseOS);
		}

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += sequenceTag.encode(reverseOS);

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
