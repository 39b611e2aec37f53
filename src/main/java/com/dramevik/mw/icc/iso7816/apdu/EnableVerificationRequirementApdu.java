/*
 * Builds the command with INS 28, optionally carrying verification data. Whether that data is
 * present decides both P1 and whether Lc and a data field are sent.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class EnableVerificationRequirementApdu extends ReferenceDataApdu {
    public static final int INS = 0x28;

    public byte[] verificationData;

    public EnableVerificationRequirementApdu(){
        super(Cls.CLS_00, INS);
    }

    public EnableVerificationRequirementApdu(Cls cls){
        super(cls, INS);
    }

    public EnableVerificationRequirementApdu(Cls cls,
                                             ReferenceDataQualifier refDataQual){
        super(cls, INS, refDataQual);
    }

    public EnableVerificationRequirementApdu(Cls cls,
                                             ReferenceDataQualifier refDataQual,
                                             byte[] verificationData){
        super(cls, INS, refDataQual);

        // Copied so that later changes to the caller's array do not alter the command. A null
        // argument leaves the field null.
        if(verificationData != null)
            this.verificationData = verificationData.clone();
    }

    public EnableVerificationRequirementApdu(ReferenceDataQualifier refDataQual){
        super(Cls.CLS_00, INS, refDataQual);
    }

    public EnableVerificationRequirementApdu(ReferenceDataQualifier refDataQual,
                                             byte[] verificationData){
        super(Cls.CLS_00, INS, refDataQual);

        if(verificationData != null)
            this.verificationData = verificationData.clone();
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
