package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;

/**
 * 
 * The PUT KEY command is used to load keys on the card.
 *
 */

public class PutKeyApdu extends ClsInsApdu {

    public static Cls CLS = Cls.CLS_84;

    public static int INS = 0xD8;

    public byte[] keydata;

    public int p1;

    public int p2;

    /**
     * 
     * @param p1
     *            P1
     * @param p2
     *            P2
     * @param keydata
     *            Key(s) to load
     */
    public PutKeyApdu(int p1, int p2, byte[] keydata) {
        super(CLS, INS);
        this.p1 = p1;
        this.p2 = p2;
        // The key data is copied, so the caller may clear or reuse its array after construction; a
        // null array throws NullPointerException.
        this.keydata = keydata.clone();
    }

    @Override
    public byte[] getCommandData() {
        return keydata;
    }

    @Override
    public Integer getNc() {
        // Nc always equals the key data length, so it stays consistent with getCommandData.
        return keydata.length;
    }

    @Override
    public int getP1() {
        return p1;
    }

    @Override
    public int getP2() {
        return p2;
    }
}
