/*
 * Date element under tag 5F25 that takes its year, month and day handling, both building and
 * parsing, from the YyMmDd base.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

public class ApplicationEffectiveDate extends YyMmDd {

    public static final Tag tag = new Tag(0x5F25);

    public ApplicationEffectiveDate(int year, int month, int day) {
        super(tag, year, month, day);
    }

    public ApplicationEffectiveDate(
            byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }
}
