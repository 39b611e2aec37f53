/*
 * Parses a whole version-1 facial biometric record from a byte array and renders it as a nested
 * text digest. The constructor skips the first 8 bytes and reads the record length and
 * representation count. For each record it then reads, in strict order, the 20-byte facial
 * information, its landmark points, the 12-byte image information and the image bytes, and fills a
 * FacialRecordData with them. Every count taken from the input is checked against the bytes left
 * before an array is sized from it.
 */
package com.dramevik.mw.iso.iso19794_5.v1;

import com.dramevik.mw.iso.iso19794_5.AbstractIndentableDigest;
import com.dramevik.mw.iso.iso19794_5.LandmarkPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Version1 extends AbstractIndentableDigest {

    /**
     * Record length as read from the header; it is only printed and is not used to bound parsing.
     */
    private final int recordLength;
    private final short representationCount;
    private FacialRecordData[] records;

    public Version1(byte[] biometricDataBytes) {
        // Position starts at index 8 and the limit stays at the array end, so remaining() counts
        // the bytes after the skipped prefix.
        ByteBuffer _bb =
                ByteBuffer.wrap(biometricDataBytes, 8, biometricDataBytes.length - 8);
        _bb.order(ByteOrder.BIG_ENDIAN);
        recordLength = _bb.getInt();
        representationCount = _bb.getShort();
        // The stored short is signed; masking gives 0 to 65535, so 0xFFFF means 65535 records
        // rather than -1.
        int recordCount = representationCount & 0xFFFF;
        // Each record needs at least 20 + 12 bytes, so a count that could not fit is rejected
        // before allocating: with 100 bytes left, at most 3 records pass.
        if (recordCount > _bb.remaining() / (20 + 12)) {
            throw new IllegalArgumentException();
        }
        records = new FacialRecordData[recordCount];
        for (int i = 0; i < recordCount; i++) {
            records[i] = new FacialRecordData();
            byte[] facialInformationBytes = new byte[20];
            _bb.get(facialInformationBytes);
            records[i].mFacialInformation =
                    new FacialInformationV1(facialInformationBytes);
            int landmarkCount =
                    records[i].mFacialInformation.numberOfLandmarkPoints() & 0xFFFF;
            // Each landmark takes 8 bytes, so this bounds the allocation by what is left in the
            // buffer.
            if (landmarkCount > _bb.remaining() / 8) {
                throw new IllegalArgumentException();
            }
            records[i].mLandmarkPoints = new LandmarkPoint[landmarkCount];
            byte[] landmarkPointBytes = new byte[8];
            for (int j = 0; j < records[i].mLandmarkPoints.length; j++) {
                _bb.get(landmarkPointBytes);
                records[i].mLandmarkPoints[j] = new LandmarkPoint(landmarkPointBytes);
            }
            byte[] imageInformationByte = new byte[12];
            _bb.get(imageInformationByte);
            records[i].mImageInformation = new ImageInformationV1(imageInformationByte);
            // The image data is what the facial record length leaves after the facial
            // information (20 bytes), the landmarks and the image information (12 bytes).
            long imageDataLength = (long) records[i].mFacialInformation.facialRecordDataLength()
                    - 20 - 8L * landmarkCount - 12;
            // The length is computed in long so that a huge or negative stored length cannot wrap.
            // For example, a length of 1000 with 2 landmarks leaves 1000 - 20 - 16 - 12 = 952
            // image bytes; the result must be neither negative nor more than what remains.
            if (imageDataLength < 0 || imageDataLength > _bb.remaining()) {
                throw new IllegalArgumentException();
            }
            records[i].mImageData = new byte[(int) imageDataLength];
            _bb.get(records[i].mImageData);
        }
    }

    @Override
    public String digest(int indentNumber) {
        StringBuilder _sb = new StringBuilder();
        String _return = generateReturn(indentNumber);
        _sb.append("Version1 [").append(_return);
        _sb.append("Length of Record : ").append(recordLength).append(_return);
        _sb.append("Number of Representation : ").append(representationCount);
        if (records != null) {
            _sb.append(_return).append("Data Records :");
            for (FacialRecordData record : records) {
                _sb.append(_return).append(record.digest(indentNumber + 4));
            }
        }
        _sb.append(" ]");
        return _sb.toString();
    }

    @Override
    public String toString() {
        return digest(4);
    }

    public FacialRecordData[] getRecords() {
        // Returns a shallow copy: the array is new, but the FacialRecordData objects are shared.
        return records.clone();
    }

}
