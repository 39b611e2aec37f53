/*
 * Carries only a class and INS DC; constructors without a class use CLS_00.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class UpdateDataApdu extends ClsInsApdu
{
    public static final int INS = 0xdc;

    public UpdateDataApdu() {
        super (Cls.CLS_00, INS);
    }

    public UpdateDataApdu(Cls cls) {
        super (cls, INS);
    }
}
