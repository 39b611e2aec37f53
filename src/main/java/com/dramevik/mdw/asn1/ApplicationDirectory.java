/*
 * Holds a list of ApplicationDescriptor and converts it to and from a BER SEQUENCE OF. decode
 * reads the tag and the length, then decodes descriptors, each with its own tag, until the
 * declared content is used up. encode writes the descriptors from the last to the first, then the
 * length and the tag, for a stream that reverses its output. getItems exposes the list, and
 * toString shows it through appendItems.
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
 * SEQUENCE OF {@link ApplicationDescriptor} elements.
 */
public final class ApplicationDirectory implements Serializable, BerType {

	/**
	 * Universal constructed tag 16, the SEQUENCE tag.
	 */
	private static BerTag sequenceTag = new BerTag(0, 32, 16);

	private byte[] rawData = null;

	/**
	 * The constructor creates the list, so it starts empty. getItems returns this same list, not a
	 * copy, so changes made through it are encoded.
	 */
	private List<ApplicationDescriptor> items = null;

	public ApplicationDirectory() {
		items = new ArrayList<>();
	}

	/**
	 * Each descriptor is given indentLevel + 1 and separated by ",\n" and one tab. With no items
	 * at level 0 the text is "{", newline, tab, newline, "}".
	 */
	private void appendItems(StringBuilder sb, int indentLevel) {

		sb.append("{\n");
		int indentLevel2 = 0;
		{
			for (int i = 0; i <= indentLevel2; i++) {
				sb.append("	");
			}
			if (items == null) {
				sb.append("null");
			} else {
				Iterator<ApplicationDescriptor> it = items.iterator();
				if (it.hasNext()) {
					ApplicationDescriptor berType = it.next();
					while (true) {
						berType.appendIndented(sb, indentLevel + 1);
						if (it.hasNext()) {
							berType = it.next();
							sb.append(",\n");
							for (int i = 0; i <= indentLevel2; i++) {
								sb.append("	");
							}
						} else {
							break;
						}
					}
				}
			}
		}
		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("	");
		}
		sb.append("}");
	}

	public List<ApplicationDescriptor> getItems() {

		if (items == null) {
			items = new ArrayList<>();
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

		int totalLength = length.val;
		// Runs until the content is used up. Example: length 20 with descriptors of 12 and 8 bytes
		// adds two items; length 0 adds none.
		while (subCodeLength < totalLength) {
			ApplicationDescriptor element = new ApplicationDescriptor();
			subCodeLength += element.decodeSequence(is, true);
			// Elements are appended to the existing list, so decoding twice into one instance
			// accumulates items.
			items.add(element);
		}
		// A descriptor that runs past the declared length leaves subCodeLength above totalLength
		// and fails here.
		if (subCodeLength != totalLength) {
			throw new IOException(
					"Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + subCodeLength);
		}
		// The result is tag plus length octets plus content.
		codeLength += subCodeLength;
		return codeLength;
	}

	@Override
	public int encode(OutputStream os) throws IOException {

		int codeLength = 0;
		// Writing from the end means the first item comes first once the output is reversed.
		for (int i = items.size() - 1; i >= 0; i--) {

			codeLength += items.get(i).encodeSequence(os, true);
		}

		// The length covers only the descriptors' bytes and is written before the tag.
		codeLength += BerLength.encodeLength(os, codeLength);

		codeLength += sequenceTag.encode(os);

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendItems(sb, 0);
		return sb.toString();
	}
}
