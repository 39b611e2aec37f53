/*
 * Decodes a public key template from a BER byte range. The constructor passes the range and the
 * outer PUBLIC_KEY_TEMPLATE_TAG to Template, which gets the decoder for inner elements from
 * getElementFactory. The static block builds one MapElementDecoder that maps the modulus, exponent
 * and public key data tags, plus 0x80, to ImplicitOctetString, so each of those children is kept
 * as raw octets.
 */
package com.dramevik.mdw.data.iso;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class PublicKeyTemplate extends Template {

    public static final Tag PUBLIC_KEY_TEMPLATE_TAG;
    public static final Tag MODULUS_TAG;
    public static final Tag EXPONENT_TAG;
    public static final Tag PUBLIC_KEY_DATA_TAG;
    /**
     * Shared by every instance. It is set once in the static initializer, which runs before any
     * constructor can call getElementFactory.
     */
    private static ElementDecoder typeMap;

    public PublicKeyTemplate(byte[] berArray, int index, int limit) {
        super(PUBLIC_KEY_TEMPLATE_TAG, berArray, index, limit);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return typeMap;
    }

    static {

        PUBLIC_KEY_TEMPLATE_TAG = new Tag(0x7f49);
        new Tag(0x80);
        MODULUS_TAG = new Tag(0x81);
        EXPONENT_TAG = new Tag(0x82);
        PUBLIC_KEY_DATA_TAG = new Tag(0x86);

        Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();

        map.put(MODULUS_TAG, ImplicitOctetString.class);
        map.put(EXPONENT_TAG, ImplicitOctetString.class);
        map.put(PUBLIC_KEY_DATA_TAG, ImplicitOctetString.class);
        map.put(new Tag(0x80), ImplicitOctetString.class);

        typeMap = new MapElementDecoder(map);
    }
}
