package apdu.command;

/**
 * Builds a GET DATA command.
 */
public class GetData extends ApduBuilder {

    public GetData() {
        // GET DATA instruction
        setIns((byte)0xCA);
        // The P1 and P2 pair 3F FF is the default until changed.
        setP1((byte)0x3F);
        setP2((byte)0xFF);
    }

    /**
     * True selects the odd instruction 0xCB.
     */
    public GetData setAltIns(boolean altIns) {
        setIns(altIns ? (byte) 0xCB : (byte) 0xCA);
        return this;
    }
}
