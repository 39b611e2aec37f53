/*
 * Decodes one 5-byte quality block, a score followed by two big-endian shorts for the algorithm
 * vendor and identifier, and renders it as text.
 */
package com.dramevik.mw.iso.iso19794_5.v3;

import com.dramevik.mw.iso.iso19794_5.AbstractIndentableDigest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QualityBlock extends AbstractIndentableDigest {
    private int qualityScore;
    private short qualityAlgorithmVendor;
    private short qualityAlgorithmIdentifier;

    public QualityBlock(byte[] qualityBlockByte) {
        // Any other length leaves all three fields at zero without an error.
        if (qualityBlockByte.length == 5) {
            // Read as a signed byte, so scores above 127 come out negative.
            qualityScore = qualityBlockByte[0];
            ByteBuffer _bb = ByteBuffer.wrap(qualityBlockByte, 1, 4);
            _bb.order(ByteOrder.BIG_ENDIAN);
            // absolute indexes count from the start of the array, not from the wrap offset
            qualityAlgorithmVendor = _bb.getShort(1);
            // Reads array bytes 3 and 4, the last two of the block.
            qualityAlgorithmIdentifier = _bb.getShort(3);
        }
    }

    public int qualityScore() {
        return qualityScore;
    }

    public short qualityAlgorithmVendor() {
        return qualityAlgorithmVendor;
    }

    public short qualityAlgorithmIdentifier() {
        return qualityAlgorithmIdentifier;
    }

    @Override
    public String digest(int indentNumber) {
        String _return = generateReturn(indentNumber);
        return "QualityBlock [" + _return + "Quality Score : " + qualityScore + _return
                + "Quality Algorithm Vendor : " + qualityAlgorithmVendor + _return
                + "QualityAlgorithmIdentifier : " + qualityAlgorithmIdentifier + " ]";
    }

    @Override
    public String toString() {
        // Default indent of four; RepresentationHeaderV3 reaches this through Arrays.toString.
        return digest(4);
    }
}
