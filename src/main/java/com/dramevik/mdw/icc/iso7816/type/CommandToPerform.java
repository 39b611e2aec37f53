package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag2;

/**
 * Octet string with tag 52, as registered in ApplicationTemplate.
 */
public class CommandToPerform extends ImplicitOctetString {

    private static Tag2 tag = new Tag2(0x52);

    public CommandToPerform(byte [] data) {
        super(tag, data);
    }

    public CommandToPerform(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

}
