package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.ClsInsApdu;

/**
 * The LOAD STRUCTURE command APDU.
 */
public class LoadStructureApdu extends ClsInsApdu {

    public static Cls CLS = Cls.CLS_80;

    public static int INS = 0xD0;

    public byte[] data;

    public int p1;

    public int p2;

    /**
     * Instantiates a new load structure apdu.
     * 
     * @param p1
     *            P1 of the command
     * @param p2
     *            P2 of the command
     * @param data
     *            data of the command
     */
    public LoadStructureApdu(int p1, int p2, byte[] data) {
        super(CLS, INS);
        this.p1 = p1;
        this.p2 = p2;
        // The array is copied, so later changes by the caller do not reach the command; a null
        // array throws NullPointerException here.
        this.data = data.clone();
    }

    @Override
    public byte[] getCommandData() {
        return data;
    }

    @Override
    public Integer getNc() {
        // Nc is the data length, so an empty array gives Nc 0.
        return data.length;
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
