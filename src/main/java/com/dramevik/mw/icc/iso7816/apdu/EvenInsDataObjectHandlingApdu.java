/*
 * Base for even-INS data-object commands. They place a tag in P1-P2 according to its tag type, and
 * the constructor validates the tag once against that type.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public abstract class EvenInsDataObjectHandlingApdu extends ClsInsApdu {
    public static final int MIN_BER1 = 0x40;
    public static final int MAX_BER1 = 0xff;
    public static final int MIN_BER2 = 0x4000;
    public static final int MAX_BER2 = 0xffff;
    public static final int MIN_SINGLEBYTE = 0x00;
    public static final int MAX_SINGLEBYTE = 0xff;
    public static final int MIN_ANY = 0x0000;
    public static final int MAX_ANY = 0xffff;

    public static enum TagType {
        ANY, BER, PROPRIETARY, SIMPLE;
    }

    public TagType typ;

    public int tag;

    public EvenInsDataObjectHandlingApdu(Cls cls, int ins, TagType typ,
                                         int tag){
        super(cls, ins);

        // BER accepts 0x40..0xFE and 0x4001..0xFFFF. SIMPLE and PROPRIETARY accept 0x00..0xFF, and
        // ANY accepts 0x0000..0xFFFF. Anything else throws.
        if(((typ == TagType.BER) &&
            ((tag < MIN_BER1) || (tag > MAX_BER2) ||
             ((tag >= MAX_BER1) && (tag <= MIN_BER2)))) ||
           ((typ == TagType.SIMPLE) && ((tag < MIN_SINGLEBYTE) ||
                                        (tag > MAX_SINGLEBYTE))) ||
           ((typ == TagType.PROPRIETARY) &&
            ((tag < MIN_SINGLEBYTE) || (tag > MAX_SINGLEBYTE))) ||
           ((typ == TagType.ANY) && ((tag < MIN_ANY) || (tag > MAX_ANY))))
            throw new RuntimeException("tag");

        this.typ = typ;
        this.tag = tag;
    }

    @Override
    public int getP1(){
        // PROPRIETARY and SIMPLE put a fixed marker in P1 (01 or 02) and the tag in P2. BER and
        // ANY split the tag across both: 0x5F2D gives P1 5F and P2 2D, while 0x4F gives P1 00.
        switch(this.typ){
        case PROPRIETARY: return 0x01;

        case SIMPLE: return 0x02;
        }

        return this.tag >> 8;
    }

    @Override
    public int getP2(){
        return this.tag & 0xff;
    }
}
