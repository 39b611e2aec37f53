/*
 * Template under tag 7F63 that wraps a single ServiceDescription when built, or is parsed from a
 * slice of encoded bytes through the Template base.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

public class ApplicationCapabilityDescriptionTemplate
        extends Template {
    public static final Tag tag = new Tag(0x7F63);

    public ApplicationCapabilityDescriptionTemplate(
            ServiceDescription description) {
        super(tag, description);
    }

    public ApplicationCapabilityDescriptionTemplate(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }
}
