/*
 * Template under tag 5FC10A that pairs an issuer identification number with a cardholder public
 * key. It is built from the two elements, or from two raw byte arrays that are first wrapped in
 * those element classes, or parsed from bytes. Parsing uses a map, built once at class load, from
 * the two child tags to their classes. Both getters use getMandatoryElement, so each child is
 * required when it is read.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.pki.CvcCardholderPublicKey;
import com.dramevik.mdw.icc.iso7816.type.pki.CvcIssuerIdentificationNumber;

import java.util.HashMap;
import java.util.Map;

public class CardCertificateStaticPublicKey extends Template {

    public static final Tag tag = new Tag(0x5FC10A);

    private static ElementDecoder tagClasses;
    static {
        Map<Tag, Class <? extends DataElement>> tagClasses = new
            HashMap<Tag, Class <? extends DataElement>>();
        tagClasses.put(CvcIssuerIdentificationNumber.tag,
                CvcIssuerIdentificationNumber.class);
        tagClasses.put(CvcCardholderPublicKey.tag, 
                CvcCardholderPublicKey.class);
        CardCertificateStaticPublicKey.tagClasses
            = new MapElementDecoder(tagClasses);
    }

    public CardCertificateStaticPublicKey(
           CvcIssuerIdentificationNumber issuerIdentificationNumber,
           CvcCardholderPublicKey cardholderPublicKey) {
        super(tag, issuerIdentificationNumber, cardholderPublicKey);
    }

    public CardCertificateStaticPublicKey(
           byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    public CardCertificateStaticPublicKey(
            byte [] issuerIdentificationNumber,
            byte [] cardholderPublicKey) {
        super(tag,
                new CvcIssuerIdentificationNumber(issuerIdentificationNumber),
                new CvcCardholderPublicKey(cardholderPublicKey));
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return tagClasses; 
    }

    /**
     * Returns the issuer number's raw octets through getBytes.
     */
    public byte [] getIssuerId() {
        return getMandatoryElement(
                CvcIssuerIdentificationNumber.class).getBytes();
    }

    /**
     * Returns the key element's value as produced by its no-argument getBerValue, not through
     * getBytes as the issuer getter does.
     */
    public byte [] getPublicKey() {
        return getMandatoryElement(
                CvcCardholderPublicKey.class).getBerValue();
    }
}
