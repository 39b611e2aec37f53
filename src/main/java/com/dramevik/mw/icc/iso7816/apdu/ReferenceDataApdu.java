/*
 * Base class for commands whose P2 is a reference data qualifier. Subclasses supply INS and P1. A
 * null qualifier, as the two-argument constructor leaves it, gives P2 0.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public abstract class ReferenceDataApdu extends ClsInsApdu {
    public ReferenceDataQualifier qualifier;

    public ReferenceDataApdu(Cls cls, int ins) {
        super(cls, ins);
    }

    public ReferenceDataApdu(Cls cls, int ins, ReferenceDataQualifier qualifier) {
        super(cls, ins);
        this.qualifier = qualifier;
    }

    @Override
    public int getP2() {
        return qualifier != null
                ? qualifier.getValue()
                : 0;
    }

    public ReferenceDataQualifier getReferenceDataQualifier() {
        return qualifier;
    }
}
