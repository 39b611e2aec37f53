/*
 * File-management command with INS E4. The defaults are FID reference control, first occurrence
 * and FCI format; the int constructor turns fileId into bytes through fileIdToBytes.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class DeleteFileApdu extends FileManagementApdu {
    public static final int INS = 0xe4;

    public DeleteFileApdu(){
        super(Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST,
                ResponseFormat.FCI, null);
    }

    public DeleteFileApdu(int fileId){
        super(Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST,
                ResponseFormat.FCI, fileIdToBytes(fileId));
    }

    public DeleteFileApdu(Cls cls, ReferenceControl refCtrl,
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
