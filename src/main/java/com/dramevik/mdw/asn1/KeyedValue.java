/*
 * Decodes and encodes a BER SEQUENCE holding a mandatory PathEntry followed by an optional
 * ParamsOrReferenceChoice. decodeContents reads forward and decides whether the optional element
 * is present by comparing the bytes consumed with the announced end. encodeContents writes both
 * elements back to front for a reversing stream. Getters and setters expose the two fields, and
 * toString renders them through appendTo.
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
 * Type attributes of a DH or DSA private key: SEQUENCE of the path of the key and an optional
 * keyInfo (domain parameters or their reference).
 */
public final class KeyedValue implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private PathEntry value = null;

    private ParamsOrReferenceChoice keyInfo = null;

    public KeyedValue() {
    }

    public final int decodeContents(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();
        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // totalLength is the end position: the header bytes counted so far plus the content
        // length. For example, a 1-byte tag, a 1-byte length and 30 content bytes give 32.
        int totalLength = codeLength + length.val;

        // codeLength keeps counting from the start of the element, so it can be compared with
        // totalLength directly.
        codeLength += berTag.decode(is);
        if (!berTag.equals(PathEntry.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        value = new PathEntry();
        codeLength += value.decodeContents(is, false);
        // If the path already reaches the end, keyInfo is absent and stays null.
        if (codeLength == totalLength) {
            return totalLength;
        }
        codeLength += berTag.decode(is);
        keyInfo = new ParamsOrReferenceChoice();
        // The choice is handed the tag already read and counted above.
        codeLength += keyInfo.decodeChoice(is, berTag);
        if (codeLength != totalLength) {
            // The message reports content bytes consumed, codeLength minus the header. For
            // example, 33 − 32 + 30 gives 31.
            throw new IOException("Unexpected end of sequence, length tag: " + length.val
                    + ", actual sequence length: " + (codeLength - totalLength + length.val));
        }
        // The full element length, header included; codeLength equals it at this point.
        return totalLength;
    }

    public final int encodeContents(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        // keyInfo, last in forward order, is written first so that it follows value once the
        // stream is reversed.
        if (keyInfo != null) {
            codeLength += keyInfo.encode(os);
        }
        // value has to be set. Its own tag is written as part of its encoding.
        codeLength += value.encodeContents(os, true);
        // This length covers value and keyInfo only, not the outer tag.
        codeLength += BerLength.encodeLength(os, codeLength);
        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }
        return codeLength;
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeContents(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeContents(os, true);
    }

    public final PathEntry getValue() {
        return value;
    }

    public final void setValue(PathEntry value) {
        this.value = value;
    }

    public final ParamsOrReferenceChoice getKeyInfo() {
        return keyInfo;
    }

    public final void setKeyInfo(ParamsOrReferenceChoice keyInfo) {
        this.keyInfo = keyInfo;
    }

    /**
     * A null value prints as <empty-required-field>, and keyInfo is printed only when it is set.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{\n");
        indent(sb, indentLevel + 1);
        if (value != null) {
            sb.append("value: ");
            value.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("value: <empty-required-field>");
        }
        if (keyInfo != null) {
            sb.append(",\n");
            indent(sb, indentLevel + 1);
            sb.append("keyInfo: ");
            keyInfo.appendTo(sb, indentLevel + 1);
        }
        sb.append("\n");
        indent(sb, indentLevel);
        sb.append("}");
    }

    private static void indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
