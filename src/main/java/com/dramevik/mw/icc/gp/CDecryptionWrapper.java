/*
 * Adds command-data encryption on top of CMAC wrapping. CmacWrapper first MACs the command. The
 * data before the trailing 8-byte MAC is then encrypted through scpManager and the MAC is put back
 * after it, so the MAC covers the plaintext.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.gp.apdu.GpExternalAuthenticateApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.GetResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.RawApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;

public class CDecryptionWrapper extends CmacWrapper {

    public CDecryptionWrapper(ScpManager manager) {
        super(manager);
    }

    @Override
    public CommandApdu wrap(CommandApdu apdu) {
        CommandApdu ca = super.wrap(apdu);

        // These commands go out with only what the superclass did to them.
        if (apdu instanceof SelectApdu ||
            apdu instanceof GpExternalAuthenticateApdu ||
            apdu instanceof GetResponseApdu)
            return ca;

        Integer nc = ca.getNc();
        if (nc == null)
            throw new RuntimeException();

        // Nc includes the 8 MAC bytes, so a command with no data of its own has nothing to
        // encrypt.
        if (nc - 8 == 0)
            return ca;

        byte[] commandData = new byte[nc - 8];
        System.arraycopy(ca.getCommandData(), 0, commandData, 0, nc - 8);

        byte[] encryptedData = scpManager.encrypt(commandData);
        // Sized from the ciphertext, whose length can differ from nc - 8; Nc is reset to match
        // below.
        byte[] dataToCmac = new byte[encryptedData.length + 8];
        System.arraycopy(encryptedData, 0, dataToCmac, 0, encryptedData.length);
        System.arraycopy(ca.getCommandData(), ca.getNc() - 8, dataToCmac, encryptedData.length, 8);

        RawApdu rawApdu = new RawApdu(ca);
        rawApdu.setNc(dataToCmac.length);
        rawApdu.setCommandData(dataToCmac);

        return rawApdu;
    }

}
