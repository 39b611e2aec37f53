/*
 * Stand-in for the holder's identity card that the card SDK reads over NFC (IsoDep): a plain
 * in-memory card with one application, an access code (its CAN, or its MRZ), a PIN with three
 * tries, and one file with the holder's data, readable once the access code or the PIN is verified.
 * It answers ISO 7816-4 commands: SELECT (by AID, by file id), VERIFY (P2 82: access code, P2 81:
 * PIN) and READ BINARY.
 */
package com.mivero.cardsdkandroid.standin;

import android.nfc.TagLostException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class StandInCard {
    /** the card application's AID */
    public static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x07, 0x77, 0x01};
    /** the file with the holder's data */
    public static final int HOLDER_FILE = 0x0101;
    private static final int PIN_TRIES = 3;

    private final String can;
    private final String mrz;
    private final String pin;
    private final byte[] holderData;
    private boolean present = true;
    private boolean appSelected;
    private int selectedFile = -1;
    private boolean accessGranted;
    private boolean pinVerified;
    private int pinTries = PIN_TRIES;

    /** holderData: the holder's data as the card stores it (UTF-8 text) */
    public StandInCard(String can, String mrz, String pin, String holderData) {
        this.can = can;
        this.mrz = mrz;
        this.pin = pin;
        this.holderData = holderData.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] historicalBytes() {
        return "STANDIN".getBytes(StandardCharsets.US_ASCII);
    }

    /** takes the card out of the reader's field: the next command finds no card */
    public void remove() {
        present = false;
    }

    public synchronized byte[] transmit(byte[] apdu) throws TagLostException {
        if (!present) throw new TagLostException("Tag was lost.");
        if (apdu.length < 4) return sw(0x6700);
        if (apdu[0] != 0x00) return sw(0x6E00);
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        // Only a short Lc is read: an extended-length command, which ISO 7816-4 marks with a zero
        // Lc byte followed by two length bytes, gets empty data here.
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
        switch (ins) {
            case 0xA4:
                return select(p1, data);
            case 0x20:
                return verify(p2, new String(data, StandardCharsets.UTF_8));
            case 0xB0:
                // P1 and P2 are joined into one offset, so a P1 with its top bit set counts toward
                // the offset, whereas ISO 7816-4 reads such a P1 as a short file identifier with
                // the offset in P2.
                return readBinary((p1 << 8) | p2, apdu.length == 5 ? apdu[4] & 0xFF : 0);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, byte[] data) {
        if (p1 == 0x04) {
            appSelected = Arrays.equals(data, AID);
            accessGranted = false;
            pinVerified = false;
            selectedFile = -1;
            return sw(appSelected ? 0x9000 : 0x6A82);
        }
        if (p1 == 0x02 && appSelected && data.length == 2 && ((data[0] & 0xFF) << 8 | data[1] & 0xFF) == HOLDER_FILE) {
            selectedFile = HOLDER_FILE;
            return sw(0x9000);
        }
        return sw(0x6A82);
    }

    private byte[] verify(int reference, String code) {
        if (!appSelected) return sw(0x6985);
        if (reference == 0x82) {
            accessGranted = code.equals(can) || code.equals(mrz);
            return sw(accessGranted ? 0x9000 : 0x6300);
        }
        if (reference != 0x81) return sw(0x6A88);
        if (pinTries == 0) return sw(0x6983);
        if (code.equals(pin)) {
            pinTries = PIN_TRIES;
            pinVerified = true;
            return sw(0x9000);
        }
        pinTries--;
        return sw(pinTries == 0 ? 0x6983 : 0x63C0 | pinTries);
    }

    private byte[] readBinary(int offset, int le) {
        if (selectedFile != HOLDER_FILE) return sw(0x6986);
        if (!accessGranted && !pinVerified) return sw(0x6982);
        if (offset > holderData.length) return sw(0x6B00);
        int n = Math.min(holderData.length - offset, le == 0 ? 256 : le);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(holderData, offset, n);
        out.write(0x90);
        out.write(0x00);
        return out.toByteArray();
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }
}
