package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

/**
 * The AccessModeByte for DF instantiation of the AccessModeByte.
 */
public class AccessModeByteForDf extends AccessModeByte {
    /**
     * Bits b1 to b7 each name an operation on a DF; each set bit needs one security condition byte
     * in a compact rule.
     */
    public static final int DELETE_CHILD = 1; // "DELETE FILE" command, with FID different
    // from current DF of parent, deleting a child (DF or EF)
    public static final int CREATE_EF = 2; // "CREATE FILE" command, creating an EF.
    public static final int CREATE_DF = 4; // "CREATE FILE" command, creating a DF.
    /**
     * The ISO bits here share values with AccessModeByteForEf from b4 upward.
     */
    public static final int DEACTIVATE_FILE = 8;
    public static final int ACTIVATE_FILE = 0x10;
    public static final int TERMINATE_CARD_OR_DF = 0x20;
    /**
     * Distinct from DELETE_CHILD: this bit governs deleting the current DF itself.
     */
    public static final int DELETE_SELF = 0x40; // deleting current DF
    // 0x80: proprietary bits.

    public AccessModeByteForDf() {
        super(0);
    }

    public AccessModeByteForDf(int intValue) {
        // No bit checks are done here; any value is stored masked only by the superclass.
        super(intValue);
    }
}
