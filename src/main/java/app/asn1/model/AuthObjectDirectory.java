/*
 * Decodes and encodes a BER SEQUENCE OF authentication object choices. decode checks the SEQUENCE
 * tag, then decodes AuthObjectChoice elements until the declared length is used up. encode writes
 * the elements last to first and then their length and tag. toString lists each choice on its own
 * line.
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
 * SEQUENCE OF AuthObjectChoice elements; the list starts empty, never null after construction.
 */
public class AuthObjectDirectory implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * When set, this holds contents and length. encode ignores list and adds the SEQUENCE tag.
	 */
	public byte[] _code = null;

	public List<AuthObjectChoice> list = null;

	public AuthObjectDirectory() {
		list = new ArrayList<AuthObjectChoice>();
	}

	@Override
	public int decode(InputStream is) throws IOException {

		int codeLength = 0;
		int subCodeLength = 0;

		codeLength += sequenceTag.decodeAndCheck(is);

		int lengthVal;
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		lengthVal = length.val;

		// Decodes elements until the consumed bytes reach the declared length; a zero length gives
		// an empty list.
		loop: for (;;) {
			if (subCodeLength >= lengthVal) {
				break loop;
			}

			AuthObjectChoice elem = new AuthObjectChoice();
			// Each element reads its own tag; an unmatched tag throws rather than ending the list.
			subCodeLength += elem.decodeChoice(is, null);
			// Elements are appended in stream order, so list order matches the encoding.
			list.add(elem);
		}

		// An element that runs past the declared length makes the total overshoot and is rejected
		// here.
		if (subCodeLength != lengthVal) {
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthVal
					+ " but has " + subCodeLength);
		}

		// Returns tag, length and contents. For example, two 10-byte elements under a 1-byte tag
		// and a 1-byte length give 22.
		codeLength += subCodeLength;

		return codeLength;

	}

	@Override
	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		// Unlike the other types, encode always adds the sequence tag, whether the content comes
		// from _code or from the list.
		if (_code != null) {
			for (int i = _code.length - 1; i >= 0; i--) {
				os.write(_code[i]);
			}

			codeLength += _code.length;
			codeLength += sequenceTag.encode(os);

			return codeLength;
		}

		int seqOfLength = 0;
		// Elements are written from last to first so that, read forwards, they come out in list
		// order.
		for (int i = list.size() - 1; i >= 0; i--) {
			seqOfLength += list.get(i).encode(os);
		}

		codeLength += seqOfLength;

		// The length covers only the element bytes, not the tag written after it.
		codeLength += BerLength.encodeLength(os, seqOfLength);

		codeLength += sequenceTag.encode(os);

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		// These loops run once, giving every element one tab of indentation.
		for (int i = 0; i < 1; ++i) {
			sb.append("\t");
		}
		// list is null only if it was reassigned after construction.
		if (list == null) {
			sb.append("null");
		}
		else {
			AuthObjectChoice nextChoice;
			Iterator<AuthObjectChoice> it = list.iterator();
			if (it.hasNext()) {
				for (;;) {
					// Elements are separated by a comma, a newline and a tab, and no separator
					// follows the last one.
					nextChoice = it.next();
					nextChoice.appendChoice(sb, 1);
					if (it.hasNext()) {
						sb.append(",\n");
						for (int j = 0; j < 1; ++j) {
							sb.append("\t");
						}
					}
					else {
						break;
					}
				}
			}
		}

		sb.append("\n");
		sb.append("}");
		return sb.toString();
	}
}
