/*
 * Template with tag 0x64 whose own factory knows a single child tag, 0x5F2F, which it decodes as
 * PinUsagePolicy. Instances come from a list or array of child elements, or from a byte range
 * holding the encoded value.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmdTemplate extends Template {

    public static final BerTag TAG = new BerTag(0x64);

    /**
     * Shared by every FmdTemplate and set once in the static block; any child tag other than
     * 0x5F2F is absent from its table.
     */
    public static DataElementFactory elementFactory;

    static {
        Map<BerTag, Class<? extends DataElement>> elementTypes = new HashMap<>();

        elementTypes.put(new BerTag(0x5F2F), PinUsagePolicy.class);

        elementFactory = new MapDataElementFactory(elementTypes);
    }

    public FmdTemplate(List<DataElement> dataElements) {
        super(TAG, dataElements);
    }

    public FmdTemplate(byte[] buffer) {
        super(TAG, buffer, 0, buffer.length);
    }

    public FmdTemplate(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }

    public FmdTemplate(DataElement[] dataElements) {
        super(TAG, dataElements);
    }

    @Override
    public DataElementFactory getElementFactory() {
        return elementFactory;
    }
}
