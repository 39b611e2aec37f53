/*
 * Decodes one fixed 8-byte landmark record into a type byte, a code byte and three signed 16-bit
 * coordinates, read big-endian in that order, and renders them as indented text through digest.
 */
package com.dramevik.mw.iso.iso19794_5;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LandmarkPoint extends AbstractIndentableDigest {
    private byte landmarkType;
    private byte landmarkCode;
    private short xPos;
    private short yPos;
    private short zPos;

    public LandmarkPoint(byte[] data) {
        // Exactly 8 bytes are needed: two single bytes plus three shorts. Any other length throws
        // before a field is set.
        if (data.length != 8) {
            throw new IllegalArgumentException();
        }
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.BIG_ENDIAN);
        this.landmarkType = bb.get();
        this.landmarkCode = bb.get();
        // Each coordinate is a signed short, so the raw bytes 0xFF 0xFF read as -1.
        this.xPos = bb.getShort();
        this.yPos = bb.getShort();
        this.zPos = bb.getShort();
    }

    public byte pointType() {
        return this.landmarkType;
    }

    public byte pointCode() {
        return this.landmarkCode;
    }

    public short xCoordinate() {
        return this.xPos;
    }

    public short yCoordinate() {
        return this.yPos;
    }

    public short zCoordinate() {
        return this.zPos;
    }

    @Override
    public String digest(int level) {
        String __ = generateReturn(level);
        return "LandmarkPoint [" + __ + "Type : " + this.landmarkType + __
                + "Code : " + this.landmarkCode + __
                + "X : " + this.xPos + __
                + "Y : " + this.yPos + __
                + "Z : " + this.zPos + " ]";
    }

    @Override
    public String toString() {
        return this.digest(4);
    }

}
