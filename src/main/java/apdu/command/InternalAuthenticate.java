package apdu.command;

/**
 * Builds an INTERNAL AUTHENTICATE command.
 */
public class InternalAuthenticate extends ApduBuilder {

    public InternalAuthenticate() {
        // Only INS is set; CLA, P1 and P2 stay zero.
        setIns((byte) 0x88);
    }
}
