/*
 * Date element under tag 5F2B whose year, month and day handling, both building and parsing, comes
 * from the YyyyMmDd base.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

public class DateOfBirth extends YyyyMmDd {

    public static final Tag tag = new Tag(0x5F2B);

    public DateOfBirth(int year, int month, int day) {
        super(tag, year, month, day);
    }

    public DateOfBirth(byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }
}
