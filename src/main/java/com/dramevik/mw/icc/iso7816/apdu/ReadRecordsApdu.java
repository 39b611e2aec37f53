/*
 * Builds a read-record command (INS 0xB2). P1 is the record number, checked to lie in 0x00..0xFF.
 * P2 packs an optional SFI above the three record-usage bits. Constructors without a CLS use
 * CLS_00, those without an SFI leave it null, and Ne is checked by checkNe and then always
 * reported.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class ReadRecordsApdu extends ClsInsApdu {
    public final static int INS = 0xB2;

    public Sfi sfi;
    public int record;
    public RecordInfoUsage recordUsage;
    public int ne;

    public ReadRecordsApdu(int record, RecordInfoUsage recordUsage, int ne) {
        super(Cls.CLS_00, INS);
        checkRange(record, 0x00, 0xFF, "record");
        checkNe(ne);
        this.record = record;
        this.recordUsage = recordUsage;
        this.ne = ne;
    }

    public ReadRecordsApdu(Cls cls, int record, RecordInfoUsage recordUsage, int ne) {
        super(cls, INS);
        checkRange(record, 0x00, 0xFF, "record");
        checkNe(ne);
        this.record = record;
        this.recordUsage = recordUsage;
        this.ne = ne;
    }

    public ReadRecordsApdu(Cls cls, Sfi sfi, int record, RecordInfoUsage recordUsage, int ne) {
        super(cls, INS);
        checkRange(record, 0x00, 0xFF, "record");
        checkNe(ne);
        this.sfi = sfi;
        this.record = record;
        this.recordUsage = recordUsage;
        this.ne = ne;
    }

    public ReadRecordsApdu(Sfi sfi, int record, RecordInfoUsage recordUsage, int ne) {
        super(Cls.CLS_00, INS);
        checkRange(record, 0x00, 0xFF, "record");
        checkNe(ne);
        this.sfi = sfi;
        this.record = record;
        this.recordUsage = recordUsage;
        this.ne = ne;
    }

    @Override
    public Integer getNe() {
        return ne;
    }

    @Override
    public int getP1() {
        return record;
    }

    @Override
    public int getP2() {
        // The SFI is shifted three bits up to sit above the usage bits; for example, SFI 1 with
        // RECNUM (4) gives 1<<3 | 4 = 0x0C. Without an SFI, P2 is the usage bits alone. A null
        // recordUsage throws NullPointerException here.
        return sfi != null
                ? sfi.getValue() << 3 | recordUsage.bits
                : recordUsage.bits;
    }
}
