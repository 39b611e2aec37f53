package apdu.command;

import java.util.Arrays;
import java.util.List;

/**
 * Instruction to perform a security-operation.
 */
public class PerformSecurityOperation extends ApduBuilder {

    /**
     * The lists hold boxed Bytes, so contains() compares by equals and autoboxes the byte getters
     * before checking.
     */
    public static final List<Byte> p1Codings = Arrays.asList((byte) 0x00, (byte) 0x80, (byte) 0x82, (byte) 0x84, (byte) 0x86, (byte) 0x8E,
            (byte) 0x90, (byte) 0x9E);
    public static final List<Byte> p2Codings = Arrays.asList((byte) 0x00, (byte) 0x80, (byte) 0x82, (byte) 0x84, (byte) 0x86, (byte) 0x92,
            (byte) 0x9A, (byte) 0xA0, (byte) 0xA2, (byte) 0xA8, (byte) 0xAC, (byte) 0xAE, (byte) 0xBC, (byte) 0xBE);

    public PerformSecurityOperation() {
        setIns((byte) 0x2A);
    }

    /**
     * Sets the codings for this PERFORM SECURITY OPERATION.
     * <p>
     * The given codings are checked, so invalid values will result in an {@link IllegalArgumentException}.
     *
     * @param codings The data-types and P1/P2-code
     * @return the APDU with the given combination of data-type and P1/P2-coding
     * @throws IllegalArgumentException when an invalid P1 or P2 is given
     */
    public PerformSecurityOperation setCodings(Codings codings) {
        // P1 is checked before P2, so when both are invalid only the P1 error is reported and the
        // header stays unchanged.
        if (!p1Codings.contains(codings.getP1())) {
            // %x on a negative byte prints two hex digits, such as 9e for 0x9E.
            throw new IllegalArgumentException("Not a valid P1 coding for security operation: 0x" + String.format("%x", codings.getP1()));
        }

        if (!p2Codings.contains(codings.getP2())) {
            throw new IllegalArgumentException("Not a valid P2 coding for security operation: 0x" + String.format("%x", codings.getP2()));
        }

        super.setP1(codings.getP1());
        super.setP2(codings.getP2());

        return this;
    }

    public interface Codings {

        /**
         * Gets the P1-coding. The code is not validated.
         *
         * @return the P1-coding
         */
        byte getP1();

        /**
         * Get the P2-coding. The code is not validated.
         *
         * @return the P2-coding
         */
        byte getP2();
    }
}
