package com.dramevik.mw.icc.iso7816.apdu;

/**
 * The CHANGE REFERENCE DATA command is used to change the content of a
 * reference data object in the card.
 */

public class ChangeReferenceDataApdu extends ReferenceDataApdu {

    public static final int INS = 0x24;

    public byte[] newData;

    public byte[] verificationData;

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param cls  the cls
     * @param qual the qual
     * @param data the data
     */
    public ChangeReferenceDataApdu(Cls cls, ReferenceDataQualifier qual, byte[] data) {
        super(cls, INS, qual);
        // An empty verification array makes getCommandData send only the new data and makes getP1
        // return 0x01.
        verificationData = new byte[0];
        // The new data is kept by reference, not copied, so later caller changes show in the
        // command.
        this.newData = data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param cls      the cls
     * @param qual     the qual
     * @param ver_data the ver data
     * @param new_data the new data
     */
    public ChangeReferenceDataApdu(Cls cls, ReferenceDataQualifier qual, byte[] ver_data, byte[] new_data) {
        super(cls, INS, qual);
        this.verificationData = ver_data;
        this.newData = new_data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param cls  the cls
     * @param data the data
     */
    public ChangeReferenceDataApdu(Cls cls, byte[] data) {
        super(cls, INS);
        verificationData = new byte[0];
        this.newData = data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param cls      the cls
     * @param ver_data the ver data
     * @param new_data the new data
     */
    public ChangeReferenceDataApdu(Cls cls, byte[] ver_data, byte[] new_data) {
        super(cls, INS);
        this.verificationData = ver_data;
        this.newData = new_data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param qual the qual
     * @param data the data
     */
    public ChangeReferenceDataApdu(ReferenceDataQualifier qual, byte[] data) {
        super(Cls.CLS_00, INS, qual);
        verificationData = new byte[0];
        this.newData = data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param qual the qual
     * @param ver_data the ver data
     * @param new_data the new data
     */
    public ChangeReferenceDataApdu(ReferenceDataQualifier qual, byte[] ver_data, byte[] new_data) {
        super(Cls.CLS_00, INS, qual);
        this.verificationData = ver_data;
        this.newData = new_data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param data the data
     */
    public ChangeReferenceDataApdu(byte[] data)       {
        super(Cls.CLS_00, INS);
        verificationData = new byte[0];
        this.newData = data;
    }

    /**
     * Instantiates a new change reference data apdu.
     *
     * @param ver_data the ver data
     * @param new_data the new data
     */
    public ChangeReferenceDataApdu(byte[] ver_data, byte[] new_data) {
        super(Cls.CLS_00, INS);
        this.verificationData = ver_data;
        this.newData = new_data;
    }

    @Override
    public byte[] getCommandData() {

        // The command data is the verification data followed by the new data, built fresh on each
        // call. For example 4 bytes plus 6 bytes give 10 bytes.
        byte[] ret = new byte[verificationData.length + newData.length];

        System.arraycopy(verificationData, 0, ret, 0, verificationData.length);
        System.arraycopy(newData, 0, ret, verificationData.length, newData.length);

        return ret;
    }

    @Override
    public Integer getNc() {
        // This must stay equal to the length that getCommandData builds.
        return verificationData.length + newData.length;
    }

    @Override
    public int getP1() {
        // P1 is 0x00 when verification data is present and 0x01 when only new data is sent.
        return verificationData.length > 0 ? 0x00 : 0x01;
    }
}
