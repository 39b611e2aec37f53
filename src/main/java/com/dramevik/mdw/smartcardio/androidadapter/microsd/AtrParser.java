/*
 * Decodes an answer-to-reset, held one byte per char, into up to ten levels of interface bytes,
 * then derives a PPS request from them. parse() reads the format byte at index 1 for the
 * historical-byte count and the first level's presence flags, then walks each level's TA, TB, TC
 * and TD bytes. The first level that carries TA fills both the numeric PPS index and the four-byte
 * PPS command. setPpsDisabled only changes that command if it is called before parse().
 */
package com.dramevik.mdw.smartcardio.androidadapter.microsd;

import com.dramevik.mdw.file.crt.ByteUtils;

public final class AtrParser {
    /**
     * One slot per level; slots past the last level reached stay null, and toString prints them as
     * (null).
     */
    private InterfaceBytes[] interfaceBytes = new InterfaceBytes[10];
    private int historicalBytesCount;
    private int ppsIndex;
    private char[] atr;
    private int atrLength;
    /**
     * Stays all zero when no parsed level has a TA byte, because parse() then never writes it;
     * getPpsCommand hands out this array itself.
     */
    private char[] ppsCommand = new char[4];
    /**
     * When true, parse() writes 0x11 as the second PPS byte instead of 0x10 combined with the
     * level's protocol.
     */
    private boolean ppsDisabled = false;

    public AtrParser(char[] atr) {
        this.atr = atr;
        atrLength = atr.length;
    }

    /**
     * Each of the first len chars keeps only its low eight bits and becomes two uppercase hex
     * digits, so a char 0x3B gives "3B".
     */
    private static String toHex(char[] array, int len) {
        char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[len << 1];
        for (int j = 0; j < len; j++) {
            int v = array[j] & 0xFF;
            hexChars[j << 1] = HEX_ARRAY[v >> 4 & 0x0F];
            hexChars[(j << 1) + 1] = HEX_ARRAY[v & 0x0F];
        }
        return String.valueOf(hexChars);
    }

    public final void setPpsDisabled(boolean ppsDisabled) {
        this.ppsDisabled = ppsDisabled;
    }

    public final byte[] getAtrBytes() {
        return ByteUtils.charsToBytes(atr);
    }

    public final int getPpsIndex() {
        return ppsIndex;
    }

    public final char[] getPpsCommand() {
        return ppsCommand;
    }

