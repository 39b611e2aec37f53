/*
 * Parses the data of a GENERAL AUTHENTICATE response, which must be exactly one dynamic
 * authentication template filling the whole buffer, and keeps its value part for getAuthResponse.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;

public class OddGeneralAuthenticateResponse {
    public DynamicAuthenticationTemplate dynAuthTemplate;

    public DynamicAuthenticationTemplate getAuthResponse() {
        return this.dynAuthTemplate;
    }

    public OddGeneralAuthenticateResponse(byte[] baData) {
        // Empty response data is accepted and leaves dynAuthTemplate null.
        if (baData.length == 0) {
            return;
        }
        int ol = BerTag.getLength(baData, 0);
        BerTag tag = new BerTag(baData, 0, ol);
        if (!tag.equals(DynamicAuthenticationTemplate.TAG)) {
            throw new RuntimeException("tag");
        }
        // il moves past the tag and then the length field to the value start; valLen is first the
        // length-field size, then the decoded value length.
        int il = ol;
        int valLen = BerLength.getLength(baData, il);
        il += valLen;
        valLen = BerLength.getValueLength(baData, ol, valLen);
        // Trailing or missing bytes are rejected; e.g. a one-byte tag and a one-byte length of 5
        // give il 2, so the buffer must hold exactly 7 bytes.
        if (baData.length != il + valLen) {
            throw new RuntimeException("length");
        }
        this.dynAuthTemplate = new DynamicAuthenticationTemplate(baData, il, valLen);
    }

    public OddGeneralAuthenticateResponse(ResponseApdu response) {
        this(response.getResponseData());
    }
}
