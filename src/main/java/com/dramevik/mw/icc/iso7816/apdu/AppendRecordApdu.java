package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

/**
 * The APPEND RECORD command writes a record at the end of an EF.
 */

public class AppendRecordApdu extends ClsInsApdu {

    public static final int INS = 0xE2;

    public byte[] data;

    public Sfi sfi;

    /**
     * Instantiates a new append record apdu.
     *
     * @param cls  the cls
     * @param sfi  the sfi
     * @param data the data
     */
    public AppendRecordApdu(Cls cls, Sfi sfi, byte[] data) {
        super(cls, INS);
        // The data is checked before any field is set, so a rejected array leaves no partly built
        // object.
        checkCommandData(data);
        this.sfi = sfi;
        // The array is copied, so caller changes after construction do not alter the command.
        this.data = data.clone();
    }

    /**
     * Instantiates a new append record apdu.
     *
     * @param cls  the cls
     * @param data the data
     */
    public AppendRecordApdu(Cls cls, byte[] data) {
        super(cls, INS);
        checkCommandData(data);
        this.data = data.clone();
    }

    /**
     * Instantiates a new append record apdu.
     *
     * @param sfi  the sfi
     * @param data the data
     */
    public AppendRecordApdu(Sfi sfi, byte[] data) {
        super(Cls.CLS_00, INS);
        checkCommandData(data);
        this.sfi = sfi;
        this.data = data.clone();
    }

    /**
     * Instantiates a new append record apdu.
     *
     * @param data the data
     */
    public AppendRecordApdu(byte[] data) {
        super(Cls.CLS_00, INS);
        checkCommandData(data);
        this.data = data.clone();
    }

    /**
     * From apdu.
     *
     * @param apdu the apdu
     * @return the append record apdu
     */
    public static AppendRecordApdu fromApdu(CommandApdu apdu) {

        // An instance that is already typed is returned as is, not copied.
        if (apdu instanceof AppendRecordApdu) {
            return (AppendRecordApdu) apdu;
        }
        else {
            // A command with another INS gives null, not an exception, so callers must check for
            // null.
            if (apdu.getIns() != INS) {
                return null;
            }
            else {
                int p2 = apdu.getP2();
                // The SFI is taken back from P2, the inverse of getP2; CLS and data are reused
                // from the source command.
                return new AppendRecordApdu(apdu.getCls(), Sfi.fromP2(p2), apdu.getCommandData());
            }
        }

    }

    @Override
    public byte[] getCommandData() {
        return data;
    }

    @Override
    public Integer getNc() {
        return data.length;
    }

    @Override
    public int getP2() {
        // The SFI sits in bits 8 to 4 of P2 with the low three bits zero. For example SFI 2 gives
        // 0x10. Without an SFI, P2 is 0.
        return sfi != null ? (sfi.getValue() << 3) : 0;
    }
}