    public final void parse() {
        // Indexed by the nibbles of a TA byte: the low nibble selects D, and the high nibble
        // selects both F and the maximum clock; zero entries mark codes these tables give no
        // value.
        long[] dFactorList = {0L, 1L, 2L, 4L, 8L, 16L, 32L, 64L, 12L, 20L, 0L, 0L, 0L, 0L, 0L, 0L};
        long[] fFactorList = {372L, 372L, 558L, 744L, 1116L, 1488L, 1860L, 0L, 0L, 512L, 768L, 1024L, 1536L, 2048L, 0L, 0L};
        long[] clockList = {4000L, 5000L, 6000L, 8000L, 12000L, 16000L, 20000L, 0L, 0L, 5000L, 7500L, 10000L, 15000L, 20000L, 0L, 0L};


        // The low nibble of the format byte counts the historical bytes; for atr[1] = 0x95 that is
        // 5, and bits 4 and 7 being set mark TA and TD as present at level 0.
        historicalBytesCount = (atr[1] & 0xF);

        interfaceBytes[0] = new InterfaceBytes(
                ((atr[1] & 0x10) >> 4),
                ((atr[1] & 0x20) >> 5),
                ((atr[1] & 0x40) >> 6),
                ((atr[1] & 0x80) >> 7));

        // Walk the TA/TB/TC/TD interface bytes level by level
        int atrindex = 2;
        int count = 0;
        do {
            if (interfaceBytes[count].hasTa == 1) {
                // For TA = 0x96, the low nibble 6 gives D = 32, and the high nibble 9 gives F =
                // 512 and a clock of 5000.
                interfaceBytes[count].dFactor = dFactorList[(atr[atrindex] & 0xf)];
                interfaceBytes[count].fFactor = fFactorList[((atr[atrindex] & 0xf0) >> 4)];
                interfaceBytes[count].maxClock = clockList[((atr[atrindex] & 0xf0) >> 4)];
                interfaceBytes[count].ta = atr[atrindex];
                atrindex++;
            }
            // TB and TC are only stepped over; their values are not kept.
            if (interfaceBytes[count].hasTb == 1) {
                atrindex++;
            }
            if (interfaceBytes[count].hasTc == 1) {
                atrindex++;
            }
            // Only a TD byte moves parsing to a new level, and its high nibble supplies that
            // level's presence flags.
            if (interfaceBytes[count].hasTd == 1) {
                interfaceBytes[count].td = atr[atrindex];
                interfaceBytes[count].protocol = (atr[atrindex] & 0xf);
                int next = count + 1;

                // The array holds ten levels, so a TD at level 9 ends the walk instead of writing
                // past the end.
                if (next == 10) {
                    break;
                }
                interfaceBytes[next] = new InterfaceBytes(
                        ((atr[atrindex] & 0x10) >> 4),
                        ((atr[atrindex] & 0x20) >> 5),
                        ((atr[atrindex] & 0x40) >> 6),
                        ((atr[atrindex] & 0x80) >> 7));
                atrindex++;
                count = next;
            }
        } while (!(atrindex >= atrLength - historicalBytesCount - 1 || count > 10));

        // Build the PPS request from the first level that carries a TA byte
        for (int x = 0; x <= count; x++) {
            if (interfaceBytes[x].hasTa == 1) {
                InterfaceBytes tcdcnt = interfaceBytes[x];

                long[] ppsFFactorList = {372L, 558L, 744L, 512L, 768L};
                long[] ppsDFactorList = {1L, 2L, 4L, 8L, 16L, 32L, 64L, 12L, 20L};

                long[] ppsClockList = {3937L, 4500L, 5250L, 6300L, 7875L};
                int[]  clockIndexList = { 1, 101, 201, 301, 401  };
                int fFactorCount = 0;
                int dFactorCount = 0;
                int clockIndex = 1;
                for (int k = 0; k < 5; k++) {
                    // Each F position spans nine D positions, so F = 512 at k = 3 contributes 27;
                    // an F value missing from the list leaves 0.
                    if (tcdcnt.fFactor == ppsFFactorList[k]) {
                        fFactorCount = k * 9;
                        break;
                    }

                }

                for (int k = 0; k < 9; k++) {
                    if (tcdcnt.dFactor == ppsDFactorList[k]) {
                        dFactorCount = k;
                        break;
                    }
                }

                // Scans the thresholds from the highest down and takes the first one the card's
                // maximum clock exceeds; k = 0 is never tested, so the default of 1 covers the
                // lowest clocks. A 5000 clock first exceeds 4500 at k = 1, which gives 101.
                for (int k = 4; k > 0; k--) {
                    if (tcdcnt.maxClock > ppsClockList[k]) {
                        clockIndex = clockIndexList[k];
                        break;
                    }
                }

                // For TA = 0x96: 27 from F = 512, 5 from D = 32 and 101 from the 5000 clock give
                // 133. For TA = 0x11 the result is 0 + 0 + 101 = 101.
                ppsIndex = ((dFactorCount + fFactorCount + clockIndex));

                ppsCommand[0] = 0xff;
                if(ppsDisabled) {
                    ppsCommand[1] = 0x11;
                } else {
                    // 0x10 flags that a third byte follows, and the low nibble carries this
                    // level's TD protocol, which is 0 when the level had no TD.
                    ppsCommand[1] = (char) (0x10 | interfaceBytes[x].protocol);
                }
                ppsCommand[2] = interfaceBytes[x].ta;
                // On a fresh parser slot 3 is still zero, so FF, 11 and 96 give a check byte of
                // 0x78.
                ppsCommand[3] = (char) (ppsCommand[0] ^ ppsCommand[1] ^ ppsCommand[2]
                        ^ ppsCommand[3]);
                break;
            }
        }


    }

    @Override
    public final String toString() {
        String debug = "[";
        debug += "valATR (length=" + atrLength + ") = " + toHex(atr, atrLength) + "\n";
        debug += "nbHistBytes=" + historicalBytesCount + "\n";
        debug += "PPSindex=" + ppsIndex + "\n";
        for (int i = 0; i < 10; i++) {
            if (interfaceBytes[i] != null) {
                debug += "\tTi[" + i + "] " + interfaceBytes[i].toString() + "\n";
            } else {
                debug += "\tTi[" + i + "] (null)\n";
            }
        }
        debug += "PPS command = " + toHex(ppsCommand, 4) + "\n";
        debug += "]";
        return debug;
    }

    /**
     * Each has-flag is 0 or 1. F, D and clock stay 0 unless the level had TA, and protocol stays 0
     * unless it had TD.
     */
    final class InterfaceBytes {
        int hasTa;
        int hasTb;
        int hasTc;
        int hasTd;
        char td;
        char ta;

        long fFactor;
        long dFactor;
        long maxClock;

        int protocol;

        public InterfaceBytes(int hasTa, int hasTb, int hasTc, int hasTd) {
            this.hasTa = hasTa;
            this.hasTb = hasTb;
            this.hasTc = hasTc;
            this.hasTd = hasTd;
        }

        @Override
        public final String toString() {
            String str = "T_INDEX [isTA=" + hasTa + ", isTB=" + hasTb + ", isTC=" + hasTc + ", isTD=" + hasTd +
                    ", TA=0x" + Integer.toHexString(ta) + ", TD=0x" + Integer.toHexString(td) + ", F=" + fFactor + ", D=" + dFactor + ", clkMax=" + maxClock + ", protocol=" + protocol +
                    "]";
            return str;
        }

    }

}
