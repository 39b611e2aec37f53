/*
 * Models the template marked by ControlTemplateTag.KAT, 0xA6 or 0xA7, decoded from a buffer or
 * built from elements passed as varargs. Its static decoder maps seven child classes by primary
 * tag and is shared through getElementFactory. It has no typed constructor, so every child,
 * IfdRandom and UsageQualifier included, goes in through the varargs list.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.Map;

public class KeyAgreementCRT extends ControlReferenceTemplate {

    /**
     * Compared with CryptographicChecksumCRT this decoder drops DirectReference, the ICV elements
     * and Challenge but keeps IfdRandom and UsageQualifier.
     */
    private static ElementDecoder typeMap;
    static {
        Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
        map.put(CryptographicMechanismReference.tag, CryptographicMechanismReference.class);
        map.put(FileReference.tag, FileReference.class);
        map.put(DfName.tag, DfName.class);
        map.put(IndirectReference.tag, IndirectReference.class);
        map.put(KeyUsageTemplate.tag, KeyUsageTemplate.class);
        map.put(IfdRandom.tag, IfdRandom.class);
        // The usage qualifier is keyed by tag, as in CryptographicChecksumCRT.
        map.put(UsageQualifier.tag, UsageQualifier.class);

        typeMap = new MapElementDecoder(map);
    }

    public static final Tag tag = ControlTemplateTag.KAT.getTag();
    public static final Tag tagAlt = ControlTemplateTag.KAT.getTagAlt();

    /**
     * The caller's tag is passed through, so the instance keeps whichever of 0xA6 or 0xA7 was
     * read.
     */
    public KeyAgreementCRT(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    public KeyAgreementCRT(DataElement... e) {
        super(ControlTemplateTag.KAT, e);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return typeMap;
    }
}
