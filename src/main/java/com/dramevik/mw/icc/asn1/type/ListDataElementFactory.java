package com.dramevik.mw.icc.asn1.type;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * data element factory that attempts to match internal ASN.1 object classes based on list of classes
 */
public class ListDataElementFactory extends DataElementFactory
{
    public List<Class<? extends DataElement>> clsList;
    public Iterator<Class<? extends DataElement>> clsListState;

    public Class<? extends DataElement> defaultSimple;
    public Class<? extends DataElement> defaultConstructed;


    /**
     * constructor with no defaults provided
     *
     * @param clsList
     *            list of ASN.1 classes
     */
    public ListDataElementFactory(final List<Class<? extends DataElement>> clsList)
    {
        this.clsListState = clsList.iterator();
        this.clsList = clsList;
        this.defaultSimple = null;
        this.defaultConstructed = null;
    }


    /**
     * constructor with defaults provided
     *
     * @param clsList
     *            list of ASN.1 classes
     * @param defaultSimple
     *            default for non-TLV structures
     * @param defaultConstructed
     *            default for TLV structures
     */
    public ListDataElementFactory(final List<Class<? extends DataElement>> clsList, final Class<? extends DataElement> defaultSimple, final Class<? extends DataElement> defaultConstructed)
    {
        this.clsListState = clsList.iterator();
        this.clsList = clsList;
        this.defaultSimple = defaultSimple;
        this.defaultConstructed = defaultConstructed;
    }


    /**
     * Walks the class list in step with successive calls, one call per parsed element; a class
     * whose TAG does not match is consumed and skipped, so matching only ever moves forward.
     */
    @Override
    public Class<? extends DataElement> getCls(final BerTag tag)
    {
        if (clsListState.hasNext())
        {
            Class<? extends DataElement> cls = clsListState.next();
            try
            {
                // getField also finds a public TAG inherited from a superclass, whereas getTagSet
                // uses getDeclaredField and sees only the class's own.
                BerTag clsTag = (BerTag) cls.getField("TAG").get(null);
                if (!clsTag.equals(tag))
                {
                    return getCls(tag);
                }
            }
            catch (Exception ex)
            {
                // class doesn't define a usable tag; take it as is
            }
            // A class with no readable TAG is returned for any tag.
            return cls;
        }
        // When the list is used up, the default for the tag's form is used, which is null if none
        // was given.
        if (tag.isConstructed())
        {
            return defaultConstructed;
        }
        else
        {
            return defaultSimple;
        }
    }


    /**
     * Returns the live list; the iterator made at construction is not reset, so changing the list
     * mid-iteration breaks it.
     */
    public List<Class<? extends DataElement>> getClsList()
    {
        return clsList;
    }


    @Override
    public Set<BerTag> getTagSet()
    {
        Set<BerTag> set = new HashSet<>();
        for (int i = 0; i < clsList.size(); i++)
        {
            Class<?> cls = clsList.get(i);
            try
            {
                BerTag tag = (BerTag) cls.getDeclaredField("TAG").get(null);
                set.add(tag);
            }
            catch (Exception ex)
            {
                // skip this item
            }
        }
        return set;
    }
}
