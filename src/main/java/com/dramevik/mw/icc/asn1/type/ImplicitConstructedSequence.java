/*
 * Holds an ordered list of child elements under one tag, built either from caller-supplied
 * elements or by parsing a BER value region. Parsing steps over the region one TLV at a time: it
 * skips single 0x00/0xFF bytes, measures each child with BerTag and BerLength, and hands the whole
 * child slice to the factory from getElementFactory. Encoding writes every non-null child in list
 * order, and getBerValueLength sums those same children, so the length and the bytes written
 * agree. The lookup methods filter the list by tag or by class, and sort regroups it by tag.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImplicitConstructedSequence extends DataElement implements DataElementContainer
{
    /**
     * Shared by every instance; it is used whenever getElementFactory is not overridden.
     */
    public static final DataElementFactory universalElementFactory = new UniversalDataElementFactory();

    /**
     * Public and mutable; sort swaps in a new ArrayList, and the array constructor leaves a
     * fixed-size list here.
     */
    public List<DataElement> elementList;


    public ImplicitConstructedSequence(final BerTag tag, final List<DataElement> elementList)
    {
        
        super(tag);
        
        this.elementList = elementList;
    }


    public ImplicitConstructedSequence(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        int index = offset;
        final int indexLimit = index + length;
        // Called from inside the constructor, so an override of getElementFactory runs before any
        // subclass fields have been initialised.
        final DataElementFactory elementFactory = getElementFactory();
        this.elementList = new ArrayList<>();
        while (index < indexLimit)
        {
            //---------------------------------
            // Check for and skip padding bytes
            //---------------------------------
            if (buffer[index] == (byte) 0xFF || buffer[index] == (byte) 0x00)
            {
                index++;
                continue;
            }
            else
            {
                final int tagLength = BerTag.getLength(buffer, index);
                final int lengthLength = BerLength.getLength(buffer, index + tagLength);
                final int dataLength = BerLength.getValueLength(buffer, index + tagLength, lengthLength);
                // The slice includes the tag and length bytes, so the factory sees the complete
                // element. With a 1-byte tag, a 1-byte length and 3 value bytes, make receives 5
                // bytes and index moves on by 5.
                elementList.add(elementFactory.make(buffer, index, tagLength + lengthLength + dataLength));
                index = index + tagLength + lengthLength + dataLength;
            }
        }
        // A child whose declared length runs past indexLimit leaves index beyond the limit, which
        // ends the loop and makes this check throw.
        if (index != indexLimit)
        {
            throw new RuntimeException("inconsistent TLV structure");
        }
    }


    public ImplicitConstructedSequence(final BerTag tag, final DataElement[] elements)
    {
        
        super(tag);
        
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove on it throws
        // until sort replaces it.
        this.elementList = Arrays.asList(elements);
    }


    @Override
    public int getBerValue(final byte[] buffer, int offset)
    {
        for (DataElement element : elementList)
        {
            // Null entries are skipped here and in getBerValueLength alike, so the computed length
            // matches what is written.
            if (element != null)
            {
                // Each child writes its own full TLV and returns the offset just past it, which
                // chains the children back to back.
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
        return getElementList();
    }


    @Override
    public List<DataElement> getDataElements(final BerTag berTag)
    {
        return getElementList(berTag);
    }


    @Override
    public List<DataElement> getDataElements(final Class<? extends DataElement> cls)
    {
        return getElementList(cls);
    }


    public DataElementFactory getElementFactory()
    {
        return universalElementFactory;
    }


    public List<DataElement> getElementList()
    {
        return elementList;
    }


    public List<DataElement> getElementList(final BerTag tag)
    {
        List<DataElement> list = new ArrayList<>();
        for (DataElement element : elementList)
        {
            // Unlike encoding, this does not skip null entries; a null in the list raises
            // NullPointerException at getTag.
            if (element.getTag().equals(tag))
            {
                list.add(element);
            }
        }
        return list;
    }


    public List<DataElement> getElementList(final Class<? extends DataElement> cls)
    {
        List<DataElement> list = new ArrayList<>();
        for (DataElement element : elementList)
        {
            // isAssignableFrom also matches subclasses, so asking for ImplicitOctetString returns
            // OctetString elements as well.
            if (cls.isAssignableFrom(element.getClass()))
            {
                list.add(element);
            }
        }
        return list;
    }


    public DataElement getMandatoryElement(final BerTag tag)
    {
        DataElement element = null;
        for (DataElement e : elementList)
        {
            // The whole list is scanned, so exactly one match is required: none throws "missing
            // element" and a second one throws "repeated element".
            if (e.getTag().equals(tag))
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
        return element;
    }


    public <T extends DataElement> T getMandatoryElement(final Class<T> cls)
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
        // The cast cannot fail, because only elements assignable to cls were kept.
        return cls.cast(element);
    }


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
        // Returns null when nothing matches; two or more matches still throw.
        return element;
    }


    public <T extends DataElement> T getOptionalElement(final Class<T> cls)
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
        // cls.cast(null) returns null, so having no match gives null rather than an exception.
        return cls.cast(element);
    }


    public void sort()
    {
        // A TreeMap orders the keys by BerTag's natural ordering. Elements with the same tag keep
        // their relative order, and null entries are dropped from the new list.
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
