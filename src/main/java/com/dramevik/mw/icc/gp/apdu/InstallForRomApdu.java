/*
 * Builds an INSTALL command with P1 and P2 both 1 whose data is just the AID bytes, with no length
 * prefix.
 */
package com.dramevik.mw.icc.gp.apdu;

import com.dramevik.mw.icc.iso7816.type.Aid;

public class InstallForRomApdu extends InstallApdu
{
    public Aid aid;
    /**
     * These are mutable statics read on every getP1 and getP2 call, so changing them affects all
     * instances.
     */
    public static int P1 = 1;
    public static int P2 = 1;

    public InstallForRomApdu(Aid aid)
    {
        super(false);
        this.aid = aid;
    }

    public InstallForRomApdu(byte[] aid)
    {
        super(false);
        this.aid = new Aid(aid);
    }

    @Override
    public byte[] getCommandData()
    {
        return this.aid.getBytes();
    }

    @Override
    public Integer getNc()
    {
        return this.aid.getLength();
    }

    @Override
    public Integer getNe()
    {
        // This overrides InstallApdu's NE_ALL with null.
        return null;
    }

    @Override
    public int getP1()
    {
        return P1;
    }
    @Override
    public int getP2()
    {
        return P2;
    }
}
