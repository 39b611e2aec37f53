/*
 * Maps DocumentType and DetectorType constants to small integer case numbers, with each array
 * indexed by a constant's ordinal() and holding the number assigned in the static block.
 */
package com.dramevik.capture.document.wrapper;

/**
 * Switch lookup tables for DocumentType and DetectorType values.
 */
public final class DocumentTypeMapping {
    /**
     * The array length equals the DocumentType constant count, so every ordinal is a valid index;
     * ID reads 1, ID3 reads 4, and any constant not assigned below keeps the default 0.
     */
    public static final int[] $SwitchMap$com$dramevik$capture$document$wrapper$DocumentType = new int[DocumentType.values().length];
    public static final int[] $SwitchMap$com$dramevik$capture$document$wrapper$DetectorType;

    static {
        $SwitchMap$com$dramevik$capture$document$wrapper$DocumentType[DocumentType.ID.ordinal()] = 1;
        $SwitchMap$com$dramevik$capture$document$wrapper$DocumentType[DocumentType.ID1.ordinal()] = 2;
        $SwitchMap$com$dramevik$capture$document$wrapper$DocumentType[DocumentType.ID2.ordinal()] = 3;
        $SwitchMap$com$dramevik$capture$document$wrapper$DocumentType[DocumentType.ID3.ordinal()] = 4;
        // This array is created inside the static block before its entries are set, so both tables
        // are filled during the same class initialization.
        $SwitchMap$com$dramevik$capture$document$wrapper$DetectorType = new int[DetectorType.values().length];
        $SwitchMap$com$dramevik$capture$document$wrapper$DetectorType[DetectorType.OPTIONAL.ordinal()] = 1;
        $SwitchMap$com$dramevik$capture$document$wrapper$DetectorType[DetectorType.MANDATORY.ordinal()] = 2;
        $SwitchMap$com$dramevik$capture$document$wrapper$DetectorType[DetectorType.DISABLED.ordinal()] = 3;
    }
}
