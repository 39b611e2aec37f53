/*
 * Builds a GET DATA command with odd INS 0xCB whose data field is a single BER element naming what
 * to fetch: a tag list, a header list or an extended header list. The constructors vary the class
 * byte and P1-P2; without p1p2 the file id stays 0. The expected length is kept in expectedLength
 * and falls back to NE_ALL, so an expected length is requested even when none was given.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.ExtendedHeaderList;
import com.dramevik.mw.icc.iso7816.type.HeaderList;
import com.dramevik.mw.icc.iso7816.type.TagList;

public class OddGetDataApdu extends OddInsDataObjectHandlingApdu {
    /**
     * Every constructor sets this, and both getCommandData and getNc dereference it.
     */
    public DataElement dataRef;
    /**
     * null means not set, which makes getNe fall back to NE_ALL; setNe(null) restores that
     * default.
     */
    public Integer expectedLength;
    public static final int INS = 0xCB;

    @Override
    public byte[] getCommandData() {
        byte[] w = new byte[this.dataRef.getBerElementLength()];
        this.dataRef.getBerElement(w, 0);
        return w;
    }

    @Override
    public Integer getNc() {
        return this.dataRef.getBerElementLength();
    }

    @Override
    public Integer getNe() {
        return this.expectedLength != null ? this.expectedLength : CommandApdu.NE_ALL;
    }

    public void setNe(Integer ne) {
        this.expectedLength = ne;
    }

    public OddGetDataApdu(TagList tlist, Integer ne) {
        super(Cls.CLS_00, INS);
        this.expectedLength = ne;
        this.dataRef = tlist;
    }

    public OddGetDataApdu(TagList tlist) {
        super(Cls.CLS_00, INS);
        this.dataRef = tlist;
    }

    public OddGetDataApdu(int p1p2, TagList tlist) {
        // p1p2 is passed whole to the superclass, which checks it against 0..0xFFFF and splits it,
        // e.g. 0x3FFF into P1 0x3F and P2 0xFF.
        super(Cls.CLS_00, INS, p1p2);
        this.dataRef = tlist;
    }

    public OddGetDataApdu(int p1p2, ExtendedHeaderList ehl) {
        super(Cls.CLS_00, INS, p1p2);
        this.dataRef = ehl;
    }

    public OddGetDataApdu(int p1p2, HeaderList hl) {
        super(Cls.CLS_00, INS, p1p2);
        this.dataRef = hl;
    }

    public OddGetDataApdu(Cls cls, TagList tlist) {
        super(cls, INS);
        this.dataRef = tlist;
    }

    public OddGetDataApdu(Cls cls, ExtendedHeaderList ehl) {
        super(cls, INS);
        this.dataRef = ehl;
    }

    public OddGetDataApdu(Cls cls, HeaderList hl) {
        super(cls, INS);
        this.dataRef = hl;
    }

    public OddGetDataApdu(Cls cls, int p1p2, TagList tlist) {
        super(cls, INS, p1p2);
        this.dataRef = tlist;
    }

    public OddGetDataApdu(ExtendedHeaderList ehl) {
        super(Cls.CLS_00, INS);
        this.dataRef = ehl;
    }

    public OddGetDataApdu(HeaderList hl) {
        super(Cls.CLS_00, INS);
        this.dataRef = hl;
    }
}
