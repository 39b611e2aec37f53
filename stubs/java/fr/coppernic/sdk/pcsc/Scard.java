package fr.coppernic.sdk.pcsc;

import android.content.Context;

import java.util.List;

import fr.coppernic.sdk.utils.core.CpcResult.RESULT;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.
// The PC/SC service of the terminal with no reader attached: the context opens, the reader list is
// empty, and connecting, status and transmitting answer NOT_CONNECTED.

public final class Scard {

    private final String name;
    private boolean contextEstablished;

    public Scard(String name) {
        this.name = name;
    }

    public RESULT establishContext(Context context) {
        contextEstablished = true;
        return RESULT.OK;
    }

    /**
     * The list is left unfilled here, whereas the SDK fills it with the names of the attached
     * readers.
     */
    public RESULT listReaders(List<String> readers) {
        return contextEstablished ? RESULT.OK : RESULT.NOT_CONNECTED;
    }

    public RESULT connect(String readerName) {
        return RESULT.NOT_CONNECTED;
    }

    public RESULT cardStatus(CardState state) {
        state.setState(CardState.State.absent);
        return RESULT.NOT_CONNECTED;
    }

    public RESULT disconnect() {
        return RESULT.OK;
    }

    public byte[] getAtr() {
        return new byte[0];
    }

    public RESULT transmit(ProtocolControlInformation sendPci, byte[] command,
            ProtocolControlInformation receivePci, ApduResponse response) {
        return RESULT.NOT_CONNECTED;
    }

    @Override
    public String toString() {
        return name;
    }
}
