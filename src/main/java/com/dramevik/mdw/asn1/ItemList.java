/*
 * Holds a list of PublicKeyType elements and converts it to and from BER as a universal SEQUENCE.
 * Decoding checks the SEQUENCE tag, reads the content length, then decodes choices until that many
 * bytes are consumed. Encoding writes the elements last to first, then the length, then the tag.
 * That order only gives tag, length, contents if the output stream prepends each write. toString
 * renders the list through appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A SEQUENCE OF PublicKeyType that always carries the universal SEQUENCE tag.
 */
public final class ItemList implements Serializable, BerType {
    /**
     * Universal class, constructed, number 16: the SEQUENCE tag that decode checks and encode
     * writes.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    
	private byte[] encoded = null;
	private List<com.dramevik.mdw.asn1.PublicKeyType> items = null;

	/**
	 * The list starts empty so decode can append to it without a null check.
	 */
	public ItemList() {
		items = new ArrayList<com.dramevik.mdw.asn1.PublicKeyType>();
	}

	/**
	 * Puts each element on its own line, indented level + 1 tabs and separated by commas. An empty
	 * list yields an indented blank line between the braces.
	 */
	private void appendTo(java.lang.StringBuilder sb, int level) {
		sb.append("{\n");
		for (int i = 0; i < level + 1; i++) {
			sb.append("\t");
		}
		if (items == null) {
			sb.append("null");
		} else {
			java.util.Iterator<com.dramevik.mdw.asn1.PublicKeyType> it = items.iterator();
			if (it.hasNext()) {
				com.dramevik.mdw.asn1.PublicKeyType t = it.next();
				t.appendTo(sb, level + 1);
				while (it.hasNext()) {
					sb.append(",\n");
					for (int i = 0; i < level + 1; i++) {
						sb.append("\t");
					}
					t = it.next();
					t.appendTo(sb, level + 1);
				}
			}
		}
		sb.append("\n");
		sb.append("}");
	}

	/**
	 * Returns the live list, so items a caller adds here are the ones encode writes.
	 */
	public final java.util.List<com.dramevik.mdw.asn1.PublicKeyType> getItems() {
		if (items == null) {
			items = new ArrayList<com.dramevik.mdw.asn1.PublicKeyType>();
		}
		return items;
	}

	@Override
	public final int decode(InputStream iStream) throws IOException {
		int berValue = 0;
		int berCode = 0;
		int berLengthVal = 0;

		// decodeAndCheck consumes the tag and rejects any tag other than the SEQUENCE tag.
		berCode += sequenceTag.decodeAndCheck(iStream);

		BerLength length = new BerLength();
		berCode += length.decode(iStream);
		berLengthVal = length.val;

		// Each element adds its full encoded size. For example, with a length of 10, elements of 4
		// and 6 bytes end the loop exactly at 10, while an element that runs past the limit leaves
		// berValue above it.
		while (berValue < berLengthVal) {
		    com.dramevik.mdw.asn1.PublicKeyType element = new com.dramevik.mdw.asn1.PublicKeyType();
			berValue += element.decodeChoice(iStream, null);
			// Decoded elements are appended, so items already in the list stay ahead of them.
			items.add(element);
		}

		if (berValue != berLengthVal) {
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + berLengthVal
					+ " but has " + berValue);

		}
		// The result is the tag and length bytes plus the content bytes.
		return berCode + berValue;
	}

	@Override
	public final int encode(OutputStream oStream) throws IOException {
		int codeLength = 0;

		// Walking backwards makes the first item come out first once the stream's prepended writes
		// are read front to back.
		for (int i = items.size() - 1; i >= 0; i--) {
			codeLength += items.get(i).encode(oStream);
		}

		// The length covers only the element bytes counted so far. Its own size is added
		// afterwards.
		codeLength += BerLength.encodeLength(oStream, codeLength);
		codeLength += sequenceTag.encode(oStream);

		return codeLength;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
