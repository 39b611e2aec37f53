/*
 * Decodes and encodes a BER SEQUENCE that holds two elements of any type, a start and an end, and
 * prints them. Neither element's tag is checked: each tag is read and passed to BerAny together
 * with the stream. The only structural check is that the two elements together fill the sequence
 * length exactly.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class TimePeriod implements Serializable, BerType {

    /**
     * The SEQUENCE tag; when withTag is false, decodeSequence skips it and encodeSequence leaves
     * it out.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;

    private BerAny start = null;
    private BerAny end = null;

    /**
     * Returns the tag, length-field and content bytes. Exactly two elements are read, so content
     * of any other size, such as three elements, fails the final sum check and throws IOException.
     */
    public final int decodeSequence(InputStream reverseIs, boolean withTag) throws java.io.IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerLength length = new BerLength();
        BerTag berTag = new BerTag();


        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(reverseIs);
        }

        codeLength += length.decode(reverseIs);
        int totalLength = length.val;
        codeLength += totalLength;

        // Any tag is accepted here; it is handed to BerAny rather than compared.
        subCodeLength += berTag.decode(reverseIs);
        start = new BerAny();
        subCodeLength += start.decode(reverseIs, berTag);

        subCodeLength += berTag.decode(reverseIs);
        end = new BerAny();
        subCodeLength += end.decode(reverseIs, berTag);

        if (subCodeLength == totalLength) {
            return codeLength;
        }
        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }
    /**
     * end is written before start, the reverse of decode order, and both must be non-null.
     */
    public final int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;
        codeLength += end.encode(reverseOS);
        codeLength += start.encode(reverseOS);
        
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
        
        if (withTag) {
            // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 16
            codeLength += sequenceTag.encode(reverseOS);
        }
        
        return codeLength;
    }
    /**
     * Missing fields print as placeholders, so toString works before any decode.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        if (start != null) {
            sb.append("start: ").append(start);
        }else {
            sb.append("start: <empty-required-field>");
        }
        sb.append(",\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        if (end != null) {
            sb.append("end: ").append(end);
        }else {
            sb.append("end: <empty-required-field>");
        }
        sb.append("\n");
        for (int j = 0; j < indentLevel; j++) {
            sb.append("\t");
        }
        sb.append("}");
    }
    @Override
    public final int decode(InputStream reverseIs) throws IOException {
        return decodeSequence(reverseIs, true);
    }
    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        return encodeSequence(reverseOS,true);
    }
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
