/*
 * Decodes and encodes a universal SEQUENCE OF DataObjectChoice items, keeping the decoded items in
 * an ordered list. decode checks the SEQUENCE tag, reads the length, then decodes choices one
 * after another until their byte counts reach that length. encode writes the elements from last to
 * first, then the length and tag, so the output stream must prepend each write for the items to
 * come out in list order.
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

public final class DataObjectList implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] code = null;

    private List<DataObjectChoice> elements = null;

    public DataObjectList() {
        elements = new ArrayList<DataObjectChoice>();
    }

    /**
     * Prints one element per line, each indented one tab deeper than indentLevel and separated by
     * commas; an empty list prints only the braces with a blank line between them.
     */
    private void appendTo(StringBuilder sb, int indentLevel) {

        sb.append("{\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        List<DataObjectChoice> theList = elements;
        if (theList == null) {
            sb.append("null");
        } else {
            Iterator<DataObjectChoice> it = theList.iterator();
            if (it.hasNext()) {
                DataObjectChoice elem = it.next();
                while (true) {

                    elem.appendTo(sb, indentLevel + 1);

                    if (!it.hasNext()) {
                        break;
                    }
                    sb.append(",\n");
                    for (int i = 0; i < indentLevel + 1; i++) {
                        sb.append("\t");
                    }
                    elem = it.next();
                }
            }
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    public List<DataObjectChoice> getElements() {
        if (elements == null) {
            elements = new ArrayList<DataObjectChoice>();
        }
        return elements;
    }

    @Override
    public int decode(InputStream is) throws IOException {

        int total = 0;
        int sequenceLength = 0;

        total += sequenceTag.decodeAndCheck(is);

        BerLength seqOrSetOfLength = new BerLength();
        total += seqOrSetOfLength.decode(is);

        int vBytes = seqOrSetOfLength.val;

        // Elements are appended to the existing list, which is not cleared, so decoding twice into
        // one instance keeps the earlier items; a declared length of 0 yields no elements.
        while (sequenceLength < vBytes) {
            DataObjectChoice elemCode = new DataObjectChoice();
            sequenceLength += elemCode.decodeChoice(is, null);
            elements.add(elemCode);
        }

        // Catches an element that runs past the end: with a declared length of 10 and elements of
        // 6 and 5 bytes, the loop stops at 11 and this throws.
        if (sequenceLength != vBytes) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + vBytes + " but has "
                    + sequenceLength);
        }

        total += sequenceLength;
        return total;
    }

    @Override
    public int encode(OutputStream os) throws IOException {

        int codeLength = 0;
        int internalCodeLength;

        // The length written after the loop covers only the element bytes summed here, before the
        // length and tag bytes are added to the result.
        for (int i = elements.size() - 1; i >= 0; i--) {
            internalCodeLength = elements.get(i).encode(os);
            codeLength += internalCodeLength;
        }

        // internal code
        codeLength += BerLength.encodeLength(os, codeLength);

        // sequence tag resp. tag of sequence
        codeLength += sequenceTag.encode(os);

        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
