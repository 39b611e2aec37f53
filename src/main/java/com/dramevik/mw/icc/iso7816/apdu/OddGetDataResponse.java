/*
 * Holds the raw data of a GET DATA response and parses it on demand, either as one element
 * spanning the whole buffer or as a list of consecutive BER-TLV elements. Both methods use the
 * static elementFactory, which is created lazily as an Iso7816ElementFactory if nothing was
 * assigned first and then serves every instance.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.iso7816.type.ConcatenatedBerTlvObjects;
import com.dramevik.mw.icc.iso7816.type.Iso7816ElementFactory;

import java.util.ArrayList;

public class OddGetDataResponse {
    public byte[] baData;
    /**
     * Assign before the first parse to use a different factory; otherwise the first call installs
     * the default.
     */
    public static DataElementFactory elementFactory;

    public DataElement getDataElement() {
        if (elementFactory == null) {
            elementFactory = new Iso7816ElementFactory();
        }
        // Empty data yields null instead of an element.
        if (this.baData.length != 0) {
            return elementFactory.make(this.baData, 0, this.baData.length);
        }
        return null;
    }

    public ConcatenatedBerTlvObjects getConcatenatedDataElements() {
        ArrayList<DataElement> list = new ArrayList<DataElement>();
        if (elementFactory == null) {
            elementFactory = new Iso7816ElementFactory();
        }
        int offsetNext = 0;
        // Each pass measures one element from its tag byte count, its length-field size and its
        // decoded value length; e.g. a two-byte tag, one length byte of 0x02 and two value bytes
        // advance offsetNext by 5.
        for (int offset = 0; offset < this.baData.length; offset = offsetNext) {
            offsetNext = offset;
            int o = BerTag.getLength(this.baData, offsetNext);
            offsetNext += o;
            int l = BerLength.getLength(this.baData, offsetNext);
            offsetNext += l;
            int vl = BerLength.getValueLength(this.baData, offsetNext - l, l);
            offsetNext += vl;
            // The factory receives the whole element, from its tag through its value.
            list.add(elementFactory.make(this.baData, offset, offsetNext - offset));
        }
        return new ConcatenatedBerTlvObjects(list);
    }

    public OddGetDataResponse(ResponseApdu responseApdu) {
        this(responseApdu.getResponseData());
    }

    public OddGetDataResponse(byte[] dataBytes) {
        this.baData = dataBytes;
    }
}
