/*
 * Models a BER SEQUENCE OF PublicKeyChoice under universal constructed tag 16, holding either a
 * decoded element list or a preset byte array. Encoding fills a stream from the end, so it writes
 * the elements first, then the length, then the tag. Decoding reads the tag and the length, then
 * decodes elements until the declared length is used up. The constructor creates an empty list and
 * decode appends to it, so decoding twice into one instance keeps the entries from both runs.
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
 * A SEQUENCE OF PublicKeyChoice, encoded in reverse like the other list types.
 */
public class PublicKeyDirectory implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	public byte[] bytes = null;
	/**
	 * Decoded elements are appended here; encode reads this list only when bytes is null.
	 */
	public List<PublicKeyChoice> elements = null;

	public PublicKeyDirectory() {
		elements = new ArrayList<PublicKeyChoice>();
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {

		// Non-null bytes are taken to hold length plus content. Only the tag is prepended, and the
		// elements list is not consulted.
		if (bytes != null) {
			for (int i = bytes.length - 1; i >= 0; --i) {
				reverseOS.write(bytes[i]);
			}
			return bytes.length + tag.encode(reverseOS);
		}

		int codeLength = 0;
		// Writing from the end backwards leaves element 0 first in the output.
		for (int i = elements.size() - 1; i >= 0; i--) {
			codeLength += elements.get(i).encode(reverseOS);
		}

		// Example: two elements of 5 and 7 bytes give a codeLength of 12, so the one-byte length
		// 0x0C is written before them and 13 plus the tag byte is returned.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += tag.encode(reverseOS);

		return codeLength;
	}

	@Override
	public int decode(InputStream is) throws IOException {

		int codeLength = 0;
		codeLength += tag.decodeAndCheck(is);

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		int lengthVal = length.val;
		int sublength = 0;
		// Each PublicKeyChoice decodes its own tag, hence the null passed in. The loop stops once
		// the consumed size reaches or passes the declared length. If it passes, the mismatch
		// check throws.
		while (sublength < lengthVal) {
			PublicKeyChoice element = new PublicKeyChoice();
			sublength += element.decodeChoice(is, null);
			elements.add(element);
		}
		if (sublength != lengthVal)
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthVal + " but has " + sublength);
		codeLength += sublength;

		return codeLength;
	}

	@Override
	public String toString() {
		// Prints one element per line at indent level 1; an empty list yields braces around a
		// single tab.
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append("\t");
		if (elements == null) {
			sb.append("null");
		} else {
			Iterator<PublicKeyChoice> it = elements.iterator();
			if (it.hasNext()) {
				while (true) {
					it.next().appendTo(sb, 1);
					if (!it.hasNext())
						break;
					sb.append(",\n");
					sb.append("\t");
				}
			}
		}
		sb.append("\n");
		sb.append("}");
		return sb.toString();
	}
}
