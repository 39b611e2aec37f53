package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

/**
 * The AccessModeByte for Data Object instantiation of the AccessModeByte.
 */
public class AccessModeByteForDataObjects extends AccessModeByte {
    /**
     * Operation bits for data objects use only b1 to b3.
     */
    public static final int GET_DATA = 1;
    public static final int PUT_DATA = 2;
    public static final int MANAGE_SECURITY_ENVIRONMENT = 4;
    // b8: 0 = ISO/IEC defined bits, 1 = proprietary bits.

    public AccessModeByteForDataObjects() {
        super(0);
    }

    public AccessModeByteForDataObjects(int accessByte) {
        super(accessByte);
        // Bits under 0x78 are accepted only when b8 marks the byte as proprietary; for example
        // 0x08 is rejected and 0x88 is accepted.
        if ((accessByte & PROPRIETARY_BITS_MASK) != 0
        && (accessByte & PROPRIETARY_BITS_INDICATOR) == 0) {
            throw new RuntimeException("unexpected proprietary bits");
        }
    }
}
