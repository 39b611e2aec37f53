/*
 * Encodes an extended header list under tag 0x4D as a sequence of BER headers. A header is either
 * a bare primitive header with a length, or a constructed outer header whose value is a nested
 * list of inner headers. Encoding writes each header in turn, and the value length is the sum of
 * their encoded lengths.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.ArrayList;
import java.util.List;

public class ExtendedHeaderList extends DataElement {
    public static final Tag tag = new Tag(0x4D);

    /**
     * The (Tag, int) constructor adds to this default list, while the nesting constructors replace
     * it.
     */
    private List<BerElement> elements = new ArrayList<BerElement>();

    public ExtendedHeaderList(Tag headerTag, int length) {
        super(tag);
        elements.add(new PrimitiveElement(headerTag, length));
    }

    public ExtendedHeaderList(Tag outerTag, Tag innerTag) {
        super(tag);
        if (outerTag.isConstructed()) {
            List<BerElement> bb = new ArrayList<BerElement>();
            // A constructed inner tag gets an indefinite-length header, and a primitive one gets a
            // zero-length header.
            bb.add(innerTag.isConstructed() ? new IndefiniteLength(innerTag) : new PrimitiveElement(innerTag, 0));
            elements = new ArrayList<BerElement>();
            // The outer header wraps a second ExtendedHeaderList, so its value is encoded by this
            // same class.
            elements.add(new ConstructedElement(outerTag, new ExtendedHeaderList(bb)));
        } else {
            // Only a constructed outer tag can hold inner headers; a primitive one is rejected
            // with a RuntimeException.
            throw new RuntimeException("outer tag");
        }
    }

    // A constructed element cannot be truncated.
    public ExtendedHeaderList(Tag outerTag, Tag innerTag, int length) {
        super(tag);
        if (outerTag.isConstructed()) {
            List<BerElement> bb = new ArrayList<BerElement>();
            if (innerTag.isConstructed()) {
                throw new RuntimeException("cannot truncate constructed");
            }
            bb.add(new PrimitiveElement(innerTag, length));
            elements = new ArrayList<BerElement>();
            elements.add(new ConstructedElement(outerTag, new ExtendedHeaderList(bb)));
        } else {
            throw new RuntimeException("outer tag");
        }
    }

    /**
     * The outer tag wraps a nested list holding the inner headers, in array order.
     */
    public ExtendedHeaderList(Tag outerTag, Tag[] innerTags) {
        super(tag);
        if (outerTag.isConstructed()) { 
            List<BerElement> bb = new ArrayList<BerElement>();
            for (Tag t : innerTags) {
                bb.add(t.isConstructed() ? new IndefiniteLength(t) : new PrimitiveElement(t, 0));
            }
            elements = new ArrayList<BerElement>();
            elements.add(new ConstructedElement(outerTag, new ExtendedHeaderList(bb)));
        } else {
            throw new RuntimeException("outer tag");
        }
    }
    
    /**
     * Keeps the caller's list itself, so later changes to that list change what is encoded.
     */
    public ExtendedHeaderList(List<BerElement> headers) {
        super(tag);
        elements = headers;
    }

    public ExtendedHeaderList(byte[]b, int o, int l) {
        super(tag);
    }

    /**
     * Chains the offsets: each header writes at the offset returned by the previous one, and the
     * offset past the last header is returned.
     */
    @Override
    public int getBerValue(byte[] buf, int off) {
        for (BerElement e : elements) {
            off = e.encode(buf, off);
        }
        return off;
    }

    /**
     * Sums the same per-header encodings that getBerValue writes.
     */
    @Override
    public int getBerValueLength() {
        return elements.stream().mapToInt(BerElement::encodedLength).sum();
    }
}
