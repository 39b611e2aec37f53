/*
 * Decodes and encodes a BER SEQUENCE of a PathEntry value followed by an optional
 * ParamsOrReferenceChoice keyInfo, and prints both through appendTo and toString. The class has no
 * accessors, so decodeBody is the only code that sets the fields. encodeBody dereferences value,
 * so it needs a prior successful decode.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyTypeAttributes implements Serializable, BerType {

    /**
     * The SEQUENCE tag, always read and written; withTag is not consulted.
     */
    private static BerTag sequenceTag = new BerTag(0, 32, 16);

    private byte[] encoded = null;

    private PathEntry value = null;
    private ParamsOrReferenceChoice keyInfo = null;

    public KeyTypeAttributes() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    /**
     * The result counts the tag, the length octets and the declared content, for example 1 + 1 + 9
     * = 11 for 9 content bytes.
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
        subCodeLength += value.decodeContents(is, false);
        // When value uses up every declared byte, keyInfo is absent and stays null.
        if (subCodeLength == totalLength) {
            return codeLength;
        }

        // Otherwise the next tag selects the keyInfo alternative inside decodeChoice, and the byte
        // total must then match totalLength exactly.
        subCodeLength += berTag.decode(is);
        keyInfo = new ParamsOrReferenceChoice();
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

    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;

        // Emitted before value because reverseOS prepends, so keyInfo ends up after value in the
        // output.
        if (keyInfo != null) {
            codeLength += keyInfo.encode(reverseOS);
        }

        codeLength += value.encodeContents(reverseOS, true);

        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += sequenceTag.encode(reverseOS);

        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * keyInfo is printed only when present, and a null value shows <empty-required-field>.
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

}
