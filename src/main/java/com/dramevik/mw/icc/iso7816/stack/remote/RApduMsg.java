/*
 * Encodes a response APDU as a constructed message under the RAPDU tag. It holds optional response
 * data and a status word, and decodes back into an RdataResponseApdu.
 */
package com.dramevik.mw.icc.iso7816.stack.remote;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.ImplicitShort;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.apdu.RdataResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RApduMsg extends ImplicitConstructedSequence {
    public static final BerTag RDATA = new BerTag(128, false, 0);
    public static final BerTag SW = new BerTag(128, false, 1);

    public static final DataElementFactory rapduElementFactory;
    static {
        HashMap elementMap = new HashMap<>();
        elementMap.put(RDATA, ImplicitOctetString.class);
        elementMap.put(SW, ImplicitShort.class);
        rapduElementFactory = new MapDataElementFactory(elementMap);
    }

    public RApduMsg(ResponseApdu rapdu) {
        super(CardServer.RAPDU, makeElementList(rapdu));
    }

    public RApduMsg(byte[] buf, int offset, int lim) {
        super(CardServer.RAPDU, buf, offset, lim);
    }

    public static List<DataElement> makeElementList(ResponseApdu rapdu) {
        List<DataElement> elementList = new ArrayList<DataElement>();
        byte[] data = rapdu.getResponseData();
        // Null and empty data are both left out, so either comes back from getResponseApdu as null
        // data. For example, a bare 9000 response travels as the SW child only.
        if (data != null && data.length > 0)
            elementList.add(new ImplicitOctetString(RDATA, data));
        elementList.add(new ImplicitShort(SW, rapdu.getSw()));
        return elementList;
    }

    @Override
    public DataElementFactory getElementFactory() {
        return rapduElementFactory;
    }

    public ResponseApdu getResponseApdu() {
        DataElement de = getOptionalElement(RDATA);
        byte[] data = (de != null) ? ((ImplicitOctetString) de).getBytes()
                : null;
        // The status word travels as a short element and is joined again with whatever data was
        // sent.
        int sw = ((ImplicitShort) getMandatoryElement(SW)).getValue();
        return new RdataResponseApdu(data, sw);
    }
}
