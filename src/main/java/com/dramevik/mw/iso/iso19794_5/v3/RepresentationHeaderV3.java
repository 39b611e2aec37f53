/*
 * Parses one version-3 representation starting at a given offset. It reads a fixed header, a
 * counted list of quality blocks, a 17-byte facial information block, its landmark points and an
 * 11-byte image information block, then takes the image bytes up to the representation length. All
 * reads go through one buffer whose position is an absolute index into the input array. The
 * position after the image information is therefore where image data starts, and subtracting
 * offset from it gives the header's size. Counts taken from the input are checked against the
 * remaining bytes before arrays are sized.
 */
package com.dramevik.mw.iso.iso19794_5.v3;

import com.dramevik.mw.iso.iso19794_5.LandmarkPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class RepresentationHeaderV3 {
    /**
     * Length of the whole representation from its first byte, header included.
     */
    private int representationLength;
    private byte[] dateTime;
    private byte captureDeviceTechnologyIdentifier;
    private short captureDeviceVendorIdentifier;
    private short captureDeviceTypeIdentifier;
    private int numberOfQualityBlocks;
    private QualityBlock qualityBlocks[];
    private FacialInformationV3 facialInformation;
    private LandmarkPoint[] landmarkPoints;
    private ImageInformationV3 imageInformation;
    /**
     * Absolute index in the input array where image data begins, not a size relative to offset.
     */
    private int headerSize;
    private byte[] imageData;

    public RepresentationHeaderV3(byte[] biometricDataBytes, int offset) {
        ByteBuffer _bb =
                ByteBuffer.wrap(biometricDataBytes, offset, biometricDataBytes.length - offset);
        _bb.order(ByteOrder.BIG_ENDIAN);
        representationLength = _bb.getInt();
        dateTime = new byte[9];
        _bb.get(dateTime);
        captureDeviceTechnologyIdentifier = _bb.get();
        captureDeviceVendorIdentifier = _bb.getShort();
        captureDeviceTypeIdentifier = _bb.getShort();
        // Unsigned, 0 to 255; each block takes 5 bytes, so with 40 bytes left at most 8 blocks
        // pass the check.
        numberOfQualityBlocks = _bb.get() & 0xFF;
        if (numberOfQualityBlocks > _bb.remaining() / 5) {
            throw new IllegalArgumentException();
        }
        qualityBlocks = new QualityBlock[numberOfQualityBlocks];
        byte[] qualityBlockByte = new byte[5];
        for (int i = 0; i < numberOfQualityBlocks; i++) {
            _bb.get(qualityBlockByte);
            qualityBlocks[i] = new QualityBlock(qualityBlockByte);
        }
        byte[] facialInformationByte = new byte[17];
        _bb.get(facialInformationByte);
        facialInformation = new FacialInformationV3(facialInformationByte);
        // Masked to 0 to 65535, then bounded by 8 bytes per landmark.
        int landmarkCount = facialInformation.numberOfLandmarkPoints() & 0xFFFF;
        if (landmarkCount > _bb.remaining() / 8) {
            throw new IllegalArgumentException();
        }
        landmarkPoints = new LandmarkPoint[landmarkCount];
        byte[] landmarkPointBytes = new byte[8];
        for (int i = 0; i < landmarkPoints.length; i++) {
            _bb.get(landmarkPointBytes);
            landmarkPoints[i] = new LandmarkPoint(landmarkPointBytes);
        }
        byte[] imageInformationByte = new byte[11];
        _bb.get(imageInformationByte);
        imageInformation = new ImageInformationV3(imageInformationByte);
        // Taken right after the image information read, before any image bytes are consumed.
        headerSize = _bb.position();
        // The image data runs to the end of the representation, which must lie within the input.
        if (representationLength < headerSize - offset
                || representationLength > biometricDataBytes.length - offset) {
            throw new IllegalArgumentException();
        }
        // Example: with offset 17, no quality blocks and no landmarks, the header is 4 + 9 + 1 + 2
        // + 2 + 1 + 17 + 11 = 47 bytes and headerSize is 64. A representation length of 1047 then
        // copies indexes 64 up to 1064, which is 1000 image bytes.
        imageData = Arrays.copyOfRange(biometricDataBytes, headerSize, offset + representationLength);
    }

    @Override
    public String toString() {
        StringBuilder _sb = new StringBuilder();
        _sb.append("RepresentationHeader [");
        _sb.append("mRepresentationLength=").append(representationLength).append(", ");
        if (dateTime != null) {
            _sb.append("mDateTime=").append(Arrays.toString(dateTime)).append(", ");
        }
        _sb.append("mCaptureDeviceTechnologyIdentifier=")
            .append(captureDeviceTechnologyIdentifier)
            .append(", mCaptureDeviceVendorIdentifier=")
            .append(captureDeviceVendorIdentifier)
            .append(", mCaptureDeviceTypeIdentifier=")
            .append(captureDeviceTypeIdentifier).append(", ")
            .append("mNumberOfQualityBlocks=").append(numberOfQualityBlocks)
            .append(", ");
        if (qualityBlocks != null) {
            _sb.append("mQualityBlocks=").append(Arrays.toString(qualityBlocks))
                .append(", ");
        }
        if (facialInformation != null) {
            _sb.append("mFacialInformations=").append(facialInformation).append(", ");
        }
        if (landmarkPoints != null) {
            _sb.append("mLandMarkPoints=").append(Arrays.toString(landmarkPoints))
                .append(", ");
        }
        if (imageInformation != null) {
            _sb.append("mImageInformation=").append(imageInformation).append(", ");
        }
        _sb.append("headerSize=").append(headerSize).append("]");
        return _sb.toString();
    }

    public ImageInformationV3 getImageInformation() {
        return imageInformation;
    }

    public byte[] getImageData() {
        // Returns the stored array itself, so changes a caller makes are visible through this
        // object.
        return imageData;
    }

}
