/*
 * Constructed element that holds child elements and compares equal to another collection of the
 * same children in any order. Decoding walks the value bytes one tag-length-value group at a time
 * through a shared decoder. Encoding writes the children back to back in list order. Lookups
 * filter by tag or class, and sort regroups the children by tag.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ImplicitConstructedSet extends DataElement implements Asn1Marker {
    /**
     * Used directly by the parsing constructor, with no overridable hook.
     */
    private static final ElementDecoder elementFactory = new DefaultElementDecoder();
    /**
     * Private, so subclasses reach the children only through getDataElements. The list constructor
     * stores the caller's list without copying it.
     */
    private List<DataElement> elements;

    public ImplicitConstructedSet(Tag tag, List<DataElement> elements) {
        super(tag);
        this.elements = elements;
    }

    /**
     * Unlike the sequence class, every byte must begin a child, so a 0x00 or 0xFF padding byte is
     * read as a tag.
     */
    public ImplicitConstructedSet(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        int pos = offset;
        int end = length + offset;

        ElementDecoder decoder = elementFactory;
        this.elements = new ArrayList();
        while (pos < end) {
            int tagLength = Tag.tagLength(data, pos);

            int lengthOffset = pos + tagLength;

            int lengthOfLength = Length.lengthOfLength(data, lengthOffset);
            int valueLength = Length.decodeLength(data, lengthOffset, lengthOfLength);
            // The decoder is handed the whole group, starting at its tag byte.
            this.elements.add(decoder.decode(data, pos, tagLength + lengthOfLength + valueLength));

            // A child of 1 tag byte, 1 length byte and 4 value bytes advances pos by 6.
            pos += tagLength + lengthOfLength + valueLength;
        }

        // Throws when the last child's declared length overruns the given length.
        if (pos != end) {
            throw new RuntimeException("inconsistent TLV structure");
        }
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array until sort replaces it.
     */
    public ImplicitConstructedSet(Tag tag, DataElement[] elements) {
        super(tag);
        this.elements = Arrays.asList(elements);
    }

    /**
     * Equality ignores order but counts duplicates. Each of the other's children removes one equal
     * entry from a copy of this list, and any child left over on either side makes the result
     * false. For example, {A, A, B} against {A, B, B} fails on the second B.
     */
    public boolean equals(Object other) {
        if ((other == null) || (!(other instanceof Asn1Marker))) {
            return false;
        }
        // Work on a copy so that comparing does not change this set
        List<DataElement> remaining = new ArrayList<>(getDataElements());
        // The cast fails with ClassCastException when the other object is an Asn1Marker that is
        // neither a sequence nor an ImplicitConstructedSet.
        Iterator iterator = (other instanceof ImplicitConstructedSet)
                ? ((ImplicitConstructedSet) other).getDataElements().iterator()
                : ((ImplicitConstructedSequence) other).getDataElements().iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            // contains and remove use the children's own equals.
            if (!remaining.contains(element)) {
                return false;
            }
            remaining.remove(element);
        }
        return remaining.isEmpty();
    }

    /**
     * Skips null children. Returns the offset just past the last byte written.
     */
    public int getBerValue(byte[] buffer, int offset) {
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (element != null) {
                offset = element.getBerElement(buffer, offset);
            }
        }
        return offset;
    }

    /**
     * Adds up each non-null child's full element length, matching what getBerValue writes.
     */
    public int getBerValueLength() {
        int i = 0;
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (element != null) {
                i += element.getBerElementLength();
            }
        }
        return i;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<DataElement> getDataElements() {
        return this.elements;
    }

    /**
     * Returns a new list of the children whose tag equals the given one. A null child throws
     * NullPointerException here.
     */
    public List<DataElement> getDataElements(Tag tag) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (element.getTag().equals(tag)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Subclasses of the requested type match too, through isAssignableFrom.
     */
    public List<DataElement> getDataElements(Class<? extends DataElement> type) {
        ArrayList result = new ArrayList();
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (type.isAssignableFrom(element.getClass())) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Exactly one child must carry the tag. None throws "missing element", and two or more throw
     * "repeated element".
     */
    public DataElement getMandatoryElement(Tag tag) {
        DataElement found = null;
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (element.getTag().equals(tag)) {
                if (found != null) {
                    throw new RuntimeException("repeated element");
                }
                found = element;
            }
        }
        if (found == null) {
            throw new RuntimeException("missing element");
        }
        return found;
    }

    /**
     * Applies the same exactly-one rule by class, but returns a plain DataElement that the caller
     * must cast.
     */
    public DataElement getMandatoryElement(Class<? extends DataElement> type) {
        DataElement found = null;
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (type.isAssignableFrom(element.getClass())) {
                if (found != null) {
                    throw new RuntimeException("repeated element");
                }
                found = element;
            }
        }
        if (found == null) {
            throw new RuntimeException("missing element");
        }
        return found;
    }

    /**
     * Returns null when absent, and throws when the tag occurs more than once.
     */
    public DataElement getOptionalElement(Tag tag) {
        DataElement found = null;
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (element.getTag().equals(tag)) {
                if (found != null) {
                    throw new RuntimeException("repeated element");
                }
                found = element;
            }
        }
        return found;
    }

    /**
     * Returns null when no child is of the type, and throws on a second match.
     */
    public DataElement getOptionalElement(Class<? extends DataElement> type) {
        DataElement found = null;
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (type.isAssignableFrom(element.getClass())) {
                if (found != null) {
                    throw new RuntimeException("repeated element");
                }
                found = element;
            }
        }
        return found;
    }

    /**
     * Reorders the children by Tag ordering, keeping insertion order within a tag and dropping
     * nulls. It then replaces the list with a new ArrayList.
     */
    public void sort() {
        TreeMap byTag = new TreeMap();
        Iterator iterator = this.elements.iterator();
        while (iterator.hasNext()) {
            DataElement element = (DataElement) iterator.next();
            if (element != null) {
                Tag elementTag = element.getTag();
                if (!byTag.containsKey(elementTag)) {
                    byTag.put(elementTag, new ArrayList());
                }
                ((List) byTag.get(elementTag)).add(element);
            }
        }
        ArrayList sorted = new ArrayList();
        iterator = byTag.keySet().iterator();
        while (iterator.hasNext()) {
            Tag key = (Tag) iterator.next();
            sorted.addAll((Collection) byTag.get(key));
        }
        this.elements = sorted;
    }
}
