/*
 * Maps WrapperState constants by ordinal to case numbers 1 through 5, following the order of the
 * static block, so a case number need not equal ordinal plus one.
 */
package com.dramevik.capture.document.wrapper;

/**
 * Switch lookup table for WrapperState values.
 */
public final class WrapperStateMapping {
    /**
     * The length equals the WrapperState constant count, so any ordinal is a valid index;
     * unassigned entries read 0.
     */
    public static final int[] $SwitchMap$com$dramevik$capture$document$wrapper$WrapperState = new int[WrapperState.values().length];

    static {
        $SwitchMap$com$dramevik$capture$document$wrapper$WrapperState[WrapperState.PREVIEW_ACTIVE.ordinal()] = 1;
        $SwitchMap$com$dramevik$capture$document$wrapper$WrapperState[WrapperState.CAPTURE_STARTED.ordinal()] = 2;
        $SwitchMap$com$dramevik$capture$document$wrapper$WrapperState[WrapperState.CAPTURE_STOPPED.ordinal()] = 3;
        $SwitchMap$com$dramevik$capture$document$wrapper$WrapperState[WrapperState.NOT_STARTED.ordinal()] = 4;
        $SwitchMap$com$dramevik$capture$document$wrapper$WrapperState[WrapperState.FINISHED.ordinal()] = 5;
    }
}
