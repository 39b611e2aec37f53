/*
 * Decodes and encodes a BER SEQUENCE made of two mandatory ByteString coefficients and an optional
 * bit-string seed, and prints it as indented text. decodeValue reads the outer tag when asked,
 * then the length, then each element's tag followed by its value. It counts the content bytes it
 * consumes to find where the sequence ends. encodeValue writes into a stream filled from the back,
 * so the elements go out last-first and the length and tag follow the content. decode and encode
 * always expect or write the outer tag. ECParameters nests this type and prints it through
 * appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerBitString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class Curve implements Serializable, BerType {

    /**
     * Universal class, constructed, number 16, which is the SEQUENCE tag. ECParameters compares
     * against it before calling decodeValue with berCoded false.
     */
    public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private ByteString coefficientA = null;
    private ByteString coefficientB = null;
    private BerBitString seed = null;

    public final int decodeValue(InputStream is, boolean berCoded) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag passedTag = new BerTag();

        if (berCoded) {
            // The outer tag is read only when berCoded is true; callers that have already consumed
            // it pass false.
            codeLength += tag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // codeLength now holds the full encoded size. With a one-byte tag, a one-byte length and
        // 20 content bytes it returns 22. subCodeLength counts only the content, including each
        // element's own tag bytes.
        codeLength += length.val;
        subCodeLength += passedTag.decode(is);

        // The element's tag is read first, and its value is then decoded with false. A wrong tag
        // for either coefficient aborts with an IOException.
        if (passedTag.equals(ByteString.tag)) {
            coefficientA = new ByteString();
            subCodeLength += coefficientA.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(ByteString.tag)) {
            coefficientB = new ByteString();
            subCodeLength += coefficientB.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // If the content is used up after b, the seed is absent and stays null.
        if (subCodeLength == length.val) {
            return codeLength;
        }
        subCodeLength += passedTag.decode(is);

        // A tag that is not a bit string, or a seed that leaves content unread, falls through to
        // the exception below.
        if (passedTag.equals(BerBitString.tag)) {
            seed = new BerBitString();
            subCodeLength += seed.decode(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        // Whatever is written first ends up last in the back-filled stream, so the optional seed
        // goes before b and a.
        if (seed != null) {
            codeLength += seed.encode(reverseOS, true);
        }

        // Both coefficients must be non-null here; a null one throws NullPointerException.
        codeLength += coefficientB.encode(reverseOS, true);
        codeLength += coefficientA.encode(reverseOS, true);

        // The length covers exactly the content bytes written so far. Writing it after the content
        // puts it in front of the content in the final byte order.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += tag.encode(reverseOS);

        return codeLength;
    }

    /**
     * Prints one field per line, indented by nestingLevel + 1 tabs. A missing mandatory field
     * shows as <empty-required-field>, and a missing seed is left out. At level 0 the output is
     * "{\n\ta: …,\n\tb: …\n}".
     */
    public final void appendTo(StringBuilder sb, int nestingLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (coefficientA != null) {
            sb.append("a: ").append(coefficientA);
        }
        else {
            sb.append("a: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (coefficientB != null) {
            sb.append("b: ").append(coefficientB);
        }
        else {
            sb.append("b: <empty-required-field>");
        }
        if (seed != null) {
            sb.append(",\n");
            for (int i = 0; i < nestingLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("seed: ").append(seed);
        }
        sb.append("\n");
        for (int i = 0; i < nestingLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        return encodeValue(reverseOS, true);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
