/*
 * Builds a reset-retry-counter command (INS 0x2C) whose body is the resetting code followed by the
 * new data, with P1 stating which of the two are present. Both arrays are stored as given, not
 * copied. getCommandData and getNc rebuild their results from them on every call.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class ResetRetryCounterApdu extends ReferenceDataApdu {
    public final static int INS = 0x2C;

    public byte[] resettingCode;
    public byte[] newData;

    public ResetRetryCounterApdu(Cls cls, ReferenceDataQualifier qualifier,
            byte[] resettingCode, byte[] password
    ) {
        super(cls, INS, qualifier);
        this.resettingCode = resettingCode;
        this.newData = password;
    }

    @Override
    public byte[] getCommandData() {
        // When one part is null, the other part is returned as the whole body without copying, and
        // that part may itself be null.
        if (resettingCode == null)
            return newData;
        else if (newData == null)
            return resettingCode;

        byte[] cdata = new byte[resettingCode.length + newData.length];
        System.arraycopy(resettingCode, 0, cdata, 0, resettingCode.length);
        System.arraycopy(newData, 0, cdata, resettingCode.length, newData.length);
        return cdata;
    }

    @Override
    public Integer getNc() {
        // The result is null only when both parts are null. For example, a 4-byte code and 6-byte
        // new data give 10.
        if (resettingCode == null)
            return newData != null
                    ? newData.length
                    : null;
        else if (newData == null)
            return resettingCode.length;

        return resettingCode.length + newData.length;
    }

    @Override
    public int getP1() {
        // Here an empty array counts as absent, although getNc still counts its zero length. Code
        // and data give 0x00, code only gives 0x01, data only gives 0x02, and neither gives 0x03.
        if ((resettingCode != null) && (resettingCode.length != 0)) {
            if ((newData != null) && (newData.length != 0))
                return 0x00;
            else
                return 0x01;
        } else {
            if ((newData != null) && (newData.length != 0))
                return 0x02;
            else
                return 0x03;
        }
    }
}
