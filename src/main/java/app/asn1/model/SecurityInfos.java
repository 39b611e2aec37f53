/*
 * Models a SET OF ProtocolData and converts it to and from BER. decode checks the SET tag, reads
 * the length and decodes elements until that length is consumed. encode writes the elements last
 * to first into a stream filled from the end, then the length and the tag, unless encodedBytes
 * already supplies the length and contents. The elements list starts empty and decode appends to
 * it.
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
 * A SET OF ProtocolData (universal tag 17) that always carries its own tag on decode and on
 * encode.
 */
public class SecurityInfos implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

	/**
	 * Holds the length octets and contents but not the tag; encode writes them in place of the
	 * elements.
	 */
	public byte[] encodedBytes = null;

	public List<ProtocolData> elements;

	public SecurityInfos() {
		super();

		elements = new ArrayList<ProtocolData>();
	}

	public int decode(InputStream is) throws IOException {
		int total = 0;

		total += tag.decodeAndCheck(is);

		BerLength lengthOfSequence = new BerLength();
		total += lengthOfSequence.decode(is);
		int numDecodedBytes = 0;
		int sequenceLength = lengthOfSequence.val;
		while (numDecodedBytes < sequenceLength) {
			ProtocolData element = new ProtocolData();
			// Each element reads its own tag; the count it returns has to include those bytes for
			// the length check to hold.
			numDecodedBytes += element.decode(is, true);
			elements.add(element);
		}
		// Example: a declared length of 30 with elements of 18 and 14 bytes leaves the loop at 32
		// and throws.
		if (numDecodedBytes != sequenceLength) {
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + sequenceLength + " but has " + numDecodedBytes);
		}
		total += numDecodedBytes;

		return total;
	}

	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		// The cached bytes are treated as contents only, so the SET tag is still written after
		// them.
		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			codeLength += encodedBytes.length;
			codeLength += tag.encode(os);

			return codeLength;
		}

		int codeLengthOfContent = 0;

		// Elements are written in reverse because the whole encoding is built back to front.
		for (int i = elements.size() - 1; i >= 0; i--) {
			// encodeFields with true has each element write its own tag, matching the decode(is,
			// true) call above.
			codeLengthOfContent += elements.get(i).encodeFields(os, true);
		}

		codeLengthOfContent += BerLength.encodeLength(os, codeLengthOfContent);
		// codeLengthOfContent now counts the length octets as well as the elements.
		codeLength += codeLengthOfContent;

		codeLength += tag.encode(os);

		return codeLength;
	}

	/**
	 * The indentation is fixed at one level because this class has no level-aware append method.
	 */
	public String toString() {
		// A null list prints null, and an empty one prints just braces around a tab.
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");

		for(int i = 0; i < 1; i++) {
			sb.append("\t");
		}
		if (this.elements == null) {
			sb.append("null");
		}
		else {
		Iterator<ProtocolData> it = this.elements.iterator();
		if (it.hasNext()) {
			for (;;) {
				ProtocolData el = it.next();
				el.appendTo(sb, 1);
				if (!it.hasNext()) {
					break;
				}
				sb.append(",\n");
				for(int i = 0; i < 1; i++) {
					sb.append("\t");
				}
			}
		}
		}
		sb.append("\n");
		sb.append("}");

		return sb.toString();
	}
}
