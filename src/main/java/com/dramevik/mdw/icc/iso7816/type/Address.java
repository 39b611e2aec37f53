/*
 * Holds a text value under tag 5F42 and stores it as UTF-8 bytes in the BER value, and decoding
 * reads the bytes back the same way. Equality and hash code both go by the text alone, so two
 * instances with the same text match as map keys.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Address extends DataElement {

    public static final Tag tag = new Tag(0x5F42);

    private String text;

    public Address(String text) {
        super(tag);
        this.text = text;
    }

    public Address(byte [] data, int dataIndex, int dataLength) {
        super(tag);

        try {
            text = new String(data, dataIndex, dataLength, "UTF8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean equals(Object key) {
        return key != null && (key instanceof Address)
            && text.equals(((Address)key).text);
    }

    /**
     * Writes the UTF-8 bytes at dataIndex and returns the index just past them. The caller sizes
     * the buffer with getBerValueLength, which encodes the same text again and so gives the same
     * count.
     */
    public int getBerValue(byte [] data, int dataIndex) {
        byte [] value;
        try {
            value = text.getBytes("UTF8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 

        System.arraycopy(value, 0, data,
                dataIndex, value.length);
        return dataIndex + value.length;
    }

    public int getBerValueLength() {
        byte [] value;
        try {
            value = text.getBytes("UTF8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
        return value.length;
    }

    public int hashCode() {
        return text.hashCode();
    }
}
