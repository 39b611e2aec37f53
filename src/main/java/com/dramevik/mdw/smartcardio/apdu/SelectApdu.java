/*
 * Builds select commands. The base class sets INS 0xA4 and stores the chosen SelectMode next to
 * P1, and the nested classes fix a mode or P1 at construction and check the stored mode before
 * they accept a path as data. Every setter returns the builder, so calls can be chained.
 */
package com.dramevik.mdw.smartcardio.apdu;

import com.dramevik.mdw.card.Aid;

/**
 * Select builder, instruction 0xA4. It defaults to SELECT_MF_DF_OR_EF with RETURN_NONE as P2.
 */
public class SelectApdu extends SetKeyReferenceApdu.ApduBuilder {
    /**
     * The path setters check this field and never P1, and only setReferenceControl updates it.
     */
    protected SelectMode referenceControl;

    /**
     * The mode is set here, before any subclass constructor runs, because the setPath checks read
     * it and would otherwise find it null.
     */
    protected SelectApdu() {
        this.setIns((byte) 0xA4);
        this.setReferenceControl(SelectMode.SELECT_MF_DF_OR_EF);
        this.setResponseMode(ResponseType.RETURN_NONE);
    }

    public final SelectApdu setReferenceControl(SelectMode referenceControl) {
        this.referenceControl = referenceControl;
        this.setP1(referenceControl.value);
        return this;
    }

    /**
     * Unlike the reference control, the response mode is not stored; only P2 holds it.
     */
    public final SelectApdu setResponseMode(ResponseType responseType) {
        this.setP2(responseType.value);
        return this;
    }

    public static final class SelectFileApdu extends SelectApdu {
        private SelectFileApdu() {
        }

        public static SelectFileApdu create() {
            return new SelectFileApdu();
        }

        public final SelectFileApdu setPath(byte[] path) {
            // A reference control outside the three path-capable modes throws, and in that case no
            // data is set.
            if (!this.referenceControl.equals(SelectMode.SELECT_CHILD_DF) && !this.referenceControl.equals(SelectMode.SELECT_EF_UNDER_CURRENT_DF) && !this.referenceControl.equals(SelectMode.SELECT_MF_DF_OR_EF)) {
                throw new IllegalStateException("Invalid reference control:" + this.referenceControl.name());
            } else {
                this.setData(path);
                return this;
            }
        }
    }

    public static final class SelectChildDfApdu extends SelectApdu {
        private SelectChildDfApdu() {
            // Replaces the default mode, because the SelectApdu constructor has already run.
            this.setReferenceControl(SelectMode.SELECT_CHILD_DF);
        }

        public static SelectChildDfApdu create() {
            return new SelectChildDfApdu();
        }

        public final SelectChildDfApdu setPath(byte[] path) {
            // This accepts a narrower set than SelectFileApdu: the EF-under-current-DF mode is
            // refused here.
            if (!this.referenceControl.equals(SelectMode.SELECT_CHILD_DF) && !this.referenceControl.equals(SelectMode.SELECT_MF_DF_OR_EF)) {
                throw new IllegalStateException("Invalid reference control:" + referenceControl.name());
            } else {
                this.setData(path);
                return this;
            }
        }
    }

    public static final class SelectByDfNameApdu extends SelectApdu {
        private SelectByDfNameApdu() {
            // P1 is written directly, so referenceControl keeps its default while P1 reads 0x04.
            this.setP1((byte) 0x04);
        }

        public static SelectByDfNameApdu create() {
            return new SelectByDfNameApdu();
        }

        /**
         * The return type is the base class, so a chain after this call reaches only SelectApdu's
         * setters.
         */
        public final SelectApdu setDfName(Aid aid) {
            this.setData(aid.getBytes());
            return this;
        }
    }

}
