package com.feitian.reader.devicecontrol;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;

// Stand-in for the Feitian Bluetooth reader SDK (not served): only the members the mdw calls.
// It stands for a reader with no card in it: power on fails, the status reports absent and an APDU
// gets the error code of no card.

public final class Card {

    /** The codes the SDK returns: 0 is success. */
    public static final int OK = 0;
    public static final int NO_CARD = 3;

    private final InputStream in;
    private final OutputStream out;
    private Handler statusHandler;

    public Card(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void registerCardStatusMonitoring(Handler handler) {
        this.statusHandler = handler;
    }

    public int getVersion(byte[] version, int[] length) {
        version[0] = 1;
        version[1] = 0;
        length[0] = 2;
        return OK;
    }

    public String GetDkVersion() {
        return "1.0";
    }

    public String getReaderName() {
        return "FT Bluetooth reader";
    }

    /** 1 when a card is present, 0 when not. */
    public int getcardStatus() {
        return 0;
    }

    public int PowerOn() {
        return NO_CARD;
    }

    public int PowerOff() {
        return OK;
    }

    public int cardClose() {
        return OK;
    }

    public byte[] getAtr() {
        return new byte[0];
    }

    public int getProtocol() {
        return 1;
    }

    public int transApdu(int length, byte[] command, int[] responseLength, byte[] response) {
        responseLength[0] = 0;
        return NO_CARD;
    }
}
