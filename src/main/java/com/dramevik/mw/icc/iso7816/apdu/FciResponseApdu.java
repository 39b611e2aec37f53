/*
 * Response that keeps its response data unparsed as FCI bytes, along with the status word passed
 * to ResponseApdu.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class FciResponseApdu extends ResponseApdu {
    public byte[] fci;

    public FciResponseApdu(ResponseApdu apdu){
        this(apdu.getResponseData(), apdu.getSw());
    }

    public FciResponseApdu(byte[] fci, int sw){
        super(sw);
        this.fci = fci;
    }

    public byte[] getFci(){
        return this.fci;
    }
}
