/*
 * Models a template under tag 0x64 whose decoder recognizes only a PinUsagePolicy child at tag
 * 0x5F2F. It can be built from an element list or array, or decoded from a whole array or a slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmdTemplate extends Template {
    /**
     * 0b1100100 is 0x64.
     */
    public static final Tag tag = new Tag(0b1100100);
    private static ElementDecoder tagMap;

    static {
        // Built once and shared; the key is a two-byte tag, unlike the single-byte keys in the
        // other templates.
        Map map = new HashMap<>();
        map.put(new Tag(0x5F2F), PinUsagePolicy.class);
        tagMap = new MapElementDecoder(map);
    }
    
    public FmdTemplate(List<DataElement> elements) {
        super(tag, elements);
    }
    
    public FmdTemplate(byte[] b) {
        super(tag, b, 0, b.length);
    }
    
    public FmdTemplate(byte[] b, int o, int l) {
        super(tag, b, o, l);
    }
    
    public FmdTemplate(DataElement[] elements) {
        super(tag, elements);
    }
    
    @Override
    protected final ElementDecoder getElementFactory() {
        return tagMap;
    }
}
