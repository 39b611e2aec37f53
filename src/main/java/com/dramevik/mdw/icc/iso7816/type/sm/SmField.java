/*
 * Models a template under 0xB0 or its alternate 0xB1 that groups the data objects of this package,
 * decoded from a buffer or built from an element list. One static decoder maps each recognised
 * child tag to its class, and getElementFactory returns it for every instance. SmField maps its
 * own two tags to itself, so an SmField may appear inside another.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmField extends com.dramevik.mdw.icc.iso7816.type.Template {
    private static ElementDecoder typeMap;

    /**
     * These two fields are declared above the static block, so they are already set when it
     * registers them; moving the block above them would put null keys into the map.
     */
    private static Tag tag = new Tag(0xB0);
    private static Tag tagAlt = new Tag(0xB1);

    static {
        // Most element classes go in under both their tag and their alternate tag; CommandHeader,
        // CryptographicChecksum, SecuredSw and DigitalSignature have one entry each.
        Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
        map.put(PlainValue.tag, PlainValue.class);
        map.put(PlainValue.tagAlt, PlainValue.class);

        map.put(CryptogramOfSmField.tag, CryptogramOfSmField.class);
        map.put(CryptogramOfSmField.alternateTag, CryptogramOfSmField.class);
        map.put(CryptogramOfBerTlv.tag, CryptogramOfBerTlv.class);
        map.put(CryptogramOfBerTlv.alternateTag, CryptogramOfBerTlv.class);
        map.put(CryptogramOfUnstructuredData.tag, CryptogramOfUnstructuredData.class);
        map.put(CryptogramOfUnstructuredData.alternateTag, CryptogramOfUnstructuredData.class);

        map.put(CommandHeader.tag, CommandHeader.class);
        map.put(CryptographicChecksum.tag, CryptographicChecksum.class);
        map.put(HashCode.tag, HashCode.class);
        map.put(HashCode.tagAlt, HashCode.class);
        map.put(Certificate.tag, Certificate.class);
        map.put(Certificate.alternateTag, Certificate.class);
        map.put(Seid.tag, Seid.class);
        map.put(Seid.tagAlt, Seid.class);
        map.put(UnsecuredNe.tag, UnsecuredNe.class);
        map.put(UnsecuredNe.tagAlt, UnsecuredNe.class);
        // 0x99 is also ProcessingStatus's tag; a map key holds one class, and here it is
        // SecuredSw.
        map.put(SecuredSw.tag, SecuredSw.class);
        map.put(InputElementForSignature.tag, InputElementForSignature.class);
        map.put(InputElementForSignature.tagAlt, InputElementForSignature.class);
        map.put(PublicKey.tag, PublicKey.class);
        map.put(PublicKey.tagAlt, PublicKey.class);
        map.put(DigitalSignature.tag, DigitalSignature.class);
        map.put(AuthenticationCRT.tag, AuthenticationCRT.class);
        map.put(AuthenticationCRT.alternateTag, AuthenticationCRT.class);
        map.put(KeyAgreementCRT.tag, KeyAgreementCRT.class);
        map.put(KeyAgreementCRT.tagAlt, KeyAgreementCRT.class);
        map.put(HashCRT.tag, HashCRT.class);
        map.put(HashCRT.tagAlt, HashCRT.class);
        // Maps the template's own tags to this class, letting decoding nest SmField inside
        // SmField.
        map.put(tag, SmField.class);
        map.put(tagAlt, SmField.class);
        map.put(PlainBerTlv.tag, PlainBerTlv.class);
        map.put(PlainBerTlv.tagAlt, PlainBerTlv.class);
        map.put(CryptographicChecksumCRT.tag, CryptographicChecksumCRT.class);
        map.put(CryptographicChecksumCRT.tagAlt, CryptographicChecksumCRT.class);
        map.put(DigitalSignatureCRT.tag, DigitalSignatureCRT.class);
        map.put(DigitalSignatureCRT.tagAlt, DigitalSignatureCRT.class);
        map.put(ConfidentialityCRT.tag, ConfidentialityCRT.class);
        map.put(ConfidentialityCRT.alternateTag, ConfidentialityCRT.class);

        typeMap =  new MapElementDecoder(map);
    }


    /**
     * The list-based constructors default to 0xB0; the boolean variant picks 0xB1 when true.
     */
    public SmField(List<DataElement> elements) {
        super(tag, elements);
    }

    public SmField(boolean b, List<DataElement> e) {
        super(b ? tagAlt : tag, e);
    }

    /**
     * true selects tagAlt (0xB1) and false selects tag (0xB0).
     */
    public SmField(boolean b, byte[] buf, int offset, int len) {
        super(b ? tagAlt : tag, buf, offset, len);
    }

    /**
     * The buffer form without a flag always decodes under 0xB0.
     */
    public SmField(byte[] buf, int offset, int len) {
        super(tag, buf, offset, len);
    }

    /**
     * Final, so subclasses always use this shared decoder.
     */
    @Override
    protected final ElementDecoder getElementFactory() {
        return typeMap;
    }
}
