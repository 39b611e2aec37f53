/*
 * Base class for security commands that put an algorithm reference in P1 and the reference data
 * qualifier in P2. Constructors without an algorithm reference leave P1 at 0.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class SecurityApdu extends ReferenceDataApdu {
    public int algoRef;
    
    public SecurityApdu(Cls cls, int ins) {
        super(cls, ins);
    }
    
    public SecurityApdu(Cls cls, int ins, int algoRef) {
        super(cls, ins);
        this.algoRef = algoRef;
    }
    
    public SecurityApdu(Cls cls, int ins, int algoRef, ReferenceDataQualifier qualifier) {
        super(cls, ins, qualifier);
        // Only this constructor checks the algorithm reference against 0x00..0xFF. The two-int
        // constructor stores its value as given.
        checkRange(algoRef, 0x00, 0xFF, "algorithm reference");
        this.algoRef = algoRef;
    }
    
    public SecurityApdu(Cls cls, int ins, ReferenceDataQualifier qualifier) {
        super(cls, ins, qualifier);
    }

    public int getAlgoRef() {
        return algoRef;
    }

    @Override
    public int getP1() {
        return algoRef;
    }
}
