package apdu.command;

/**
 * Builds a VERIFY command.
 */
public class Verify extends ApduBuilder {

    public Verify() {
        setIns((byte) 0x20);
    }

    /**
     * True selects 0x21 instead of 0x20.
     */
    public Verify setAlternateIns(boolean altIns) {
        setIns(altIns ? (byte) 0x21 : (byte) 0x20);
        return this;
    }

    /**
     * Sets the data-type of the identifier to verify.
     *
     * @param qualifier a coding
     * @return a builder with an updated P2 and coding
     */
    public Verify setQualifier(byte qualifier) {
        // This writes header[3] directly and has the same effect as setP2.
        header[3] = qualifier;
        return this;
    }

    public static class VerifyReset extends Verify {

        public VerifyReset() {
            // VerifyReset only sets P1 to 0xFF; INS stays 0x20.
            setP1((byte) 0xFF);
        }
    }
}
