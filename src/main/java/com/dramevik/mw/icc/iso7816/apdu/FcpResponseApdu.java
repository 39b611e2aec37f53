/*
 * Response whose data must be exactly one FCP template. The constructor checks the tag and that
 * the BER length matches the array size, then builds the template over the value bytes.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.iso7816.type.FcpTemplate;

public class FcpResponseApdu extends ResponseApdu {
    public FcpTemplate fcp;

    public FcpResponseApdu(ResponseApdu apdu){
        this(apdu.getResponseData(), apdu.getSw());
    }

    public FcpResponseApdu(byte[] data, int sw){
        super(sw);

        // data must hold at least one byte, since data[0] is read first.
        if((data[0] & 0x000000ff) != FcpTemplate.TAG.getValue())
            throw new RuntimeException("unexpected tag");

        // tlen is the size of the length field at offset 1, and vlen is the length it encodes. For
        // example, a one-byte length field holding 5 requires a 7-byte array.
        final int tlen = BerLength.getLength(data, 1);
        final int vlen = BerLength.getValueLength(data, 1, tlen);

        if(data.length != 1 + tlen + vlen)
            throw new RuntimeException("unexpected length");

        this.fcp = new FcpTemplate(data, 1 + tlen, vlen);
    }

    public FcpTemplate getFcp(){
        return this.fcp;
    }
}
