/*
 * Factory that maps top-level tags from this package, and a few from the pki and sm packages, to
 * their element classes. The table is built once in a static block from each class's own TAG
 * constant. It is passed, together with ImplicitOctetString and ImplicitConstructedSequence, to
 * the MapDataElementFactory superclass. Templates such as FcpTemplate and FmdTemplate hold
 * separate factories for their children, so tag 0x5F2F is known both here and inside FmdTemplate.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.pki.CvcCardholderPublicKey;
import com.dramevik.mw.icc.iso7816.type.pki.CvcIssuerIdentificationNumber;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;

import java.util.HashMap;
import java.util.Map;

public class Iso7816ElementFactory extends MapDataElementFactory {

    /**
     * One map shared by every instance; it is a mutable HashMap, so a put made at run time is seen
     * by all factories built from it.
     */
    public static final Map<BerTag, Class<? extends DataElement>> iso7816TagMap;

    static {
        iso7816TagMap = new HashMap<>();
        // Reading FcpTemplate.TAG here initialises FcpTemplate, so its static block runs and
        // builds its child factory first; if two TAG constants are equal keys, the later put wins.
        iso7816TagMap.put(FcpTemplate.TAG, FcpTemplate.class);
        iso7816TagMap.put(FmdTemplate.TAG, FmdTemplate.class);
        iso7816TagMap.put(DiscretionaryTemplate.TAG, DiscretionaryTemplate.class);
        iso7816TagMap.put(CardHolderData.TAG, CardHolderData.class);
        iso7816TagMap.put(Address.TAG, Address.class);
        iso7816TagMap.put(DateOfBirth.TAG, DateOfBirth.class);
        iso7816TagMap.put(CardHolderName.TAG, CardHolderName.class);
        iso7816TagMap.put(ApplicationRelatedData.TAG, ApplicationRelatedData.class);
        iso7816TagMap.put(ApplicationEffectiveDate.TAG, ApplicationEffectiveDate.class);
        iso7816TagMap.put(ApplicationExpirationDate.TAG, ApplicationExpirationDate.class);
        iso7816TagMap.put(DiscretionaryData.TAG, DiscretionaryData.class);
        iso7816TagMap.put(TagList.TAG, TagList.class);
        iso7816TagMap.put(ApplicationTemplate.TAG, ApplicationTemplate.class);
        iso7816TagMap.put(ApplicationCapabilityDescriptionTemplate.TAG, ApplicationCapabilityDescriptionTemplate.class);
        iso7816TagMap.put(CardCertificateStaticPublicKey.TAG, CardCertificateStaticPublicKey.class);
        iso7816TagMap.put(CvcIssuerIdentificationNumber.TAG, CvcIssuerIdentificationNumber.class);
        iso7816TagMap.put(CvcCardholderPublicKey.TAG, CvcCardholderPublicKey.class);
        iso7816TagMap.put(Aid.TAG, Aid.class);
        iso7816TagMap.put(UniformRessourceLocator.TAG, UniformRessourceLocator.class);
        iso7816TagMap.put(PinUsagePolicy.TAG, PinUsagePolicy.class);
        iso7816TagMap.put(CryptographicMechanismIdentifier.TAG, CryptographicMechanismIdentifier.class);
        iso7816TagMap.put(CardCapabilityDescriptionTemplate.TAG, CardCapabilityDescriptionTemplate.class);
        iso7816TagMap.put(KeyUsageTemplate.TAG, KeyUsageTemplate.class);
    }

    public Iso7816ElementFactory() {
        // Every instance gets the same tag map plus the two general element classes.
        super(iso7816TagMap, ImplicitOctetString.class, ImplicitConstructedSequence.class);
    }
}
