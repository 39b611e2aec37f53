/*
 * Encodes a tag-0x8B value in one of three shapes: a single low reference byte, a two-byte high
 * reference plus a low byte, or a high reference followed by byte pairs. Which of lowReference,
 * highReference and pairs are null selects the shape. The buffer constructor, getBerValueLength
 * and getBerValue all key on that same choice.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.ArrayList;
import java.util.List;

public class ExpandedSecurityAttributeReference extends DataElement {

    private static Tag TAG = new Tag(0x8b);

    private Integer lowReference;
    private Integer highReference;
    private List<ReferencePair> pairs;

    public ExpandedSecurityAttributeReference(int lowReference) {
        super(TAG);
        this.lowReference = lowReference;
    }

    public ExpandedSecurityAttributeReference(int highReference, int lowReference) {
        super(TAG);
        this.highReference = highReference;
        this.lowReference = lowReference;
    }

    public ExpandedSecurityAttributeReference(int highReference, List<ReferencePair> pairs) {
        super(TAG);
        this.highReference = highReference;
        this.pairs = pairs;
    }

    public ExpandedSecurityAttributeReference(byte[] buffer, int offset, int length) {
        super(TAG);

        // Keeps the start position so the pair loop can stop at start plus length after offset has
        // moved.
        int offsetLarge = offset;

        // Example: length 3 with bytes 12 34 05 gives highReference 0x1234 and lowReference 0x05.
        // Length 6 gives a high reference and two pairs. Odd lengths other than 1 and 3 throw.
        if (length == 1) {
            this.lowReference = buffer[offset] & 0xff;
        } else if (length == 3) {
            this.highReference = ((buffer[offset++] & 0xff) << 8) | (buffer[offset++] & 0xff);
            this.lowReference = buffer[offset] & 0xff;
        } else if ((length & 0x01) != 0) {
            throw new RuntimeException("length");
        } else {
            this.highReference = ((buffer[offset++] & 0xff) << 8) | (buffer[offset++] & 0xff);
            this.pairs = new ArrayList<ReferencePair>();

            while (offset < offsetLarge + length) {
                pairs.add(new ReferencePair(buffer[offset] & 0xff, buffer[offset + 1] & 0xff));
                offset += 2;
            }
        }
    }

    @Override
    public int getBerValue(byte[] buffer, int offset) {
        if (this.highReference != null) {
            buffer[offset++] = (byte) (this.highReference >> 8);
            buffer[offset++] = (byte) (int) (this.highReference);
        }

        if (this.pairs == null) {
            buffer[offset++] = (byte) (int) this.lowReference;
        } else {
            for (ReferencePair pair : pairs) {
                buffer[offset++] = (byte) pair.first;
                buffer[offset++] = (byte) pair.second;
            }
        }

        return offset;
    }

    @Override
    public int getBerValueLength() {
        // Mirrors the null checks in getBerValue: 1 byte for the low reference alone, 3 with a
        // high reference, otherwise 2 plus two per pair.
        if (highReference == null && pairs == null) {
            return 1;
        } else if (highReference != null && pairs == null) {
            return 3;
        } else {
            return 2 + (2 * this.pairs.size());
        }
    }

    /**
     * An inner class holding two reference values. Each value is written as a single byte, so only
     * its low 8 bits are encoded.
     */
    public final class ReferencePair {
        public int first;
        public int second;

        public ReferencePair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
