/*
 * Builds a command with INS 0xE4 and keeps the chosen reference control both as an enum and as its
 * byte in P1. setPath accepts data only while that control is one of three select modes, so the
 * control must be set first. The SELECT_MF_DF_OR_EF default set in the constructor passes that
 * check.
 */
package com.dramevik.mdw.smartcardio.apdu;


public final class DeleteFileApdu extends SetKeyReferenceApdu.ApduBuilder {
    private SelectMode referenceControl;

    private DeleteFileApdu() {
        this.setIns((byte) 0xE4);
        this.setReferenceControl(SelectMode.SELECT_MF_DF_OR_EF);
    }

    public static DeleteFileApdu create() {
        return new DeleteFileApdu();
    }

    public final DeleteFileApdu setReferenceControl(SelectMode referenceControl) {
        this.referenceControl = referenceControl;
        this.setP1(referenceControl.value);
        return this;
    }

    public final DeleteFileApdu setPath(byte[] path) {
        if (!this.referenceControl.equals(SelectMode.SELECT_CHILD_DF) && !this.referenceControl.equals(SelectMode.SELECT_EF_UNDER_CURRENT_DF) && !this.referenceControl.equals(SelectMode.SELECT_MF_DF_OR_EF)) {
            throw new IllegalStateException("Invalid reference control: " + this.referenceControl.name());
        } else {
            this.setData(path);
            return this;
        }
    }
}
