/*
 * Represents a BER CHOICE between a PathEntry and a [0]-tagged list of PublicKeyChoice values,
 * with ObjectKeyList as the nested SEQUENCE OF type for that list. decodeChoice reads one tag and
 * hands the rest of the stream to PathEntry or to ObjectKeyList.decodeElements. decodeElements
 * then reads a length and decodes PublicKeyChoice items until that length is used up. Encoding
 * writes bytes last to first: list elements from the end, then their length, then the tag.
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

public class PathOrObjectKey implements Serializable, BerType {

	public byte[] encodedBytes = null;

	public PathEntry path = null;
	public ObjectKeyList objectPbKey = null;

	public PathOrObjectKey() {
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		BerTag tlvBerTag = new BerTag();
		int total = 0;
		int subTotal = 0;

		subTotal = tlvBerTag.decode(is);
		total += subTotal;

        // A match on PathEntry.sequenceTag selects path; its tag is already consumed, so
        // decodeValue is called with explicit false.
        if (tlvBerTag.equals(PathEntry.sequenceTag)) {
            path = new PathEntry();
            subTotal = path.decodeValue(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            objectPbKey = new ObjectKeyList();
            subTotal = objectPbKey.decodeElements(is, false);
            total += subTotal;

            return total;
        }

		throw new IOException("Error decoding CHOICE: Tag " + tlvBerTag + " matched to no item.");
	}
	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			return encodedBytes.length;
		}

		// If both fields are set, objectPbKey is encoded, while appendValue prints path. The [0]
		// byte follows the list's content and length and adds one byte.
		if (objectPbKey != null) {
			codeLength += objectPbKey.encodeElements(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 0);

			codeLength += 1;

			return codeLength;
		}

		if (path != null) {
			codeLength += path.encodeValue(os, true);

			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}


	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendValue(sb, 0);
		return sb.toString();
	}

	public void appendValue(StringBuilder sb, int level) {

		if (path != null) {
			sb.append("path: ");
			path.appendFields(sb, level + 1);
			return;
		}

		if (objectPbKey != null) {
			sb.append("objectPbKey: ");
			objectPbKey.appendElements(sb, level + 1);
			return;
		}

		sb.append("<none>");
	}


	/**
	 * elements starts as an empty list and decoding appends to it, so decoding twice into one
	 * instance keeps the earlier items.
	 */
	public static class ObjectKeyList implements Serializable, BerType {

		public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		public byte[] encodedBytes = null;

		public List<PublicKeyChoice> elements;

		public ObjectKeyList() {
			super();

			elements = new ArrayList<PublicKeyChoice>();
		}

		public int decodeElements(InputStream is, boolean explicit) throws IOException {
			int total = 0;

			if (explicit) {
				total += tag.decodeAndCheck(is);
			}

			BerLength lengthOfSequence = new BerLength();
			total += lengthOfSequence.decode(is);
			int numDecodedBytes = 0;
			int sequenceLength = lengthOfSequence.val;
			// Progress is measured by the bytes each decodeChoice reports. With a length of 0 the
			// list stays empty. If elements report 4 then 7 bytes against a length of 10, the loop
			// stops at 11 and the check below throws.
			while (numDecodedBytes < sequenceLength) {
				PublicKeyChoice element = new PublicKeyChoice();
				numDecodedBytes += element.decodeChoice(is, null);
				elements.add(element);
			}
			if (numDecodedBytes != sequenceLength) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + sequenceLength + " but has " + numDecodedBytes);
			}
			total += numDecodedBytes;

			return total;
	}

	public int encodeElements(OutputStream os, boolean explicit) throws IOException {
			int codeLength = 0;

			if (encodedBytes != null) {
				for (int i = encodedBytes.length - 1; i >= 0; i--) {
					os.write(encodedBytes[i]);
				}
				if (explicit) {
					int codeLengthOfContent = encodedBytes.length;
					codeLength += codeLengthOfContent;
					codeLength += tag.encode(os);
				}
				else {
					codeLength = encodedBytes.length;
				}

				return codeLength;
			}

			int codeLengthOfContent = 0;

			// Elements are encoded from last to first so that, with output written backwards, they
			// appear in list order; the length is then written over their total.
			for (int i = elements.size() - 1; i >= 0; i--) {
				codeLengthOfContent += elements.get(i).encode(os);
			}

			codeLengthOfContent += BerLength.encodeLength(os, codeLengthOfContent);
			codeLength += codeLengthOfContent;

			if (explicit) {
				codeLength += tag.encode(os);
			}

			return codeLength;
		}

		public int decode(InputStream is) throws IOException {
			return decodeElements(is, true);
		}

		public int encode(OutputStream os) throws IOException {
			return encodeElements(os, true);
		}

	public String toString() {
			StringBuilder sb = new StringBuilder();
			appendElements(sb, 0);
			return sb.toString();
		}


	/**
	 * Elements are separated by a comma and newline, each indented level+1 tabs. An empty list
	 * yields the braces around one indented blank line, and a null list prints null.
	 */
	public void appendElements(StringBuilder sb, int level) {
			sb.append("{\n");

			for(int i = 0; i < level+1; i++) {
				sb.append("\t");
			}
			if (this.elements == null) {
				sb.append("null");
			}
			else {
			Iterator<PublicKeyChoice> it = this.elements.iterator();
			if (it.hasNext()) {
				for (;;) {
					PublicKeyChoice el = it.next();
					el.appendTo(sb, level+1);
					if (!it.hasNext()) {
						break;
					}
					sb.append(",\n");
					for(int i = 0; i < level+1; i++) {
						sb.append("\t");
					}
				}
			}
			}
			sb.append("\n");
			for(int i = 0; i < level; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

	}
}
