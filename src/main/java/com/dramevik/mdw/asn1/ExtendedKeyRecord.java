/*
 * Maps a BER SEQUENCE of a required DataChoice value and an optional OperationsOrReferenceChoice
 * keyInfo onto two fields. decodeBody reads the SEQUENCE header and decodes value, returning early
 * if the content ends there. Otherwise it decodes keyInfo and requires the content to end exactly
 * after it. encodeBody writes keyInfo, value, length and tag in that order, so the bytes come out
 * in order only on a stream filled back to front. Getters and setters expose both fields, and
 * appendTo and toString render them as indented text.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ExtendedKeyRecord
        implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    /**
     * Required; encodeBody calls value.encode without a null check.
     */
    private DataChoice value = null;

    /**
     * Optional; decodeBody assigns it only when bytes remain after value.
     */
    private OperationsOrReferenceChoice keyInfo = null;

    public ExtendedKeyRecord() {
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
        // End of the content, counted from the first tag byte; a one-byte tag and length of 5 give
        // 7.
        int totalLength = codeLength + sequenceLength;

        codeLength += berTag.decode(is);
        value = new DataChoice();
        // The tag read on the line above is passed in, not read again.
        codeLength += value.decodeWithTag(is, berTag);

        if (codeLength == totalLength) {
            return totalLength;
        }

        codeLength += berTag.decode(is);
        keyInfo = new OperationsOrReferenceChoice();
        codeLength += keyInfo.decodeChoice(is, berTag);

        // Any bytes left over or overrun after keyInfo fail the decode. The message shows content
        // bytes consumed: with sequenceLength 5, totalLength 7 and codeLength 9 it prints 7.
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
     * Content is written last field first, then its byte count as the length, then the SEQUENCE
     * tag. Returns all bytes written.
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

    /** The same as getValue. */
    public final DataChoice getKeyValue() {
        return getValue();
    }

    public DataChoice getValue() {
        return value;
    }

    public void setValue(DataChoice value) {
        this.value = value;
    }

    public void setKeyInfo(OperationsOrReferenceChoice keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");

        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            // value is rendered with appendAsString, whereas keyInfo uses appendTo.
            value.appendAsString(sb, indentLevel + 1);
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

    public OperationsOrReferenceChoice getKeyInfo() {
        return keyInfo;
    }

}
