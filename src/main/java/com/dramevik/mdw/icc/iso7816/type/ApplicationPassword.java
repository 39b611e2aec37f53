/*
 * Holds raw password bytes under tag 5F21 and writes them unchanged as the BER value. The
 * constructor keeps the caller's array by reference, and there is no constructor from encoded
 * bytes.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ApplicationPassword extends DataElement {

    private static Tag tag = new Tag(0x5F21);

    private byte [] password;

    public ApplicationPassword(byte [] password) {
        super(tag);

        this.password = password;
    }

    /**
     * Copies the bytes at dataIndex and returns the index just past them, so the target needs room
     * for getBerValueLength bytes from dataIndex.
     */
    public int getBerValue(byte [] data, int dataIndex) {
        byte [] value;
        try {
            value = password;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        System.arraycopy(value, 0, data, dataIndex, value.length);

        return dataIndex + value.length;
    }

    public int getBerValueLength() {
        try {
            return password.length;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
