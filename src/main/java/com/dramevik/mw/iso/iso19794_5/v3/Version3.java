/*
 * Parses a version-3 facial record: it reads nine header bytes after the first eight of the input,
 * then a single representation that RepresentationHeaderV3 decodes from index 17 onward. The image
 * data and image information reach callers through that one representation header.
 */
package com.dramevik.mw.iso.iso19794_5.v3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Version3 {

    private final int lengthOfRecord;
    private final short numberOfRepresentation;
    private final short temporalSemantics;
    private RepresentationHeaderV3 representationHeader;

    public Version3(byte[] b) {
        // The 9 bytes after the format identifier and the version, from offset 8.
        ByteBuffer _bb = ByteBuffer.wrap(b, 8, 9);
        _bb.order(ByteOrder.BIG_ENDIAN);
        lengthOfRecord = _bb.getInt();
        numberOfRepresentation = _bb.getShort();
        // Skips the certification flag between the representation count and temporal semantics.
        _bb.get();
        temporalSemantics = _bb.getShort();
        // 17 is the 8 skipped bytes plus the 4 + 2 + 1 + 2 header bytes just read.
        representationHeader = new RepresentationHeaderV3(b, 17);
    }

    @Override
    public String toString() {
        StringBuilder _sb = new StringBuilder();
        _sb.append("Version3 [");
        if (representationHeader != null) {
            _sb.append("mRepresentationHeader=").append(representationHeader)
                .append(", ");
        }
        _sb.append("mLengthOfRecord=").append(lengthOfRecord)
            .append(", mNumberOfRepresentation=").append(numberOfRepresentation)
            .append(", TemporalSemantics=").append(temporalSemantics).append(", ")
            .append("]");
        return _sb.toString();
    }

    public byte[] getImageData() {
        return representationHeader.getImageData();
    }

    public RepresentationHeaderV3 getRepresentationHeader() {
        return representationHeader;
    }

    public int getRepresentationNb() {
        // Widened from a signed short, so stored counts above 32767 come out negative.
        return numberOfRepresentation;
    }
}
