/*
 * Carries an ATR's bytes as one octet-string message under the ATR tag. It is built either from an
 * Atr to send or from received bytes.
 */
package com.dramevik.mw.icc.iso7816.stack.remote;

import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.iso7816.type.Atr;

public class AtrMsg extends ImplicitOctetString {
    public AtrMsg(Atr atr) {
        super(CardServer.ATR, atr.getBytes());
    }

    public AtrMsg(byte[] bBuf, int offset, int len) {
        super(CardServer.ATR, bBuf, offset, len);
    }

    public Atr getAtr() {
        return new Atr(this.getBytes());
    }
}
