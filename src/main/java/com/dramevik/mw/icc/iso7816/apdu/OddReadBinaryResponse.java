/*
 * Extracts file content from an odd READ BINARY response, which must begin with the discretionary
 * data tag followed by a BER length; only the value bytes are kept.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.iso7816.type.DiscretionaryData;

public class OddReadBinaryResponse {
    public byte[] binaryData;

    public byte[] getBinaryData() {
        return this.binaryData;
    }

    public OddReadBinaryResponse(byte[] baRspData) {
        int h = 0;
        // The tag is compared as one byte, so the first byte alone decides whether the data is
        // accepted.
        int nh = baRspData[h++] & 0xFF;
        if (nh != DiscretionaryData.TAG.getValue()) {
            throw new RuntimeException("Discretionary Data tag missing");
        }
        int lenLen = BerLength.getLength(baRspData, h);
        // The value is copied from just after the length field, and bytes beyond the stated length
        // are ignored; e.g. the tag, a length byte of 0x03 and three bytes give h 2 and a 3-byte
        // result.
        int valLen = BerLength.getValueLength(baRspData, h, lenLen);
        h += lenLen;
        this.binaryData = new byte[valLen];
        System.arraycopy(baRspData, h, this.binaryData, 0, valLen);
    }

    public OddReadBinaryResponse(ResponseApdu response) {
        this(response.getResponseData());
    }
}
