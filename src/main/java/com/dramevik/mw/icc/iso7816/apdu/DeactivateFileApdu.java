/*
 * File-management command with INS 04. The first two constructors default to FID reference
 * control, first occurrence and FCI response format, with no file identifier.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class DeactivateFileApdu extends FileManagementApdu {
    public static final int INS = 0x04;

    public DeactivateFileApdu(){
        super(Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST,
                ResponseFormat.FCI, null);
    }

    public DeactivateFileApdu(Cls cls){
        super(cls, INS, ReferenceControl.FID, SelectionOption.FIRST,
                ResponseFormat.FCI, null);
    }

    public DeactivateFileApdu(Cls cls, ReferenceControl refCtrl,
                              SelectionOption selOpt, ResponseFormat rspFmt,
                              byte[] fileIdentifier){
        super(cls, INS, refCtrl, selOpt, rspFmt, fileIdentifier);
    }

    @Override
    public Integer getNe(){
        return (this.responseFormat == ResponseFormat.NONE) ||
                (this.responseFormat == ResponseFormat.FCI)
                  ? null
                  : CommandApdu.NE_ALL;
    }
}
