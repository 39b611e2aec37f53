package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the ASN.1 type {@code CryptographicChecksumCRT}.
 */
public class CryptographicChecksumCRT extends ControlReferenceTemplate {

    /**
     * 0xB4, with TAG_CC being 0xB5.
     */
    public static final BerTag TAG = CrtTag.CCT.getTag();

    public static final BerTag TAG_CC = CrtTag.CCT.getTagCc();

    /**
     * Maps each tag allowed inside a CCT to the class used to decode it. Tags not in this map are
     * handled by MapDataElementFactory, not here.
     */
    public static DataElementFactory elementFactory;

    static {
        // The set of allowed elements differs for each template type. This one includes the ICV
        // variants, Challenge and UsageQualifier.
        Map<BerTag, Class<? extends DataElement>> map = new HashMap<>();

        map.put(CryptographicMechanismReference.TAG, CryptographicMechanismReference.class);
        map.put(FileReference.TAG, FileReference.class);
        map.put(DfName.TAG, DfName.class);
        map.put(DirectReference.TAG, DirectReference.class);
        map.put(IndirectReference.TAG, IndirectReference.class);
        map.put(KeyUsageTemplate.TAG, KeyUsageTemplate.class);
        map.put(IcvNull.TAG, IcvNull.class);
        map.put(IcvChain.TAG, IcvChain.class);
        map.put(IcvCounter.TAG, IcvCounter.class);
        map.put(Challenge.TAG, Challenge.class);
        map.put(IfdRandom.TAG, IfdRandom.class);
        map.put(UsageQualifier.TAG, UsageQualifier.class);

        elementFactory = new MapDataElementFactory(map);
    }

    /**
     * Create instance.
     *
     * @param tag the tag
     * @param value to value
     * @param offset offset to start reading from
     * @param length the length
     */
    public CryptographicChecksumCRT(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param elements ASN.1 data elements
     */
    public CryptographicChecksumCRT(DataElement... elements) {
        // The varargs form takes the elements as given, so the caller controls which ones appear
        // and in what order.
        super(CrtTag.CCT, elements);
    }

    /**
     * Create instance.
     *
     * @param mechanismId cryptographic mechanism reference
     * @param fileRef file reference
     * @param dfName DF name
     * @param refList key references
     * @param usageTemplate key usage template
     * @param derivationData derivation data
     * @param usageQualifier usage qualifier
     * @param icvNull null initial chaining vector
     * @param icvChain chained initial chaining vector
     * @param icvCounter counter initial chaining vector
     */
    public CryptographicChecksumCRT(
            CryptographicMechanismReference mechanismId,
            FileReference fileRef,
            DfName dfName,
            List<DataElement> refList,
            KeyUsageTemplate usageTemplate,
            Challenge derivationData,
            UsageQualifier usageQualifier,
            IcvNull icvNull,
            IcvChain icvChain,
            IcvCounter icvCounter) {
        // Absent elements are passed as null. Their handling is left to ControlReferenceTemplate.
        super(CrtTag.CCT, mechanismId, fileRef, dfName, refList, usageTemplate, derivationData, usageQualifier, icvNull,
              icvChain, icvCounter);
    }

    @Override
    public DataElementFactory getElementFactory() {
        return CryptographicChecksumCRT.elementFactory;
    }

    /**
     * @return the reference data for session key computation or {@code null} if not present
     */
    public IndirectReference getReferenceDataForSessionKeyComputation() {
        // Returns the IndirectReference element, or null if the template has none.
        return super.getOptionalElement(IndirectReference.class);
    }

    /**
     * @return the secret key reference if present or {@code null} otherwise
     */
    public DirectReference getSecretKeyReference() {
        // Returns the DirectReference element, or null if the template has none.
        return super.getOptionalElement(DirectReference.class);
    }

    /**
     * @return the usage qualifier if present or {@code null} otherwise
     */
    @Override
    public UsageQualifier getUsageQualifier() {
        return getOptionalElement(UsageQualifier.class);
    }
}
