package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.sm.crt.Challenge;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvChain;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvCounter;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IcvNull;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the ASN.1 type {@code HashCRT}.
 */
public class HashCRT extends ControlReferenceTemplate {

    /**
     * 0xAA, with TAG_CC being 0xAB.
     */
    public static final BerTag TAG = CrtTag.HT.getTag();

    public static final BerTag TAG_CC = CrtTag.HT.getTagCc();

    /**
     * The HT maps no key reference, Challenge or UsageQualifier tags. Only the mechanism, file,
     * DF, usage template and ICV elements are decoded as their types.
     */
    public static DataElementFactory elementFactory;

    static {
        // Accepted tags when parsing a hash template.
        Map<BerTag, Class<? extends DataElement>> map = new HashMap<>();

        map.put(CryptographicMechanismReference.TAG, CryptographicMechanismReference.class);
        map.put(FileReference.TAG, FileReference.class);
        map.put(DfName.TAG, DfName.class);
        map.put(KeyUsageTemplate.TAG, KeyUsageTemplate.class);
        map.put(IcvNull.TAG, IcvNull.class);
        map.put(IcvChain.TAG, IcvChain.class);
        map.put(IcvCounter.TAG, IcvCounter.class);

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
    public HashCRT(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param elements list of data element
     */
    public HashCRT(DataElement... elements) {
        super(CrtTag.HT, elements);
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
    public HashCRT(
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
        // Unlike the map, this constructor also passes references, derivation data and a usage
        // qualifier, so a built HT can hold elements that the factory would not decode back as
        // those types.
        super(CrtTag.HT, mechanismId, fileRef, dfName, refList, usageTemplate, derivationData, usageQualifier, icvNull,
              icvChain, icvCounter);
    }

    @Override
    public DataElementFactory getElementFactory() {
        return HashCRT.elementFactory;
    }
}
