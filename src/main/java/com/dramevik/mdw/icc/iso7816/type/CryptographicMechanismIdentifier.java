/*
 * Octet-string element under tag 06. The String constructor stores the string's bytes in the
 * platform default charset; unlike Aid, it does not decode hex.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class CryptographicMechanismIdentifier extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x06);

    public CryptographicMechanismIdentifier(String id) {
        super(tag, id.getBytes());
    }

    public CryptographicMechanismIdentifier(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }
}
