/*
 * Octet-string element under tag 52, built from a whole array or a slice; ApplicationTemplate maps
 * tag 52 to this class when decoding.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class CommandToPerform extends ImplicitOctetString {

    private static Tag tag = new Tag(0x52);

    public CommandToPerform(byte [] data) {
        super(tag, data);
    }

    public CommandToPerform(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

}
