/*
 * Decodes and encodes a BER SEQUENCE made of an algorithm identifier followed by a BIT STRING
 * public key, and renders it as indented text. Both elements are required: decodeSequence throws
 * if either tag is wrong or if the element sizes do not add up to the declared length. The fields
 * are private and are set only by decoding, so an instance is filled by decode and then read
 * through getAlgorithm or toString.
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

public final class PublicKeyInfo implements Serializable, BerType {
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    private byte[] encoded = null;
    private AlgorithmIdentifier algorithm = null;
    private BerBitString publicKey = null;
    public PublicKeyInfo() {
    }
    /**
     * Returns the count of tag (when withTag), length-field and content bytes. Each element's tag
     * is read here and the element is decoded without it, so subCodeLength sums tag and body
     * bytes; that sum must equal totalLength exactly, or IOException is thrown.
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
        if (!berTag.equals(AlgorithmIdentifier.TAG)) {
            throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
        }
        algorithm = new AlgorithmIdentifier();
        // The content decoder is used because the algorithm's tag was consumed just above.
        subCodeLength += algorithm.decodeContent(reverseIs, false);

        subCodeLength += berTag.decode(reverseIs);
        if(berTag.equals(BerBitString.tag)){
            publicKey = new BerBitString();
            subCodeLength += publicKey.decode(reverseIs, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }

        }
        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }
    /**
     * Writes publicKey before algorithm, the reverse of the decode order, then the length over
     * both and then the tag. Both fields must be non-null, or the dereference throws
     * NullPointerException.
     */
    public final int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;
        codeLength += publicKey.encode(reverseOS, true);
        codeLength += algorithm.encodeContent(reverseOS, true);
    
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
    
        if (withTag) {
            // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 16
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }
    /**
     * Null until a decode succeeds.
     */
    public final AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        // A missing required field prints a placeholder instead of failing, so toString also works
        // on an instance that was never decoded.
        if (algorithm != null) {
            sb.append("algorithm: ");
            algorithm.format(sb, indentLevel+1);
        }else {
            sb.append("algorithm: <empty-required-field>");
        }
        sb.append(",\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        if (publicKey != null) {
            sb.append("publicKey: ").append(publicKey);
        }else {
            sb.append("publicKey: <empty-required-field>");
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
