/*
 * Encodes and decodes a BER SEQUENCE with an AccessControlObject, a PrivateKeyDescription, an
 * optional KeyAttributes under context tag [0], and a KeyedRecord under context tag [1]. Decoding
 * checks each tag in turn and requires the parts to fill the declared length exactly. Encoding
 * writes the parts in reverse, each followed by its length and wrapper tag, which suits a stream
 * that prepends bytes. It has the same layout as KeyObjectInfo, but the last part is a KeyedRecord
 * and encodeContents honours withTag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ObjectInfo implements Serializable, BerType
{

    /**
     * Universal constructed tag 16 (SEQUENCE).
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private AccessControlObject commonObjectAttributes = null;
    private PrivateKeyDescription classAttributes = null;
    private KeyAttributes subClassAttributes = null; // optional
    private KeyedRecord typeAttributes = null;

    /**
     * Passing isExplicit as false pairs with encodeContents(out, false): neither side handles the
     * outer SEQUENCE tag.
     */
    public final int decodeContents(InputStream iStream, boolean isExplicit) throws IOException
    {

        int codeLength = 0;
        // A single tag object is reused across elements. After the optional [0] part it already
        // holds the next tag for the [1] test.
        BerTag berTag = new BerTag();

        if (isExplicit) {
            codeLength += sequenceTag.decodeAndCheck(iStream);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(iStream);
        int sequenceLength = length.val;
        // The outer length is captured before the wrapper lengths below overwrite the shared
        // BerLength.
        int totalLength = codeLength + sequenceLength;

        int sequenceCodeLength = 0;
        sequenceCodeLength += berTag.decode(iStream);
        // The first element is mandatory. Its tag is consumed here, so decodeSequence gets false.
        if (berTag.equals(AccessControlObject.tag)) {
            commonObjectAttributes = new AccessControlObject();
            sequenceCodeLength += commonObjectAttributes.decodeSequence(iStream, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        sequenceCodeLength += berTag.decode(iStream);
        if (berTag.equals(PrivateKeyDescription.tag)) {
            classAttributes = new PrivateKeyDescription();
            sequenceCodeLength += classAttributes.decodeSequence(iStream, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        sequenceCodeLength += berTag.decode(iStream);
        // The [0] wrapper's length is read and then a fully tagged KeyAttributes. The next tag is
        // fetched so the [1] check can follow.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            sequenceCodeLength += length.decode(iStream);
            subClassAttributes = new KeyAttributes();
            sequenceCodeLength += subClassAttributes.decodeSequence(iStream, true);
            sequenceCodeLength += berTag.decode(iStream);
        }

        // If no [1] tag follows, or the byte count disagrees with the declared length, the method
        // throws below.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            sequenceCodeLength += length.decode(iStream);
            typeAttributes = new KeyedRecord();
            sequenceCodeLength += typeAttributes.decodeBody(iStream, true);
            // The return value counts the outer header too, taken from totalLength, while the
            // check itself compares content bytes only.
            if (sequenceCodeLength == sequenceLength) {
                return totalLength;
            }
        }

        throw new IOException(
                "Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: "
                        + sequenceCodeLength);
    }

    /**
     * Writes the elements in reverse order, then the length and, if withTag is set, the SEQUENCE tag.
     */
    public final int encodeContents(OutputStream oStream, boolean withTag) throws IOException
    {
        // typeAttributes, classAttributes and commonObjectAttributes must be set, or encoding
        // throws NullPointerException.
        int codeLength = 0;

        // The KeyedRecord body comes out first with its own tag. Its byte count then becomes the
        // [1] wrapper length.
        codeLength += typeAttributes.encodeBody(oStream, true);
        codeLength += BerLength.encodeLength(oStream, codeLength);
        // 0xA0 | 1 = 0xA1, the context-specific constructed tag [1].
        oStream.write(0xA0 | 1);
        codeLength += 1;

        // The [0] wrapper is written only when present. Its length is subClassLength alone, not
        // the running total.
        if (subClassAttributes != null) {
            int subClassLength = subClassAttributes.encodeSequence(oStream, true);
            codeLength += subClassLength;
            codeLength += BerLength.encodeLength(oStream, subClassLength);
            // 0xA0 is the context-specific constructed tag [0].
            oStream.write(0xA0 | 0);
            codeLength += 1;
        }

        codeLength += classAttributes.encodeSequence(oStream, true);
        codeLength += commonObjectAttributes.encodeSequence(oStream, true);
        // The running total now spans every element and becomes the outer length.
        codeLength += BerLength.encodeLength(oStream, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(oStream);
        }

        return codeLength;
    }

    /**
     * Mandatory fields that are null print a placeholder, and a null subClassAttributes is
     * omitted.
     */
    public final void appendTo(StringBuilder sb, int level)
    {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (commonObjectAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonObjectAttributes.appendTo(sb, level + 1);
        } else {
            sb.append("commonObjectAttributes: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, level + 1);
        } else {
            sb.append("classAttributes: <empty-required-field>");
        }
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < level + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            subClassAttributes.appendIndented(sb, level + 1);
        }
        sb.append(",\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, level + 1);
        } else {
            sb.append("typeAttributes: <empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream iStream) throws IOException
    {
        // The stream must start with the SEQUENCE tag.
        return decodeContents(iStream, true);
    }

    @Override
    public final int encode(OutputStream oStream) throws IOException
    {
        return encodeContents(oStream, true);
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
