/*
 * Enumerates the six control reference template tags. Each constant builds its plain tag and a
 * command-chaining tag one higher, for example AT gives 0xA4 and 0xA5.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;

public enum CrtTag {

    AT(0xA4),
    KAT(0xA6),
    HT(0xAA),
    CCT(0xB4),
    DST(0xB6),
    CT(0xB8);

    public BerTag tag;
    public BerTag tagCc;

    CrtTag(int value) {
        this.tag = new BerTag(value);
        this.tagCc = new BerTag(value + 1);
    }

    public final int getValue() {
        return this.tag.getValue();
    }

    public final BerTag getTag() {
        return this.tag;
    }

    public final BerTag getTagCc() {
        return this.tagCc;
    }
}
