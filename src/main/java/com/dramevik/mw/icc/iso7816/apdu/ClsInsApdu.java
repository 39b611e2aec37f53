package com.dramevik.mw.icc.iso7816.apdu;

/**
 * The Class ClsInsApdu.
 */
public abstract class ClsInsApdu extends ClsApdu {

    /** The ins. */
    public int ins;

    /**
     * Instantiates a new cls ins apdu.
     *
     * @param cls the cls
     * @param ins the ins
     */
    public ClsInsApdu(Cls cls, int ins) {
        super(cls);
        // INS is stored as given, with no range check.
        this.ins = ins;
    }

    /**
     * Gets the ins.
     *
     * @return the ins
     */
    @Override
    public int getIns() {
        return ins;
    }
}
