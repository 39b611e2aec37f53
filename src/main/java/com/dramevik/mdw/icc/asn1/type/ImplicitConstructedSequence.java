/*
 * Constructed element holding an ordered list of child elements. Decoding walks the value bytes
 * one tag-length-value group at a time, handing each group to a decoder. Encoding writes each
 * child's full encoding back to back. Lookups filter the children by tag or by class, and sort
 * regroups them by tag.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ImplicitConstructedSequence extends DataElement implements Asn1Marker {
    /**
     * One decoder instance is shared by every instance. The decoder is reached through
     * getElementFactory, so subclasses can supply another.
     */
    private static final ElementDecoder elementFactory = new DefaultElementDecoder();
    /**
     * The list constructor stores the caller's list itself, so later changes made through either
     * reference are seen by both.
     */
    protected List<DataElement> elements;

    public ImplicitConstructedSequence(Tag tag, List<DataElement> elements) {
        super(tag);
        this.elements = elements;
    }

    /**
     * Each child spans tag bytes plus length-of-length bytes plus value bytes. For example, a
     * 1-byte tag, a 1-byte length field and a 3-byte value give a 5-byte child, and pos advances
     * by 5.
     */
    public ImplicitConstructedSequence(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        int pos = offset;
        int end = length + offset;

        // This runs inside the constructor, so an overriding getElementFactory runs before the
        // subclass's own fields are initialised.
        ElementDecoder decoder = getElementFactory();
        this.elements = new ArrayList();
        while (pos < end) {
            // 0x00 and 0xFF bytes between elements are skipped as padding
            if ((data[pos] == -1) || (data[pos] == 0)) {
                pos++;
            } else {
                int tagLength = Tag.tagLength(data, pos);

                int lengthOffset = pos + tagLength;

                int lengthOfLength = Length.lengthOfLength(data, lengthOffset);
                int valueLength = Length.decodeLength(data, lengthOffset, lengthOfLength);
                // The decoder receives the complete group, starting at the tag byte, not just the
                // value.
                this.elements.add(decoder.decode(data, pos, tagLength + lengthOfLength + valueLength));

                pos += tagLength + lengthOfLength + valueLength;
            }
        }
        // After the loop pos is at least end. It is greater only when the last child's declared
        // length runs past the given length, and that case throws.
        if (pos != end) {
            throw new RuntimeException("inconsistent TLV structure");
        }
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding or removing children
     * through it fails until sort replaces it.
     */
    public ImplicitConstructedSequence(Tag tag, DataElement[] elements) {
        super(tag);
        this.elements = Arrays.asList(elements);
    }

    protected ElementDecoder getElementFactory() {
        return elementFactory;
    }

    /**
     * Writes each child's complete element in list order and skips null entries. Returns the
     * offset after the last byte written. The buffer needs getBerValueLength bytes free from
     * offset.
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
     * Sums the children's full element lengths, skipping nulls the same way getBerValue does, so
     * the two always agree.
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
     * Each getDataElements overload just delegates to the matching getElementList.
     */
    public List<DataElement> getDataElements() {
        return getElementList();
    }

    public List<DataElement> getDataElements(Tag tag) {
        return getElementList(tag);
    }

    public List<DataElement> getDataElements(Class<? extends DataElement> type) {
        return getElementList(type);
    }

    /**
     * Returns the live list, so changes to it alter this element.
     */
    public List<DataElement> getElementList() {
        return this.elements;
    }

    /**
     * Returns a new list of every child whose tag equals the given one, in original order. A null
     * child makes getTag throw NullPointerException, although encoding skips nulls.
     */
    public List<DataElement> getElementList(Tag tag) {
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
     * The match uses isAssignableFrom, so subclasses count. Asking for ImplicitNull also returns
     * Null children.
     */
    public List<DataElement> getElementList(Class<? extends DataElement> type) {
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
     * Requires exactly one child with the tag. Zero matches throw "missing element", and a second
     * match throws "repeated element".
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
     * Matches by class, subclasses included, with the same exactly-one rule, and returns the
     * result already cast to the requested type.
     */
    public <T extends DataElement> T getMandatoryElement(Class<T> type) {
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
        return type.cast(found);
    }

    /**
     * Returns null when no child matches, but still throws when two or more match.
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
     * When nothing matches, type.cast(null) returns null rather than throwing.
     */
    public <T extends DataElement> T getOptionalElement(Class<T> type) {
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
        return type.cast(found);
    }

    /**
     * Groups children in a TreeMap keyed by Tag, so Tag's ordering decides the group order.
     * Children sharing a tag keep their relative order, and null children are dropped. For
     * example, children tagged [4, 2, 4] come out as [2, 4, 4], with the two tag-4 children in
     * their original order. The field then points at a new ArrayList, so lists obtained earlier
     * from getElementList no longer reflect this element.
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
