/*
 * Application identifier under tag 4F, built from a hex string, from a whole byte array or from a
 * slice of one.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.codec.HexUtils;

public class Aid extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x4F);

    public Aid(String aid) {
        super(tag, HexUtils.hexToBytes(aid));
    }

    public Aid(byte [] data) {
        super(tag, data);
    }

    public Aid(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    /**
     * Compares byte by byte from the start. A prefix longer than the identifier fails at once, and
     * an empty prefix matches any identifier; for example, prefix A0 00 matches A0 00 00 01.
     */
    public boolean startsWith(byte [] prefix) {
        byte [] aid = getBytes();
        if (prefix.length > aid.length)
            return false;
        for (int i = 0; i < prefix.length; i++) {
            if (prefix[i] != aid[i])
                return false;
        }
        return true;
    }
}
