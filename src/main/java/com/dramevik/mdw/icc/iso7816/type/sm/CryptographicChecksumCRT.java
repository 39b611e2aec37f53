/*
 * Models the template marked by ControlTemplateTag.CCT, 0xB4 or its alternate 0xB5, either decoded
 * from a buffer or assembled from typed elements. A static tag-to-class decoder lists the child
 * elements it recognises, and getElementFactory hands that decoder out. The getters pull single
 * optional children out by class through getOptionalElement, so they only find children whose tags
 * have an entry in the decoder.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
                                <xsd:extension base="ControlReferenceTemplateFormatB">
                                        <xsd:sequence>
                                                <xsd:element name="ReferenceDataForSessionKeyComputation" type="IndirectReference" minOccurs="0"/>
                                                <xsd:choice minOccurs="0">
                                                        <xsd:element name="secretKeyReference" type="DirectReference"/>
                                                </xsd:choice>
                                                <xsd:element name="usageQualifier" type="UsageQualifier" minOccurs="0"/>
                                        </xsd:sequence>
                                </xsd:extension>
*/
public class CryptographicChecksumCRT extends ControlReferenceTemplate {
    /**
     * Built once in the static block and shared by every instance; each element class is
     * registered under its primary tag only, so the alternate tags of these children have no
     * entry.
     */
    private static ElementDecoder typeMap;
    static {
        Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
        map.put(CryptographicMechanismReference.tag, CryptographicMechanismReference.class);
        map.put(FileReference.tag, FileReference.class);
        map.put(DfName.tag, DfName.class);
        map.put(DirectReference.tag, DirectReference.class);
        map.put(IndirectReference.tag, IndirectReference.class);
        map.put(KeyUsageTemplate.tag, KeyUsageTemplate.class);
        map.put(IcvNull.tag, IcvNull.class);
        map.put(IcvChain.tag, IcvChain.class);
        map.put(IcvCounter.tag, IcvCounter.class);
        map.put(Challenge.tag, Challenge.class);
        // IfdRandom is decodable here although the ten-argument constructor has no parameter for
        // it; use the varargs constructor to include one.
        map.put(IfdRandom.tag, IfdRandom.class);

        // UsageQualifier is registered under its tag constant only, so a usage qualifier under
        // any other tag value is not decoded as UsageQualifier here.
        map.put(UsageQualifier.tag, UsageQualifier.class);

        typeMap = new MapElementDecoder(map);
    }

    /**
     * Both tags come from the CCT constant, so they stay in step with ControlTemplateTag.
     */
    public static final Tag tag = ControlTemplateTag.CCT.getTag();
    public static final Tag tagAlt = ControlTemplateTag.CCT.getTagAlt();

    /**
     * Decoding constructor: the caller passes whichever of tag or tagAlt was read, and it goes
     * unchanged to the superclass with the buffer range.
     */
    public CryptographicChecksumCRT(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    /**
     * Hands the CCT constant, which holds both tag values, and the ten typed elements to the
     * superclass; there is no DirectReference, IndirectReference or IfdRandom parameter here.
     */
    public CryptographicChecksumCRT(CryptographicMechanismReference crt,
                                    FileReference fileReference, DfName df,
                                    List<DataElement> accessRule, KeyUsageTemplate keyUsageTemplate,
                                    Challenge challengeTemp, UsageQualifier usageQualifier,
                                    IcvNull icvNull, IcvChain icvChain, IcvCounter icvCounter ) {
        super(ControlTemplateTag.CCT, crt, fileReference, df, accessRule, keyUsageTemplate, challengeTemp, usageQualifier, icvNull, icvChain, icvCounter);
    }

    /**
     * Takes children in any combination, including ones the typed constructor lacks, and passes
     * them with the CCT constant.
     */
    public CryptographicChecksumCRT(DataElement... list) {
        super(ControlTemplateTag.CCT, list);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return typeMap;
    }

    /**
     * Returns the IndirectReference child found by class; decoding can produce one only because
     * IndirectReference.tag has an entry in typeMap.
     */
    public IndirectReference getReferenceDataForSessionKeyComputation() {
        return super.getOptionalElement(IndirectReference.class);
    }

    public DirectReference getSecretKeyReference(){
        return super.getOptionalElement(DirectReference.class);
    }

    /**
     * Overridden to look the qualifier up by its class, which matches the single tag entry in
     * typeMap.
     */
    @Override
    public UsageQualifier getUsageQualifier() {
        return this.getOptionalElement(UsageQualifier.class);
    }
}
