/*
 * Octet-string element under tag 53, built from a whole array or a slice; ApplicationTemplate maps
 * tag 53 to this class when decoding.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class DiscretionaryData extends ImplicitOctetString {

    public static final Tag tag = new Tag(0x53);

    public DiscretionaryData(byte [] data) {
        super(tag, data);
    }

    public DiscretionaryData(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

}
