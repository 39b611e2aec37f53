/*
 * Models the template marked by ControlTemplateTag.DST, 0xB6 or 0xB7, decoded from a buffer or
 * built from a list of elements. Its static decoder recognises six child classes, each under its
 * primary tag, and getElementFactory returns that one shared decoder. Unlike
 * CryptographicChecksumCRT it has no typed constructor and no extra getters, so children are
 * supplied or read through the generic superclass paths.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;

import java.util.HashMap;
import java.util.Map;

/*
        <xsd:complexType name="DigitalSignatureCRT">
                <xsd:complexContent>
                        <xsd:extension base="ControlReferenceTemplateFormatA">
                                <xsd:sequence>
                                        <xsd:choice>
                                                <xsd:sequence>
                                                        <xsd:element name="ifdRandom" type="IfdRandom" minOccurs="0" maxOccurs="1"/>
                                                        <xsd:element name="keyUsageTemplate" type="KeyUsageTemplate" minOccurs="0"
                                                                maxOccurs="1"/>
                                                </xsd:sequence>
                                        </xsd:choice>
                                </xsd:sequence>
                        </xsd:extension>
                </xsd:complexContent>
        </xsd:complexType>
*/
public class DigitalSignatureCRT extends ControlReferenceTemplate {

    /**
     * Shared by all instances; it has no entry for UsageQualifier, Challenge or the ICV elements,
     * so those are not mapped to their classes inside this template.
     */
    private static ElementDecoder typeMap;
    static {
        Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
        map.put(CryptographicMechanismReference.tag, CryptographicMechanismReference.class);
        map.put(FileReference.tag, FileReference.class);
        map.put(DfName.tag, DfName.class);
        map.put(DirectReference.tag, DirectReference.class);
        map.put(IfdRandom.tag, IfdRandom.class);
        map.put(KeyUsageTemplate.tag, KeyUsageTemplate.class);

        typeMap = new MapElementDecoder ( map );
    }

    public static final Tag tag = ControlTemplateTag.DST.getTag();
    public static final Tag tagAlt = ControlTemplateTag.DST.getTagAlt();

    /**
     * The tag read from the data, primary or alternate, is passed through unchanged.
     */
    public DigitalSignatureCRT(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    /**
     * The varargs array goes straight to the superclass together with the DST constant.
     */
    public DigitalSignatureCRT(DataElement... list) {
        super(ControlTemplateTag.DST, list);
    }

    /**
     * Final, so subclasses cannot swap in another decoder.
     */
    @Override
    protected final ElementDecoder getElementFactory() {
        return typeMap;
    }
}
