/*
 * Models a CHOICE between a path entry and a [0]-tagged list of DataObjectChoice items, with the
 * nested DcoList handling that list. decodeChoice reads the tag from the stream and picks the
 * alternative it identifies. For the [0] case, DcoList decodes only length and contents, since the
 * context tag replaces its SEQUENCE tag. encode writes the list body and then the 0xA0 byte, which
 * the back-to-front stream places in front. appendTo and DcoList.appendTo build indented text.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * {@code
 * PathOrDco ::= CHOICE {
 * 	path PathEntry,
 * 	objectDCO [0] SEQUENCE OF DataObjectChoice
 * }
 * }
 */
public  class PathOrDco implements java.io.Serializable, BerType {

	/**
	 * For a choice, the cached bytes are written unchanged with no tag added, so they must include
	 * the chosen element's own tag.
	 */
	public byte[] encoded = null;

	public PathEntry path = null;
	public DcoList objectDCO = null;

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int subCodeLength = 0;

		// the passed tag is ignored; the choice tag is always read from the stream
		berTag = new org.openmuc.jasn1.ber.BerTag();
		subCodeLength += berTag.decode(is);

		if (berTag.equals(PathEntry.sequenceTag)) {
			path = new PathEntry();
			subCodeLength += path.decodeValue(is, false);
			return subCodeLength;
		}

		// Context-specific class, constructed, number 0 is the single byte 0xA0, the same value
		// encode writes.
		if (berTag.equals(org.openmuc.jasn1.ber.BerTag.CONTEXT_CLASS, org.openmuc.jasn1.ber.BerTag.CONSTRUCTED, 0)) {
			objectDCO = new DcoList();
			subCodeLength += objectDCO.decode(is, false);
			return subCodeLength;
		}

		throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
	}

	public int encode(OutputStream os) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}

		int codeLength = 0;

		// objectDCO is checked before path, so if both are set the list is encoded, although
		// appendTo prints path first.
		if (objectDCO != null) {

			// false suppresses DcoList's own SEQUENCE tag. The 0xA0 byte written next stands in
			// for it and adds one to the count.
			codeLength += objectDCO.encodeBody(os, false);
			os.write(0xA0);
			codeLength += 1;

			return codeLength;
		}

		if (path != null) {

			codeLength += path.encodeValue(os, true);

			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

	}

	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    appendTo(sb, 0);
	    return sb.toString();
	}

    /**
     * Only one alternative is printed, with the nested value indented one level deeper.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        if (path != null) {
            sb.append("path: ");
            path.appendFields(sb, (indentLevel + 1));
        }
        else if (objectDCO != null) {
            sb.append("objectDCO: ");
            objectDCO.appendTo(sb, (indentLevel + 1));
        }
        else {
            sb.append("<none>");
        }
    }

	/**
	 * Holds the SEQUENCE OF DataObjectChoice used by objectDCO. withTag controls whether its
	 * universal SEQUENCE tag is read or written, and PathOrDco turns it off.
	 */
	public static  class DcoList implements java.io.Serializable, BerType {

		public static final org.openmuc.jasn1.ber.BerTag tag = new org.openmuc.jasn1.ber.BerTag(org.openmuc.jasn1.ber.BerTag.UNIVERSAL_CLASS, org.openmuc.jasn1.ber.BerTag.CONSTRUCTED, 16);

		/**
		 * Holds length and contents only; encodeBody adds the tag itself when withTag is true.
		 */
		public byte[] encoded = null;

		public List<DataObjectChoice> items = null;

		public DcoList() {
			items = new ArrayList<DataObjectChoice>();
		}

		public int decode(InputStream is) throws IOException {

			return decode(is, true);
		}

		public int decode(InputStream is, boolean withTag) throws IOException {
			int codeLength = 0;
			int sublen = 0;

			if (withTag) {
				codeLength += tag.decodeAndCheck(is);
			}

			BerLength length = new BerLength();
			codeLength += length.decode(is);

			int vlength = length.val;
			// Each element reads its own tag. Overshooting vlength fails the following check, and
			// a zero length gives an empty list.
			while (sublen < vlength) {
				DataObjectChoice element = new DataObjectChoice();
				sublen += element.decodeChoice(is, null);
				items.add(element);
			}
			if (sublen != vlength) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + vlength + " but has " + sublen);
			}
			codeLength += sublen;

			return codeLength;
		}

		public int encode(OutputStream os) throws IOException {

			return encodeBody(os, true);
		}

		public int encodeBody(OutputStream os, boolean withTag) throws IOException {

			if (encoded != null) {
				for (int i = encoded.length - 1; i >= 0; i--) {
					os.write(encoded[i]);
				}
				if (withTag) {
					return tag.encode(os) + encoded.length;
				}
				return encoded.length;
			}

			int codeLength = 0;
			// Reverse order makes the back-to-front stream yield the list in its original order.
			for (int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encode(os);
			}

			codeLength += BerLength.encodeLength(os, codeLength);

			if (withTag) {
				codeLength += tag.encode(os);
			}

			return codeLength;
		}

		public String toString() {
		    StringBuilder sb = new StringBuilder();
		    appendTo(sb, 0);
		    return sb.toString();
		}

        /**
         * Elements are separated by a comma and newline at one level deeper, and the closing brace
         * returns to indentLevel.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            for (int i = 0; i < (indentLevel + 1); i++) {
                sb.append("\t");
            }

            if (items == null) {
                sb.append("null");
            }
            else {
                Iterator<DataObjectChoice> it = items.iterator();
                if (it.hasNext()) {
                    while (true) {
                        DataObjectChoice e = it.next();
                        e.appendTo(sb, (indentLevel + 1));

                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int i = 0; i < (indentLevel + 1); i++) {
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
            for (int i = 0; i < indentLevel; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

	}

}
