package com.dramevik.mw.icc.iso7816.apdu;

/**
 * The Class ClsApdu.
 */
public abstract class ClsApdu extends CommandApdu {

    /** The cls. */
    public Cls cls;

    /**
     * Instantiates a new cls apdu.
     *
     * @param cls the cls
     */
    public ClsApdu(Cls cls) {
        // The CLA is copied so that setChan and setSmInd on this command never alter the caller's
        // Cls or shared constants.
        this.cls = new Cls(cls);
    }

    /**
     * Gets the chan.
     *
     * @return the chan
     */
    @Override
    public LogicalChannel getChan() {
        return cls.getChan();
    }

    /**
     * Gets the cls.
     *
     * @return the cls
     */
    @Override
    public Cls getCls() {
        return cls;
    }

    /**
     * Gets the sm ind.
     *
     * @return the sm ind
     */
    @Override
    public SmIndication getSmInd() {
        return cls.getSmInd();
    }

    /**
     * This changes only this command's own copy of the CLA.
     */
    public void setChan(LogicalChannel chan) {
        cls.setChan(chan);
    }

    public void setSmInd(SmIndication smInd) {
        cls.setSmInd(smInd);
    }
}
