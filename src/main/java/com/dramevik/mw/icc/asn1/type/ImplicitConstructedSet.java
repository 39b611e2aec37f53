/*
 * Holds a list of child elements under one tag, and compares them as an unordered multiset.
 * Parsing reads back-to-back TLVs from the value region, and each child slice, tag and length
 * included, goes to the factory from getElementFactory. Encoding and getBerValueLength both go
 * over the non-null children in list order. The lookup methods filter by tag or class, and sort
 * regroups the children by tag before encoding.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImplicitConstructedSet extends DataElement implements DataElementContainer
{
    /**
     * Shared by every instance unless getElementFactory is overridden.
     */
    public static final DataElementFactory universalElementFactory = new UniversalDataElementFactory();

    public List<DataElement> elementList;


    public ImplicitConstructedSet(final BerTag tag, final List<DataElement> elementList)
    {
        
        super(tag);
        
        this.elementList = elementList;
    }


    public ImplicitConstructedSet(final BerTag tag, final byte[] buffer, int offset, final int length)
    {
        
        super(tag);
        
        final int indexLimit = offset + length;
        final DataElementFactory elementFactory = getElementFactory();
        this.elementList = new ArrayList<>();
        // There is no padding skip here, so every byte reached at offset is read as the start of a
        // tag.
        while (offset < indexLimit)
        {
            final int tagLength = BerTag.getLength(buffer, offset);
            final int lengthLength = BerLength.getLength(buffer, offset + tagLength);
            final int dataLength = BerLength.getValueLength(buffer, offset + tagLength, lengthLength);
            // Example: a 1-byte tag, a 2-byte length and 10 value bytes give a 13-byte slice, and
            // offset then advances by 13.
            elementList.add(elementFactory.make(buffer, offset, tagLength + lengthLength + dataLength));
            offset = offset + tagLength + lengthLength + dataLength;
        }

        // Throws when the last child's declared length extends past the region.
        if (offset != indexLimit)
        {
            throw new RuntimeException("inconsistent TLV structure");
        }
    }


    public ImplicitConstructedSet(final BerTag tag, final DataElement[] elements)
    {
        
        super(tag);
        
        // Fixed-size list backed by the array; sort replaces it with a growable list.
        this.elementList = Arrays.asList(elements);
    }


    @Override
    public boolean equals(final Object other)
    {
        // Any DataElementContainer can compare equal, including a sequence that holds the same
        // elements in a different order.
        if (other == null || !(other instanceof DataElementContainer))
        {
            return false;
        }
        // work on a copy so that the comparison leaves this set untouched
        final List<DataElement> list1 = new ArrayList<>(getDataElements());
        for (DataElement element : ((DataElementContainer) other).getDataElements())
        {
            // Each element of other consumes one equal element from the copy. Any unmatched
            // element, or anything left over, means not equal; for example, this {A, A, B} against
            // other {A, B} leaves {A}, so the result is false.
            if (list1.contains(element))
            {
                // remove(Object) drops only the first equal occurrence, which is what makes
                // duplicate counts matter.
                list1.remove(element);
            }
            else
            {
                return false;
            }
        }
        return list1.isEmpty();
    }


    @Override
    public int getBerValue(final byte[] buffer, int offset)
    {
        for (DataElement element : elementList)
        {
            if (element != null)
            {
                offset = element.getBerElement(buffer, offset);
            }
        }
        return offset;
    }


    @Override
    public int getBerValueLength()
    {
        int elementListLength = 0;
        for (DataElement element : elementList)
        {
            if (element != null)
            {
                elementListLength += element.getBerElementLength();
            }
        }
        return elementListLength;
    }


    @Override
    public List<DataElement> getDataElements()
    {
        // Returns the live list, so callers that change it change this set.
        return elementList;
    }


    @Override
    public List<DataElement> getDataElements(final BerTag berTag)
    {
        List<DataElement> list = new ArrayList<>();
        for (DataElement element : elementList)
        {
            // A null entry in the list throws NullPointerException here.
            if (element.getTag().equals(berTag))
            {
                list.add(element);
            }
        }
        return list;
    }


    @Override
    public List<DataElement> getDataElements(final Class<? extends DataElement> cls)
    {
        List<DataElement> list = new ArrayList<>();
        for (DataElement element : elementList)
        {
            if (cls.isAssignableFrom(element.getClass()))
            {
                list.add(element);
            }
        }
        return list;
    }


    public DataElementFactory getElementFactory()
    {
        return universalElementFactory;
    }


    /**
     * get mandatory element
     *
     * @param tag tag to search
     *
     * @return found element
     */
    public DataElement getMandatoryElement(final BerTag tag)
    {
        DataElement element = null;
        for (DataElement e : elementList)
        {
            if (e.getTag().equals(tag))
            {
                // A second match throws even after the first one has been found, because the loop
                // always runs to the end.
                if (element != null)
                {
                    throw new RuntimeException("repeated element");
                }
                element = e;
            }
        }
        if (element == null)
        {
            throw new RuntimeException("missing element");
        }
        return element;
    }


    /**
     * get mandatory element
     *
     * @param cls class to search
     *
     * @return found element
     */
    public DataElement getMandatoryElement(final Class<? extends DataElement> cls)
    {
        DataElement element = null;
        for (DataElement e : elementList)
        {
            if (cls.isAssignableFrom(e.getClass()))
            {
                if (element != null)
                {
                    throw new RuntimeException("repeated element");
                }
                element = e;
            }
        }
        if (element == null)
        {
            throw new RuntimeException("missing element");
        }
        // Returned uncast as DataElement, so callers must cast it themselves.
        return element;
    }


    /**
     * get optional element
     *
     * @param tag tag to search
     *
     * @return found element
     */
    public DataElement getOptionalElement(final BerTag tag)
    {
        DataElement element = null;
        for (DataElement e : elementList)
        {
            if (e.getTag().equals(tag))
            {
                if (element != null)
                {
                    throw new RuntimeException("repeated element");
                }
                element = e;
            }
        }
        // Null means that no element has this tag.
        return element;
    }


    /**
     * get optional element
     *
     * @param cls class to search
     *
     * @return found element
     */
    public DataElement getOptionalElement(final Class<? extends DataElement> cls)
    {
        DataElement element = null;
        for (DataElement e : elementList)
        {
            if (cls.isAssignableFrom(e.getClass()))
            {
                if (element != null)
                {
                    throw new RuntimeException("repeated element");
                }
                element = e;
            }
        }
        // Null when no element matches; more than one match throws.
        return element;
    }


    public void sort()
    {
        // Puts the elements in BerTag's natural order, keeps equal tags in their existing order
        // and drops nulls.
        final Map<BerTag, List<DataElement>> map = new TreeMap<>();
        for (DataElement element : elementList)
        {
            if (element != null)
            {
                final BerTag tag = element.getTag();
                if (!map.containsKey(tag))
                {
                    map.put(tag, new ArrayList<DataElement>());
                }
                List<DataElement> l = map.get(tag);
                l.add(element);
            }
        }
        List<DataElement> list = new ArrayList<>();
        for (BerTag tag : map.keySet())
        {
            List<DataElement> el = map.get(tag);
            list.addAll(el);
        }
        elementList = list;
    }
}
