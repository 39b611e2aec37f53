package fr.coppernic.sdk.pcsc;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

/** The transmission protocol of an exchange. */
public final class ProtocolControlInformation {

    public enum Protocol {
        T0, T1, Raw
    }

    private final Protocol protocol;

    public ProtocolControlInformation(Protocol protocol) {
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }
}
