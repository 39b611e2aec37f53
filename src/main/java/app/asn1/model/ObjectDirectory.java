/*
 * Holds a list of DataChoice elements and converts it to and from a BER SEQUENCE OF with the
 * universal SEQUENCE tag. decode appends each element it reads to elements, so decoding into an
 * object that already holds elements keeps the old ones in front. encode writes the list back to
 * front, or replays bytes when that is set. toString prints every element one tab in.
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
 * A SEQUENCE OF DataChoice in BER, written into a reverse output stream, so bytes go out back to
 * front.
 */
public class ObjectDirectory implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	public byte[] bytes = null;
	/**
	 * Starts as an empty list from the constructor. encode needs it non-null whenever bytes is
	 * null.
	 */
	public List<DataChoice> elements = null;

	public ObjectDirectory() {
		elements = new ArrayList<DataChoice>();
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {

		// When a pre-encoded content is present, it is written as-is and the element list is
		// ignored. Only the tag is prepended here, with no length, so the bytes must already
		// include their own length octets.
		if (bytes != null) {
			for (int i = bytes.length - 1; i >= 0; --i) {
				reverseOS.write(bytes[i]);
			}
			return bytes.length + tag.encode(reverseOS);
		}

		int codeLength = 0;
		// The last element goes first, so that once reversed the elements come out in list order.
		for (int i = elements.size() - 1; i >= 0; i--) {
			codeLength += elements.get(i).encode(reverseOS);
		}

		// Here codeLength is the sum of all element encodings, so the length covers exactly the
		// contents. An empty list gives length 0 and, with a one-byte tag, returns 2.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += tag.encode(reverseOS);

		return codeLength;
	}

	@Override
	public int decode(InputStream is) throws IOException {

		int codeLength = 0;
		// decode always expects the tag in the stream; there is no untagged variant here.
		codeLength += tag.decodeAndCheck(is);

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		int lengthVal = length.val;
		int sublength = 0;
		// Elements are read until their summed sizes reach the declared length. An element that
		// overruns it ends the loop, and the check below rejects the overrun.
		while (sublength < lengthVal) {
			DataChoice element = new DataChoice();
			sublength += element.decodeChoice(is, null);
			elements.add(element);
		}
		if (sublength != lengthVal)
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthVal + " but has " + sublength);
		// The result is the header bytes plus the content. For example, 1 tag byte, 1 length byte
		// and 20 content bytes give 22.
		codeLength += sublength;

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append("\t");
		if (elements == null) {
			sb.append("null");
		} else {
			Iterator<DataChoice> it = elements.iterator();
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
