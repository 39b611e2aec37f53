/*
 * Command with INS C2 whose data field is a copy of the given bytes. Null data throws
 * ApduException before the copy. Nc is the array length, so an empty array gives Nc 0.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class EnvelopeApdu extends ClsInsApdu {
    public static final int INS = 0xc2;

    public byte[] data;

    public EnvelopeApdu(Cls cls, byte[] data){
        super(cls, INS);
        checkCommandData(data);
        this.data = data.clone();
    }

    public EnvelopeApdu(byte[] data){
        super(Cls.CLS_00, INS);
        checkCommandData(data);
        this.data = data.clone();
    }

    @Override
    public byte[] getCommandData(){
        return this.data;
    }

    @Override
    public Integer getNc(){
        return this.data.length;
    }
}
