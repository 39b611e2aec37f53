package com.dramevik.mw.icc.asn1.type;

import java.util.Map;
import java.util.Set;

/**
 * data element factory that attempts to match internal ASN.1 object classes based on tag map
 */
public class MapDataElementFactory extends DataElementFactory
{
    /**
     * Looks up the class for each tag directly, so parsing does not depend on element order.
     */
    public Map<BerTag, Class<? extends DataElement>> tagMap;
    public Class<? extends DataElement> defaultSimple;
    public Class<? extends DataElement> defaultConstructed;


    /**
     * constructor with no defaults provided
     *
     * @param tagMap
     *            map of BerTags to ASN.1 classes
     */
    public MapDataElementFactory(final Map<BerTag, Class<? extends DataElement>> tagMap)
    {
        this.tagMap = tagMap;
        this.defaultSimple = null;
        this.defaultConstructed = null;
    }


    /**
     * constructor with default simple and constructed ASN.1 classes
     *
     * @param tagMap
     *            map of BerTags to ASN.1 classes
     * @param defaultSimple
     *            default for non-TLV structures
     * @param defaultConstructed
     *            default for TLV structures
     */
    public MapDataElementFactory(final Map<BerTag, Class<? extends DataElement>> tagMap, final Class<? extends DataElement> defaultSimple, final Class<? extends DataElement> defaultConstructed)
    {
        this.tagMap = tagMap;
        this.defaultSimple = defaultSimple;
        this.defaultConstructed = defaultConstructed;
    }


    @Override
    public Class<? extends DataElement> getCls(final BerTag tag)
    {
        Class<? extends DataElement> cls = tagMap.get(tag);
        // Unmapped tags fall back to the default for their form; null when built without defaults.
        if (cls == null)
        {
            if (tag.isConstructed())
            {
                cls = defaultConstructed;
            }
            else
            {
                cls = defaultSimple;
            }
        }
        return cls;
    }


    @Override
    public Set<BerTag> getTagSet()
    {
        // The map's live key view, so changes to the map show through.
        return tagMap.keySet();
    }
}
