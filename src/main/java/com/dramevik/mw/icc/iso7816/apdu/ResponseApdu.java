/*
 * Represents a card response as optional data followed by two status bytes. This base class has no
 * data. Subclasses override getNr and getResponseData(byte[], int), and the array-building methods
 * use those overrides to size and fill their buffers.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class ResponseApdu {
    public int sw;

    public static final byte[] emptyResponse = new byte[0];

    public ResponseApdu(int sw) {
        // Only the low 16 bits are kept, so getSw1 and getSw2 always fall in 0x00..0xFF. For
        // example, 0x19000 is stored as 0x9000.
        this.sw = sw & 0xFFFF;
    }

    public int getBytes(byte[] dst, int start) {
        start = getResponseData(dst, start);
        // SW1 and then SW2 follow the data directly; for example, 0x6A82 appends 6A 82. The
        // returned index points just past SW2.
        dst[start++] = (byte) (sw >> 8);
        dst[start++] = (byte) sw;
        return start;
    }
    
    public byte[] getBytes() {
        byte[] bytes = new byte[getNr() + 2];
        getBytes(bytes, 0);
        return bytes;
    }

    public int getNr() {
        return 0;
    }
    
    public int getResponseData(byte[] dst, int start) {
        return start;
    }

    public byte[] getResponseData() {
        byte[] result = new byte[getNr()];
        getResponseData(result, 0);
        return result;
    }

    public int getSw() {
        return sw;
    }

    public int getSw1() {
        return (sw >> 8) & 0xFF;
    }

    public int getSw2() {
        return sw & 0xFF;
    }
}
