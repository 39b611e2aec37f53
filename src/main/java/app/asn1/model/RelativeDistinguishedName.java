/*
 * Models a BER SET OF AttributeTypeAndValue under the universal SET tag. decode reads the optional
 * tag and the length, then decodes elements until the content length is consumed. encodeBody
 * writes the items last to first into a stream filled from the end, then the length and the
 * optional tag, so list order survives a round trip. A preset encoded array replaces the items on
 * output, and both directions take a withTag flag so an enclosing type can supply an implicit tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * {@code
 * RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
 * }
 */
public  class RelativeDistinguishedName implements java.io.Serializable, BerType {

	/**
	 * Universal constructed tag 17 is the SET tag.
	 */
	public static final org.openmuc.jasn1.ber.BerTag tag = new org.openmuc.jasn1.ber.BerTag(org.openmuc.jasn1.ber.BerTag.UNIVERSAL_CLASS, org.openmuc.jasn1.ber.BerTag.CONSTRUCTED, 17);

	/**
	 * Length and content bytes only; encodeBody adds the SET tag itself when withTag is true.
	 */
	public byte[] encoded = null;

	/**
	 * Filled in arrival order by decode, which appends, so decoding into a reused instance keeps
	 * the old items.
	 */
	public List<AttributeTypeAndValue> items = null;

	public RelativeDistinguishedName() {
		items = new ArrayList<AttributeTypeAndValue>();
	}

	public int decode(InputStream is) throws IOException {

		return decode(is, true);
	}

	/**
	 * The returned count covers the tag if it was read, the length octets and every element byte.
	 */
	public int decode(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int sublen = 0;

		if (withTag) {
			codeLength += tag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);

		int vlength = length.val;
		// Each element is decoded with its own tag; elements are kept in the order they were
		// received, with no sorting of the set.
		while (sublen < vlength) {
			AttributeTypeAndValue element = new AttributeTypeAndValue();
			// Passing true makes each element read its own tag, so the count it returns includes
			// the tag bytes that the length check relies on.
			sublen += element.decodeContent(is, true);
			items.add(element);
		}
		// Raised when the last element ends past the declared length of the set.
		if (sublen != vlength) {
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + vlength + " but has " + sublen);
		}
		codeLength += sublen;

		return codeLength;
	}

	public int encode(OutputStream os) throws IOException {

		return encodeBody(os, true);
	}

	/**
	 * withTag set to false writes only the length and contents, so a caller can supply an implicit
	 * tag instead.
	 */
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
		// Items are written in reverse, so the list order is kept in the final output but no DER
		// set sorting is done.
		for (int i = items.size() - 1; i >= 0; i--) {
			codeLength += items.get(i).encodeContent(os, true);
		}

		// Example: items of 12 and 15 bytes give a content length of 27 and one length byte, so 29
		// is returned once the tag is added.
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
	 * An empty list prints braces around a line of tabs; a null list prints the word null.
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
            Iterator<AttributeTypeAndValue> it = items.iterator();
            if (it.hasNext()) {
                while (true) {
                    AttributeTypeAndValue e = it.next();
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
