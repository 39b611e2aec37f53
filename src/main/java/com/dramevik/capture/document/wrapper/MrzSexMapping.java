/*
 * Maps each MrzSex constant's ordinal to a case number (Male 1, Female 2, Unspecified 3); any
 * other constant would read the default 0.
 */
package com.dramevik.capture.document.wrapper;

import com.dramevik.mrz.types.MrzSex;

/**
 * Switch lookup table for MrzSex values.
 */
public final class MrzSexMapping {
    public static final int[] $SwitchMap$com$dramevik$mrz$types$MrzSex = new int[MrzSex.values().length];

    static {
        $SwitchMap$com$dramevik$mrz$types$MrzSex[MrzSex.Male.ordinal()] = 1;
        $SwitchMap$com$dramevik$mrz$types$MrzSex[MrzSex.Female.ordinal()] = 2;
        $SwitchMap$com$dramevik$mrz$types$MrzSex[MrzSex.Unspecified.ordinal()] = 3;
    }
}
