/*
 * Maps a BER SEQUENCE of a required KeaPublicKeyValue and an optional ParamsOrReferenceChoice
 * keyInfo onto two fields. decodeBody reads the SEQUENCE header and decodes value, returning once
 * the content is used up. Otherwise it decodes keyInfo and demands that the content end exactly
 * there. encodeBody emits keyInfo, value, length and tag in that order for a stream filled back to
 * front, and appendTo and toString print the fields as indented text.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyedRecord
        implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    /**
     * Required; encodeBody uses it without a null check.
     */
    private KeaPublicKeyValue value = null;

    /**
     * Optional; set by decodeBody only when bytes remain after value.
     */
    private ParamsOrReferenceChoice keyInfo = null;

    public KeyedRecord() {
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
        // Byte offset where the content ends, including the tag and length bytes just read.
        int totalLength = codeLength + sequenceLength;

        codeLength += berTag.decode(is);
        value = new KeaPublicKeyValue();
        // The tag was read just before and is handed to the choice so it can pick the alternative.
        codeLength += value.decodeChoice(is, berTag);

        if (codeLength == totalLength) {
            return totalLength;
        }

        codeLength += berTag.decode(is);
        keyInfo = new ParamsOrReferenceChoice();
        codeLength += keyInfo.decodeChoice(is, berTag);

        // Bytes left after keyInfo, or too many consumed, fail the decode; the message reports
        // codeLength minus the header bytes.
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
     * Writes keyInfo before value and the length after both, because the content size is known
     * only once it is written.
     */
    public int encodeBody(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        if (keyInfo != null) {
            codeLength += keyInfo.encode(os);
        }
        codeLength += value.encode(os);

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * Opens and closes with braces at indentLevel tabs; fields sit at indentLevel + 1, and keyInfo
     * appears only when set.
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

        if (keyInfo != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            sb.append("keyInfo: ");
            keyInfo.appendTo(sb, indentLevel + 1);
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
