/*
 * Carries one life-cycle value under tag 0x8a and classifies it with predicates that compare the
 * inherited value against fixed constants. Activated and deactivated states differ in the low bit:
 * 5 and 7 are activated, while 4 and 6 are deactivated. Values 12 to 15 are terminated and 16
 * upward are proprietary. Values 0, 2 and 8 to 11 satisfy none of the predicates, so none of them
 * is guaranteed to hold for a given instance.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class LifeCycleStatus extends ImplicitByte {
    public LifeCycleStatus(int value){
        super(TAG, value);
    }
    public LifeCycleStatus(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public boolean isCreation() {
        return value == CREATION_VALUE;
    }

    public boolean isInitialisation() {
        return value == INITIALISATION_VALUE;
    }

    public boolean isOperationalActivated() {
        // For example, 7 returns true here and false from isOperationalDeactivated, while 6 does
        // the reverse.
        return value == OPERATIONAL1_VALUE || value == OPERATIONAL2_VALUE;
    }

    public boolean isOperationalDeactivated() {
        return value == DEACTIVATED1_VALUE || value == DEACTIVATED2_VALUE;
    }

    public boolean isTermination() {
        return value == TERMINATED1_VALUE || value == TERMINATED2_VALUE ||
                value == TERMINATED3_VALUE || value == TERMINATED4_VALUE;
    }

    public boolean isProprietary() {
        // Any value from 16 up counts, and no upper bound is checked here.
        return value >= PROPRIETARY_START_VALUE;
    }

    /**
     * These constants are private, so callers use the predicates or compare against the public
     * instances below.
     */
    private static final int  NO_INFORMATION_GIVEN_VALUE = 0;
    private static final int  CREATION_VALUE             = 1;
    private static final int  INITIALISATION_VALUE       = 3;
    private static final int  OPERATIONAL1_VALUE         = 5;
    private static final int  OPERATIONAL2_VALUE         = 7;
    private static final int  DEACTIVATED1_VALUE         = 4;
    private static final int  DEACTIVATED2_VALUE         = 6;
    private static final int  TERMINATED1_VALUE          = 12;
    private static final int  TERMINATED2_VALUE          = 13;
    private static final int  TERMINATED3_VALUE          = 14;
    private static final int  TERMINATED4_VALUE          = 15;
    private static final int  PROPRIETARY_START_VALUE    = 16;

    public static final BerTag TAG = new BerTag(0x8a);
    /**
     * Prebuilt instances for each named value. NO_INFORMATION_GIVEN has no predicate of its own.
     */
    public static final LifeCycleStatus NO_INFORMATION_GIVEN = new LifeCycleStatus(NO_INFORMATION_GIVEN_VALUE);
    public static final LifeCycleStatus CREATION =             new LifeCycleStatus(CREATION_VALUE);
    public static final LifeCycleStatus INITIALISATION =       new LifeCycleStatus(INITIALISATION_VALUE);
    public static final LifeCycleStatus OPERATIONAL1 =         new LifeCycleStatus(OPERATIONAL1_VALUE);
    public static final LifeCycleStatus OPERATIONAL2 =         new LifeCycleStatus(OPERATIONAL2_VALUE);
    public static final LifeCycleStatus DEACTIVATED1 =         new LifeCycleStatus(DEACTIVATED1_VALUE);
    public static final LifeCycleStatus DEACTIVATED2 =         new LifeCycleStatus(DEACTIVATED2_VALUE);
    public static final LifeCycleStatus TERMINATED1 =          new LifeCycleStatus(TERMINATED1_VALUE);
    public static final LifeCycleStatus TERMINATED2 =          new LifeCycleStatus(TERMINATED2_VALUE);
    public static final LifeCycleStatus TERMINATED3 =          new LifeCycleStatus(TERMINATED3_VALUE);
    public static final LifeCycleStatus TERMINATED4 =          new LifeCycleStatus(TERMINATED4_VALUE);
}
