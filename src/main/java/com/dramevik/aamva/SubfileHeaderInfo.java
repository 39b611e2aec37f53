/*
 * Holds one header designator in three package-visible fields that setInfo overwrites together;
 * until it runs, the getters return "N/A", 0 and 0.
 */
package com.dramevik.aamva;

/**
 * One subfile designator of the barcode header: its type (DL, ID, or a jurisdiction's Z.), offset
 * and length; filled from native code, "N/A" and 0 marking values not yet set.
 */
public class SubfileHeaderInfo {
    String subfileType = "N/A";
    /**
     * Offset and length both start at 0, so a real zero cannot be told apart from a designator not
     * yet set.
     */
    int offset = 0;
    int length = 0;

    /** Called by the native decoder with the parsed designator. */
    public void setInfo(String _subfileType, int _offset, int _length) {
        this.subfileType = _subfileType;
        this.offset = _offset;
        this.length = _length;
    }

    public String getSubfileType() {
        return subfileType;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
