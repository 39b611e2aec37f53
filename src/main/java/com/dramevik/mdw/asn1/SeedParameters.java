/*
 * Decodes and encodes a BER SEQUENCE made of a BIT STRING seed followed by an INTEGER counter, and
 * prints them as indented text. decodeSequence reads each element's tag, checks it, and decodes
 * the body untagged, keeping a running byte count that must match the sequence length.
 * encodeSequence writes the same elements in reverse order with their tags, then the length and
 * the optional outer tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerBitString;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class SeedParameters implements Serializable, BerType {
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    private byte[] encoded = null;
    private BerBitString seed = null;
    private BerInteger pGenCounter = null;
    public SeedParameters() {
    }
    /**
     * Returns the bytes consumed, tag and length field included; for example, 1 tag byte, 1 length
     * byte and 9 content bytes give 11. Both elements are mandatory: a wrong first tag, a wrong
     * second tag, or a content sum other than totalLength throws IOException.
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
    
        subCodeLength += berTag.decode(reverseIs);

        if (!berTag.equals(BerBitString.tag)) {
            throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
        }
        seed = new BerBitString();
        subCodeLength += seed.decode(reverseIs, false);

        // The same BerTag instance is reused to hold the second element's tag.
        subCodeLength += berTag.decode(reverseIs);
        if(berTag.equals(BerInteger.tag)){
            pGenCounter = new BerInteger();
            subCodeLength += pGenCounter.decode(reverseIs, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }

        }
        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }
    /**
     * pGenCounter is written before seed, the reverse of decode order; both fields must be set, or
     * the call throws NullPointerException.
     */
    public final int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;
        codeLength += pGenCounter.encode(reverseOS, true);
        codeLength += seed.encode(reverseOS, true);
    
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
    
        // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 16
        if (withTag) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }
    /**
     * Missing fields are printed as placeholders, so toString works on an instance that was never
     * decoded.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        if (seed != null) {
            sb.append("seed: ").append(seed);
        }else {
            sb.append("seed: <empty-required-field>");
        }
        sb.append(",\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        if (pGenCounter != null) {
            sb.append("pGenCounter: ").append(pGenCounter);
        }else {
            sb.append("pGenCounter: <empty-required-field>");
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
        return encodeSequence(reverseOS, true);
    }
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
