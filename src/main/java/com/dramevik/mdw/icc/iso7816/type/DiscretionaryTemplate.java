/*
 * Constructed sequence under tag 73 whose children are given as a list or parsed from a slice of
 * bytes.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;

public class DiscretionaryTemplate extends ImplicitConstructedSequence {
    public static final Tag tag = new Tag(0x73);

    public DiscretionaryTemplate(
            List <DataElement> sequence) {
        super(tag, sequence);
    }

    public DiscretionaryTemplate(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    /**
     * Returns a new DefaultElementDecoder on each call instead of a shared tag map, so parsed
     * children are decoded by that default and not by a fixed set of tag classes.
     */
    @Override
    protected final ElementDecoder getElementFactory() {
        return new DefaultElementDecoder();
    }
}
