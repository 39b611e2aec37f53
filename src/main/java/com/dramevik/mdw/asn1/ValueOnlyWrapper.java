/*
 * Maps a BER SEQUENCE containing a single DirectOrIndirectChoice onto the value field. decodeBody
 * checks the SEQUENCE tag, reads the length and decodes the choice from the next tag. It then
 * requires the consumed byte count to match the declared length exactly. encodeBody emits the
 * choice, its length and the tag in that order, for a stream filled back to front. appendTo and
 * toString print the field as indented text.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ValueOnlyWrapper
        implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    /**
     * Required; set by decodeBody and used by encodeBody without a null check.
     */
    private DirectOrIndirectChoice value = null;

    public ValueOnlyWrapper() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    public int decodeBody(InputStream is, boolean berDecodeLength)
            throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;

        codeLength += sequenceTag.decodeAndCheck(is);
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceLength = length.val;
        // Offset just past the content, header bytes included.
        int totalLength = codeLength + sequenceLength;

        codeLength += berTag.decode(is);
        value = new DirectOrIndirectChoice();
        // decodeChoice gets the tag read on the line above instead of reading its own.
        codeLength += value.decodeChoice(is, berTag);

        // The single choice must end exactly at totalLength; the message reports codeLength minus
        // the header bytes.
        if (codeLength != totalLength) {
            throw new IOException("Unexpected end of sequence, length tag: "
                    + sequenceLength + ", actual sequence length: " + (codeLength - totalLength + sequenceLength));
        }
        return totalLength;
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeBody(os, true);
    }

    /**
     * Writes content before length and tag, since the length equals the bytes the choice just
     * wrote.
     */
    public int encodeBody(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        codeLength += value.encode(os);

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * The value line is indented by indentLevel + 1 tabs and the closing brace by indentLevel
     * tabs.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");

        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            value.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("value: <empty-required-field>");
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
