/*
 * Used by EcPrivateKey for the content of its [1] element. Decoding reads value and then decodes
 * keyInfo only if bytes remain within the declared length. Encoding writes keyInfo first because
 * the output stream is filled backwards. Getters and setters let callers build or inspect both
 * fields.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE of a mandatory PathEntry value and an optional keyInfo choice; decoding and
 * encoding both use BER through jasn1.
 */
public final class EcTypeAttributes implements Serializable, BerType {

    /**
     * The SEQUENCE tag, read and written whatever withTag says.
     */
    private static BerTag sequenceTag = new BerTag(0, 32, 16);

    private byte[] encoded = null;

    private PathEntry value = null;
    private OperationsOrReferenceChoice keyInfo = null;

    public EcTypeAttributes() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    /**
     * withTag is not consulted: the SEQUENCE tag is always read and checked, so the stream must
     * start with it. Returns header plus content bytes, for example 1 + 1 + 12 = 14 for 12 content
     * bytes.
     */
    public int decodeBody(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();

        int subCodeLength = 0;

        subCodeLength += sequenceTag.decodeAndCheck(is);
        BerLength length = new BerLength();
        subCodeLength += length.decode(is);

        int totalLength = length.val;
        codeLength += subCodeLength + totalLength;

        subCodeLength = 0;
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(PathEntry.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        value = new PathEntry();
        // If the value element, tag and contents together, fills the declared length, keyInfo
        // stays null and decoding stops. For example, a totalLength of 12 with a 12-byte value
        // element returns at once.
        subCodeLength += value.decodeContents(is, false);
        if (subCodeLength == totalLength) {
            return codeLength;
        }

        subCodeLength += berTag.decode(is);
        // The tag just read is passed to decodeChoice, which picks the alternative from it. The
        // byte totals must then match exactly, or an IOException is thrown.
        keyInfo = new OperationsOrReferenceChoice();
        subCodeLength += keyInfo.decodeChoice(is, berTag);
        if (subCodeLength != totalLength) {
            throw new IOException("Unexpected end of sequence, length tag: " + totalLength
                    + ", actual sequence length: " + subCodeLength);
        }

        return codeLength;
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    /**
     * Writes the SEQUENCE tag regardless of withTag. value must be non-null, while keyInfo is
     * optional.
     */
    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;

        // Written first so that, in the reversed output, keyInfo follows value.
        if (keyInfo != null) {
            codeLength += keyInfo.encode(reverseOS);
        }

        codeLength += value.encodeContents(reverseOS, true);

        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += sequenceTag.encode(reverseOS);

        return codeLength;
    }

    public PathEntry getValue() {
        return value;
    }

    public void setValue(PathEntry value) {
        this.value = value;
    }

    public void setKeyInfo(OperationsOrReferenceChoice keyInfo) {
        this.keyInfo = keyInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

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
            sb.append("value: ");
            sb.append("<empty-required-field>");
        }
        if (keyInfo != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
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

    public OperationsOrReferenceChoice getKeyInfo() {
        return keyInfo;
    }
}
