package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag2;

/**
 * Octet string with tag 53.
 */
public class DiscretionaryData extends ImplicitOctetString {

    public static final Tag2 tag = new Tag2(0x53);

    public DiscretionaryData(byte [] data) {
        super(tag, data);
    }

    public DiscretionaryData(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

}
