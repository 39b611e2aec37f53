/*
 * Holds a name under tag 5F20 together with the charset used to turn it into BER value bytes. The
 * String constructor and the slice constructor set UTF8. The whole-array constructor decodes with
 * the platform default and leaves the encoding unset, so its name is encoded back with the
 * platform default too. Equality and hash code go by the name alone, not the encoding.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class CardHolderName extends DataElement {

    public static final Tag tag = new Tag(0x5F20);

    private String name;
    private String encoding; // null = platform default charset

    public CardHolderName(String name) {
        super(tag);

        this.name = name;
        encoding = "UTF8";
    }

    public CardHolderName(byte [] data) {
        super(tag);

        name = new String(data);
    }

    public CardHolderName(byte [] data, int dataIndex, int dataLength) {
        super(tag);

        try {
            name = new String(data, dataIndex, dataLength, "UTF8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        encoding = "UTF8";
    }

    public boolean equals(Object key) {
        return key != null&& (key instanceof CardHolderName)
                && name.equals(((CardHolderName)key).name);
    }

    /**
     * Encodes the name with the stored charset, copies the bytes at dataIndex and returns the
     * index past them. For the name Zoë in UTF8 the value is 4 bytes, because ë takes two.
     */
    public int getBerValue(byte [] data, int dataIndex) {
        byte [] value;

        if (encoding == null)
            value = name.getBytes();
        else {
            try {
                value = name.getBytes(encoding);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } 
        }

        System.arraycopy(value, 0, data, dataIndex, value.length);

        return dataIndex + value.length;
    }

    /**
     * Encodes the same way as getBerValue, so the length and the bytes written agree.
     */
    public int getBerValueLength() {
        byte [] value;

        if (encoding == null)
            value = name.getBytes();
        else {
            try {
                value = name.getBytes(encoding);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } 
        }

        return value.length;
    }

    public String getName() {
        return name;
    }

    public int hashCode() {
        return name.hashCode();
    }
}
