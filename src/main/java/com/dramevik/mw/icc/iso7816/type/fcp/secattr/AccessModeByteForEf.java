/*
 * Names the seven ISO access mode bits, b1 to b7, for elementary files on top of the generic
 * access mode byte.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

/**
 * The AccessModeByte for EF instantiation of the AccessModeByte.
 */
public class AccessModeByteForEf extends AccessModeByte {
    public static final int READ_OR_SEARCH = 1;
    public static final int UPDATE_OR_ERASE = 2;
    public static final int WRITE_OR_APPEND = 4;
    public static final int DEACTIVATE_FILE = 8;
    public static final int ACTIVATE_FILE = 0x10;
    public static final int TERMINATE_EF = 0x20;
    public static final int DELETE_FILE = 0x40;
    // 0x80: proprietary bits.

    public AccessModeByteForEf() {
        // A zero value grants no operation and has bitCount 0, so it pairs with no security
        // condition bytes.
        super(0);
    }

    public AccessModeByteForEf(int intValue) {
        super(intValue);
    }
}
