/*
 * Builds a GENERAL AUTHENTICATE command by writing into the inherited header: INS starts at 0x86,
 * the chained flag switches it to 0x87, and the algorithm and key references fill P1 and P2.
 */
package apdu.command;

/**
 * Builds a GENERAL AUTHENTICATE or GENERAL AUTHENTICATE CHAINING command.
 */
public class GeneralAuthenticate extends ApduBuilder {

    public GeneralAuthenticate() {
        setIns((byte) 0x86); // GENERAL AUTHENTICATE
    }

    public GeneralAuthenticate setChainedIns(boolean chained) {
        setIns(chained ? (byte) 0x87 : (byte) 0x86);
        return this;
    }

    public GeneralAuthenticate setAlgorithmRef(byte algoRef) {
        header[2] = algoRef;
        return this;
    }

    public GeneralAuthenticate setKeyRef(byte keyRef) {
        header[3] = keyRef;
        return this;
    }


}
