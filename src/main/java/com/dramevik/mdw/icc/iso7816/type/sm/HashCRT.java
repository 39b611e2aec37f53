/*
 * Models the template marked by ControlTemplateTag.HT, 0xAA or 0xAB, decoded from a buffer, built
 * from typed elements, or built from a list. A static decoder maps seven primary tags to child
 * classes and is returned by getElementFactory for every instance.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashCRT extends ControlReferenceTemplate {
    /**
     * The decoder has no DirectReference, IndirectReference, IfdRandom, Challenge or
     * UsageQualifier entry, so those tags inside a decoded hash template are not mapped to their
     * classes.
     */
    private static ElementDecoder typeMap;
    static {
        Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
        map.put(CryptographicMechanismReference.tag, CryptographicMechanismReference.class);
        map.put(FileReference.tag, FileReference.class);
        map.put(DfName.tag, DfName.class);
        map.put(KeyUsageTemplate.tag, KeyUsageTemplate.class);
        map.put(IcvNull.tag, IcvNull.class);
        map.put(IcvChain.tag, IcvChain.class);
        map.put(IcvCounter.tag, IcvCounter.class);

        typeMap = new MapElementDecoder(map);
    }

    public static final Tag tag = ControlTemplateTag.HT.getTag();
    public static final Tag tagAlt = ControlTemplateTag.HT.getTagAlt();

    /**
     * Keeps the tag the caller passes, whether 0xAA or 0xAB.
     */
    public HashCRT(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    /**
     * Challenge and UsageQualifier can be supplied here even though the decoder has no entry for
     * their tags; they are forwarded with the HT constant and the other eight arguments.
     */
    public HashCRT( CryptographicMechanismReference crt,
                    FileReference fileReference, DfName df,
                    List<DataElement> accessRule, KeyUsageTemplate keyUsageTemplate,
                    Challenge challengeTemp, UsageQualifier usageQualifier,
                    IcvNull icvNull, IcvChain icvChain, IcvCounter icvCounter) {
        super(ControlTemplateTag.HT, crt, fileReference, df, accessRule, keyUsageTemplate, challengeTemp, usageQualifier, icvNull, icvChain, icvCounter);
    }

    public HashCRT(DataElement... list) {
        super(ControlTemplateTag.HT, list);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return typeMap;
    }
}
