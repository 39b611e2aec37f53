/*
 * Decodes and encodes a BER SEQUENCE OF AuthObjectChoice elements held in a list. Decoding reads
 * the SEQUENCE tag and length, then decodes choices one after another until their summed sizes
 * reach the declared length. Encoding walks the list from last to first so that, written back to
 * front, the elements keep their list order. getElements exposes the live list, for reading it or
 * for filling it before encoding.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class BioTemplateSequence implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    private byte[] code = null;

    private java.util.List<AuthObjectChoice> elements = null;

    public BioTemplateSequence() {

        this.elements = new java.util.ArrayList<AuthObjectChoice>();

    }

    /**
     * Prints each element through its appendString at one deeper indentation, separating elements
     * with a comma, a newline and tabs. An empty list gives braces around a single indented blank
     * line.
     */
    private void appendTo(StringBuilder builder, int indentLevel) {

        builder.append("{\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            builder.append("\t");
        }
        if (elements == null) {
            builder.append("null");
        } else {
            Iterator<AuthObjectChoice> it = this.elements.iterator();
            if (it.hasNext()) {
                AuthObjectChoice obj = it.next();
                while (true) {
                    obj.appendString(builder, indentLevel + 1);
                    if (it.hasNext()) {
                        builder.append(",\n");
                        for (int i = 0; i < indentLevel + 1; i++) {
                            builder.append("\t");
                        }
                        obj = it.next();
                    } else {
                        break;
                    }
                }
            }
        }
        builder.append("\n");
        builder.append("}");

    }

    public final java.util.List<AuthObjectChoice> getElements() {
        if (this.elements == null) {
            this.elements = new java.util.ArrayList<AuthObjectChoice>();
        }
        return this.elements;
    }

    /**
     * Elements are appended to the existing list, so decoding into an instance that already holds
     * elements keeps those elements in front. The loop stops once the summed element sizes reach
     * the declared length. If the last element runs past that length, the mismatch is reported. A
     * declared length of 0 yields no elements.
     */
    @Override
    public final int decode(InputStream is) throws IOException {

        int codeLength = 0;

        codeLength += sequenceTag.decodeAndCheck(is);

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        int totalContentLength = length.val;

        int contentLength = 0;
        while (contentLength < totalContentLength) {
            AuthObjectChoice element = new AuthObjectChoice();
            contentLength += element.decodeChoice(is, null);
            elements.add(element);
        }

        if (contentLength != totalContentLength) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " +
                    totalContentLength + " but has " + contentLength);
        }
        codeLength += contentLength;

        return codeLength;

    }

    @Override
    public final int encode(OutputStream os) throws IOException {

        int codeLength = 0;

        // The last element is written first, and the length then covers every element byte
        // written.
        for (int i = elements.size() - 1; i >= 0; i--) {
            codeLength += elements.get(i).encode(os);
        }

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);

        return codeLength;

    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder, 0);
        return builder.toString();
    }

}
