/*
 * Builds the command with INS 26, optionally carrying verification data. Whether that data is
 * present decides both P1 and whether Lc and a data field are sent.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class DisableVerificationRequirementApdu extends ReferenceDataApdu {
    public static final int INS = 0x26;

    /**
     * Stored as passed, without a copy, so changes the caller makes to the array later appear in
     * later encodings.
     */
    public byte[] verificationData;

    public DisableVerificationRequirementApdu(){
        super(Cls.CLS_00, INS);
    }

    public DisableVerificationRequirementApdu(Cls cls){
        super(cls, INS);
    }

    public DisableVerificationRequirementApdu(Cls cls,
                                              ReferenceDataQualifier refDataQual){
        super(cls, INS, refDataQual);
    }

    public DisableVerificationRequirementApdu(Cls cls,
                                              ReferenceDataQualifier refDataQual,
                                              byte[] verificationData){
        super(cls, INS, refDataQual);
        this.verificationData = verificationData;
    }

    public DisableVerificationRequirementApdu(ReferenceDataQualifier refDataQual){
        super(Cls.CLS_00, INS, refDataQual);
    }

    public DisableVerificationRequirementApdu(ReferenceDataQualifier refDataQual,
                                              byte[] verificationData){
        super(Cls.CLS_00, INS, refDataQual);
        this.verificationData = verificationData;
    }

    @Override
    public byte[] getCommandData(){
        return this.verificationData;
    }

    @Override
    public Integer getNc(){
        return (this.verificationData != null)
                  ? this.verificationData.length
                  : null;
    }

    @Override
    public int getP1(){
        return (this.verificationData != null) ? 0x00 : 0x01;
    }
}
