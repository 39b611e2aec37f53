/*
 * Builds and parses command APDUs. The byte constructor decodes the length fields into Nc, Ne and
 * the data offset; every other constructor first encodes its parts with encode and then passes
 * those bytes to it. Getters answer from the private copy and the three decoded values, so equal
 * bytes always mean equal objects.
 */
package com.dramevik.mdw.smartcardio;

import java.util.Arrays;

/**
 * A command APDU (ISO 7816-4): header CLA INS P1 P2, optional data (Nc bytes) and the number of
 * response bytes expected (Ne), in short or extended length form.
 */
public final class CommandAPDU {

    private final byte[] apdu;
    private final int nc;
    private final int ne;
    private final int dataOffset;

    /**
     * n counts the bytes after the header, and their first byte l1 is 0 only in the extended form.
     * For 00 A4 04 00 02 3F 00, n is 3 and l1 is 2, so n == 1 + l1 gives Nc 2, Ne 0 and data at
     * offset 5.
     */
    public CommandAPDU(byte[] apdu) {
        this.apdu = apdu.clone();
        if (apdu.length < 4) {
            throw new IllegalArgumentException("APDU shorter than its header");
        }
        int n = apdu.length - 4;
        int l1 = n > 0 ? apdu[4] & 0xFF : 0;
        if (n == 0) {
            nc = 0; ne = 0; dataOffset = 0;
        } else if (n == 1) {
            // A lone Le of 0 stands for 256 expected bytes.
            nc = 0; ne = l1 == 0 ? 256 : l1; dataOffset = 0;
        } else if (l1 != 0) {
            if (n == 1 + l1) {
                nc = l1; ne = 0;
            } else if (n == 2 + l1) {
                nc = l1;
                int le = apdu[apdu.length - 1] & 0xFF;
                ne = le == 0 ? 256 : le;
            } else {
                throw new IllegalArgumentException("Invalid APDU: length " + n + ", b1 " + l1);
            }
            dataOffset = 5;
        } else {
            // The extended form needs the 0 marker plus two length bytes, so a 0 followed by just
            // one more byte is refused.
            if (n < 3) {
                throw new IllegalArgumentException("Invalid APDU: length " + n + ", b1 " + l1);
            }
            int l2 = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            if (n == 3) {
                // Three bytes 00 xx yy with no data carry an extended Le, and 00 00 00 stands for
                // 65536.
                nc = 0; ne = l2 == 0 ? 65536 : l2; dataOffset = 0;
            } else if (l2 == 0) {
                throw new IllegalArgumentException("Invalid APDU: extended Lc of 0");
            } else if (n == 3 + l2) {
                nc = l2; ne = 0; dataOffset = 7;
            } else if (n == 5 + l2) {
                nc = l2;
                int le = ((apdu[apdu.length - 2] & 0xFF) << 8) | (apdu[apdu.length - 1] & 0xFF);
                ne = le == 0 ? 65536 : le;
                dataOffset = 7;
            } else {
                throw new IllegalArgumentException("Invalid APDU: length " + n + ", b1 " + l1);
            }
        }
    }

    public CommandAPDU(int cla, int ins, int p1, int p2) {
        this(cla, ins, p1, p2, null, 0);
    }

    public CommandAPDU(int cla, int ins, int p1, int p2, int ne) {
        this(cla, ins, p1, p2, null, ne);
    }

    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data) {
        this(cla, ins, p1, p2, data, 0);
    }

    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        this(encode(cla, ins, p1, p2, data == null ? new byte[0] : data, ne));
    }

    private static byte[] encode(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        // Nc must fit a two-byte extended Lc, Ne may reach 65536, and a negative Ne is refused.
        if (data.length > 65535 || ne < 0 || ne > 65536) {
            throw new IllegalArgumentException("Nc or Ne out of range");
        }
        // One oversized value moves both length fields into the extended form, because the decoder
        // tells the forms apart only by the first length byte.
        boolean extended = data.length > 255 || ne > 256;
        int lc = data.length == 0 ? 0 : (extended ? 3 : 1);
        // An extended Le takes its own 0 marker only when no extended Lc comes before it: 3 bytes
        // without data, 2 with data.
        int le = ne == 0 ? 0 : (extended ? (data.length == 0 ? 3 : 2) : 1);
        byte[] b = new byte[4 + lc + data.length + le];
        b[0] = (byte) cla;
        b[1] = (byte) ins;
        b[2] = (byte) p1;
        b[3] = (byte) p2;
        int i = 4;
        if (lc == 1) {
            b[i++] = (byte) data.length;
        } else if (lc == 3) {
            b[i++] = 0;
            b[i++] = (byte) (data.length >> 8);
            b[i++] = (byte) data.length;
        }
        System.arraycopy(data, 0, b, i, data.length);
        i += data.length;
        if (le == 1) {
            // The cast keeps the low byte, so Ne 256 is written as 00, which the decoder reads
            // back as 256.
            b[i] = (byte) ne;
        } else if (le > 1) {
            if (le == 3) {
                b[i++] = 0;
            }
            // Ne 65536 shifts to 256 and truncates to 00, so it goes out as 00 00 and decodes back
            // to 65536.
            b[i++] = (byte) (ne >> 8);
            b[i] = (byte) ne;
        }
        return b;
    }

    /** The ISO 7816-3 case of the command: data (3, 4) or not (1, 2), Le or not, short or extended. */
    public enum CaseType {
        CASE1, CASE2S, CASE3S, CASE4S, CASE2E, CASE3E, CASE4E
    }

    public CaseType getCase() {
        // A five-byte APDU ending in 0 is a short Le of 256, and the length test keeps it out of
        // the extended cases.
        boolean extended = apdu.length > 5 && apdu[4] == 0;
        if (nc == 0) {
            return ne == 0 ? CaseType.CASE1 : (extended ? CaseType.CASE2E : CaseType.CASE2S);
        }
        if (ne == 0) {
            return extended ? CaseType.CASE3E : CaseType.CASE3S;
        }
        return extended ? CaseType.CASE4E : CaseType.CASE4S;
    }

    public int getCLA() {
        return apdu[0] & 0xFF;
    }

    public int getINS() {
        return apdu[1] & 0xFF;
    }

    public int getP1() {
        return apdu[2] & 0xFF;
    }

    public int getP2() {
        return apdu[3] & 0xFF;
    }

    public int getNc() {
        return nc;
    }

    /** The number of response bytes expected, or -1 where the command has no Le (as its callers read it). */
    public int getNe() {
        return ne == 0 ? -1 : ne;
    }

    public byte[] getData() {
        // When nc is 0 the range is empty whatever the offset.
        return Arrays.copyOfRange(apdu, dataOffset, dataOffset + nc);
    }

    public byte[] getBytes() {
        return apdu.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommandAPDU && Arrays.equals(apdu, ((CommandAPDU) o).apdu);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(apdu);
    }

    @Override
    public String toString() {
        return "CommandAPDU: " + apdu.length + " bytes, nc=" + nc + ", ne=" + ne;
    }
}
