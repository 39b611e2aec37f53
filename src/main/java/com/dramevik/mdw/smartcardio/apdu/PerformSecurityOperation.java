/*
 * Builds a command with INS 0x2A whose P1 and P2 come from an ISecurityOperation; each byte is
 * accepted only if it appears in its allowed list.
 */
package com.dramevik.mdw.smartcardio.apdu;

import java.util.Arrays;
import java.util.List;

public final class PerformSecurityOperation extends SetKeyReferenceApdu.ApduBuilder {

    /**
     * Stored as boxed Bytes so that contains() matches the autoboxed byte returned by getP1();
     * there are eight allowed P1 values.
     */
    private static final List<Byte> validP1Codes = Arrays.asList(new Byte[]{(byte) 0x00, (byte) 0x80, (byte) 0x82,
            (byte) 0x84, (byte) 0x86, (byte) 0x8E, (byte) 0x90, (byte) 0x9E});

    /**
     * Fourteen allowed P2 values, checked the same way as P1.
     */
    private static final List<Byte> validP2Codes = Arrays.asList(new Byte[]{
            (byte) 0x00,
            (byte) 0x80,
            (byte) 0x82,
            (byte) 0x84,
            (byte) 0x86,
            (byte) 0x92,
            (byte) 0x9A,
            (byte) 0xA0,
            (byte) 0xA2,
            (byte) 0xA8,
            (byte) 0xAC,
            (byte) 0xAE,
            (byte) 0xBC,
            (byte) 0xBE,
    });

    private PerformSecurityOperation() {
        this.setIns((byte) 0x2A);
    }

    public static PerformSecurityOperation create() {
        return new PerformSecurityOperation();
    }

    /**
     * Both bytes are checked before either is written, so a rejected operation leaves P1 and P2 as
     * they were. %x prints a negative byte unsigned, so (byte) 0x81 shows as 0x81.
     */
    public final PerformSecurityOperation setOperation(ISecurityOperation op) {
        if (!validP1Codes.contains(op.getP1())) {
            throw new IllegalArgumentException("Not a valid P1 coding for security operation: 0x" + String.format("%x", op.getP1()));
        }
        if (!validP2Codes.contains(op.getP2())) {
            throw new IllegalArgumentException("Not a valid P2 coding for security operation: 0x" + String.format("%x", op.getP2()));
        }
        super.setP1(op.getP1());
        super.setP2(op.getP2());
        return this;
    }

    /**
     * Supplies the P1/P2 pair that setOperation validates and copies into the header.
     */
    public interface ISecurityOperation {
        byte getP1();

        byte getP2();
    }
}
