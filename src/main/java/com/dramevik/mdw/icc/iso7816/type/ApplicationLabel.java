/*
 * Octet-string element under tag 50, built from a whole array or a slice; ApplicationTemplate maps
 * tag 50 to this class when decoding.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ApplicationLabel extends ImplicitOctetString {

    private static Tag tag = new Tag(0x50);

    public ApplicationLabel(byte [] data) {
        super(tag, data);
    }

    public ApplicationLabel(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }
}
