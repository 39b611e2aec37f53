/*
 * Sets up a MapElementDecoder with a fixed table from tags to the DataElement classes for card
 * templates and data objects, and hands ImplicitOctetString and ImplicitConstructedSequence to the
 * superclass constructor as further classes.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.pki.CvcCardholderPublicKey;
import com.dramevik.mdw.icc.iso7816.type.pki.CvcIssuerIdentificationNumber;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.KeyUsageTemplate;

import java.util.HashMap;
import java.util.Map;

// ===========================================================================
// class TemplateFactory
//
// A MapElementDecoder to build ISO2 templates from TLV
// ===========================================================================

public final class TemplateFactory extends MapElementDecoder
{
   /**
    * The map is static and shared by every instance; the static block below fills it once, before
    * any constructor can run, and this class never changes it afterwards.
    */
   private static Map<Tag, Class<? extends DataElement>> templateClasses =
      new HashMap<Tag, Class<? extends DataElement>>();
   static {
   // Keys are the tag constants declared by each class, so HashMap lookup relies on Tag's equals
   // and hashCode; if two classes declared an equal tag, the later put would replace the earlier
   // one, so the order of registration matters only in that case.
   templateClasses.put(FcpTemplate.tag, FcpTemplate.class);
   templateClasses.put(FmdTemplate.tag, FmdTemplate.class);
   templateClasses.put(DiscretionaryTemplate.tag, DiscretionaryTemplate.class);
   templateClasses.put(CardHolderData.tag, CardHolderData.class);
   templateClasses.put(Address.tag, Address.class);
   templateClasses.put(DateOfBirth.tag, DateOfBirth.class);
   templateClasses.put(CardHolderName.tag, CardHolderName.class);
   templateClasses.put(ApplicationRelatedData.tag,
      ApplicationRelatedData.class);
   templateClasses.put(ApplicationEffectiveDate.tag,
      ApplicationEffectiveDate.class);
   templateClasses.put(ApplicationExpirationDate.tag,
      ApplicationExpirationDate.class);
   templateClasses.put(DiscretionaryData.tag, DiscretionaryData.class);
   templateClasses.put(TagList.TAG, TagList.class);
   templateClasses.put(ApplicationTemplate.tag, ApplicationTemplate.class);
   templateClasses.put(ApplicationCapabilityDescriptionTemplate.tag,
      ApplicationCapabilityDescriptionTemplate.class);
   templateClasses.put(CardCertificateStaticPublicKey.tag,
      CardCertificateStaticPublicKey.class);
   templateClasses.put(CvcIssuerIdentificationNumber.tag,
      CvcIssuerIdentificationNumber.class);
   templateClasses.put(CvcCardholderPublicKey.tag,
         CvcCardholderPublicKey.class);
   templateClasses.put(Aid.tag, Aid.class);
   templateClasses.put(UniformRessourceLocator.TAG, UniformRessourceLocator.class);
   templateClasses.put(PinUsagePolicy.TAG, PinUsagePolicy.class);
   templateClasses.put(CryptographicMechanismIdentifier.tag,
      CryptographicMechanismIdentifier.class);
   templateClasses.put(CardCapabilityDescriptionTemplate.tag,
      CardCapabilityDescriptionTemplate.class);
   templateClasses.put(KeyUsageTemplate.tag, KeyUsageTemplate.class);
   }

   /**
    * Every instance passes the same map object to the superclass, so a change made to it there
    * would be seen by all factories.
    */
   public TemplateFactory()
   {
      super(templateClasses, ImplicitOctetString.class, ImplicitConstructedSequence.class);
   }

}
