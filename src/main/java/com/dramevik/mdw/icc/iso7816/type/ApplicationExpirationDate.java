/*
 * Date element under tag 5F24 that takes its year, month and day handling, both building and
 * parsing, from the YyMmDd base.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

public class ApplicationExpirationDate extends YyMmDd {

    public static final Tag tag = new Tag(0x5F24);

    public ApplicationExpirationDate(int year, int month, int day) {
        super(tag, year, month, day);
    }

    public ApplicationExpirationDate(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }
}
