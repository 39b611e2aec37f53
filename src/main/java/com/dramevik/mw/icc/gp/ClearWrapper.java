/*
 * Leaves every command unchanged except External Authenticate, which gets the full CMAC wrapping
 * from CmacWrapper.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.gp.apdu.GpExternalAuthenticateApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;

public class ClearWrapper extends CmacWrapper {

    public ClearWrapper(ScpManager manager) {
        super(manager);
    }

    @Override
    public CommandApdu wrap(CommandApdu apdu) {
        return (apdu instanceof GpExternalAuthenticateApdu) ? super.wrap(apdu) : apdu;
    }

}
