package fr.coppernic.sdk.pcsc;

import fr.coppernic.sdk.utils.core.CpcResult;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

/** A card's answer, filled in by Scard.transmit: the data and the two status bytes. */
public final class ApduResponse {

    private byte[] data = new byte[0];
    private byte[] status = new byte[0];

    void set(byte[] response) {
        int n = Math.max(0, response.length - 2);
        data = java.util.Arrays.copyOf(response, n);
        status = java.util.Arrays.copyOfRange(response, n, response.length);
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getStatus() {
        return status;
    }

    public boolean getCommandSucceeded() {
        return status.length == 2 && status[0] == (byte) 0x90 && status[1] == 0;
    }

    public CpcResult.RESULT getSatusAsResult() {
        return getCommandSucceeded() ? CpcResult.RESULT.OK : CpcResult.RESULT.ERROR;
    }

    public byte getFailedReason() {
        return 0;
    }
}
