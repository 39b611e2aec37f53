/*
 * Adds a CMAC to outgoing command APDUs through the ScpManager held by ScpWrapper. wrap marks
 * secure messaging in the class byte, raises Nc by 8 and MACs the header, Lc and data of that
 * modified command. It then appends the first 8 MAC bytes to the data. Select and Get Response
 * pass through untouched, and External Authenticate first clears the MAC chaining value in the
 * manager.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.gp.apdu.GpExternalAuthenticateApdu;
import com.dramevik.mw.icc.iso7816.apdu.Cls;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.GetResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.RawApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;
import com.dramevik.mw.icc.iso7816.apdu.SmIndication;
import com.dramevik.mw.icc.util.ByteArrays;

public class CmacWrapper extends ScpWrapper {

    public CmacWrapper(ScpManager manager) {
        super(manager);
    }

    private byte[] getModifiedApduBytes(CommandApdu ca) {
        int nc = ca.getNc();

        byte[] commandData = ca.getCommandData();
        // Buffer layout: header, then Lc as one byte below 256 or as three bytes (0, high, low),
        // then the data.
        byte[] havv = new byte[ca.getHeader().length + (nc < 256 ? 1 : 3) + (commandData != null ? commandData.length : 0)];

        // getHeader returns the offset just past the header.
        int off = ca.getHeader(havv, 0);

        if (nc < 256) 
            havv[off++] = (byte)nc;
        else {
            havv[off++] = 0;
            havv[off++] = (byte)(nc >> 8);
            havv[off++] = (byte)nc;
        }

        if (commandData != null) 
            ByteArrays.copy(commandData, 0, havv, off, commandData.length);

        return havv;
    }

    private CommandApdu modifyApdu(CommandApdu ca) {
        RawApdu ma = new RawApdu(ca);

        Cls cls = ca.getCls();
        cls.setSmInd(SmIndication.SM_PRO);
        ma.setCls(cls.getValue());

        Integer nc = ca.getNc();
        // A command without data counts as zero, so the result carries only the 8 MAC bytes.
        if (nc == null) nc = 0;

        ma.setNc(nc + 8);

        return ma;
    }

    @Override
    public CommandApdu wrap(CommandApdu apdu) {
        if (apdu instanceof SelectApdu || apdu instanceof GetResponseApdu)
            return apdu;

        if (apdu instanceof GpExternalAuthenticateApdu)
            scpManager.clearCmacIcv();

        CommandApdu ma = modifyApdu(apdu);
        // The MAC covers the header with the new class byte and an Lc that already includes the 8
        // MAC bytes.
        byte[] cmac = scpManager.cmac(getModifiedApduBytes(ma));

        // produce new APDU based on the previous one
        RawApdu ca = new RawApdu(ma);

        Integer nc = ma.getNc();
        byte[] data = new byte[nc];
        // The MAC fills the last 8 bytes; for example 5 data bytes give Nc 13, with the MAC at
        // indexes 5 to 12.
        System.arraycopy(cmac, 0, data, nc - 8, 8);

        if (nc > 8) {
            byte[] commandData = ma.getCommandData();
            System.arraycopy(commandData, 0, data, 0, commandData.length);
        }
        ca.setCommandData(data);

        return ca;
    }
}
