/*
 * Encodes a command APDU as a constructed message under the CAPDU tag with up to three children:
 * the four header bytes, the command data and Ne. makeElementList builds the children for sending,
 * and the buffer constructor decodes them with capduElementFactory. getApdu rebuilds a RawApdu
 * from whichever children are present.
 */
package com.dramevik.mw.icc.iso7816.stack.remote;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.RawApdu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CApduMsg extends ImplicitConstructedSequence {
    public static final BerTag CHDR = new BerTag(128, false, 0);
    public static final BerTag CDATA = new BerTag(128, false, 1);
    public static final BerTag NE = new BerTag(128, false, 2);

    public static final DataElementFactory capduElementFactory;

    static {
        HashMap elementMap = new HashMap<>();
        elementMap.put(CHDR, ImplicitOctetString.class);
        elementMap.put(CDATA, ImplicitOctetString.class);
        elementMap.put(NE, ImplicitVarInt.class);
        capduElementFactory = new MapDataElementFactory(elementMap);
    }

    public CApduMsg(CommandApdu capdu) {
        super(CardServer.CAPDU, makeElementList(capdu));
    }

    public CApduMsg(byte[] buf, int offset, int lim) {
        super(CardServer.CAPDU, buf, offset, lim);
        // Decoding rejects any header that is not exactly four bytes; getApdu relies on this when
        // it reads indexes 0 to 3.
        if (((ImplicitOctetString) getMandatoryElement(CHDR))
                .getBerValueLength() != 4) {
            throw new RuntimeException("header");
        }
    }

    public static List<DataElement> makeElementList(CommandApdu capdu) {
        List<DataElement> elementList = new ArrayList<DataElement>();
        elementList.add(new ImplicitOctetString(CHDR, capdu.getHeader()));
        // Absent fields are left out rather than sent empty. This lets the receiver tell an APDU
        // with no data or no Ne apart from one with empty data or an Ne of 0.
        if (capdu.getNc() != null)
            elementList.add(new ImplicitOctetString(CDATA,
                    capdu.getCommandData()));

        if (capdu.getNe() != null)
            elementList.add(new ImplicitVarInt(NE, capdu.getNe()));
        return elementList;
    }

    public CommandApdu getApdu() {
        byte[] hdrb = ((ImplicitOctetString) getMandatoryElement(CHDR))
                .getBytes();
        // Masking turns each signed byte into 0..255, so a CLA byte of 0x80 gives 128 instead of
        // -128.
        int cls = hdrb[0] & 0xff;
        int ins = hdrb[1] & 0xff;
        int p1 = hdrb[2] & 0xff;
        int p2 = hdrb[3] & 0xff;
        DataElement de = getOptionalElement(CDATA);
        byte[] data = (de != null) ? ((ImplicitOctetString) de).getBytes()
                : null;
        de = getOptionalElement(NE);
        Integer ne = (de != null) ? ((ImplicitVarInt) de).getValue() : null;
        // Each combination of present data and Ne selects the matching RawApdu constructor,
        // mirroring which children makeElementList wrote.
        if (data == null && ne == null)
            return new RawApdu(cls, ins, p1, p2);
        else if (data == null && ne != null)
            return new RawApdu(cls, ins, p1, p2, ne);
        else if (data != null && ne == null)
            return new RawApdu(cls, ins, p1, p2, data);
        else
            return new RawApdu(cls, ins, p1, p2, data, ne);
    }

    @Override
    public DataElementFactory getElementFactory() {
        return capduElementFactory;
    }
}
