/*
 * Builds the ACTIVATE FILE command on the shared file-management APDU layout. The shorter
 * constructors default to CLA 00, file-ID reference, first occurrence and FCI response. They
 * either encode an int file ID via fileIdToBytes or pass no data.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class ActivateFileApdu extends FileManagementApdu {

    public static final int INS = 0x44;

    public ActivateFileApdu(Cls cls, int fileId) {
        super(cls, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI,
            FileManagementApdu.fileIdToBytes(fileId));
    }

    public ActivateFileApdu(Cls cls, ReferenceControl refCtrl, SelectionOption selOpt, ResponseFormat format,
            byte[] data) {
        super(cls, INS, refCtrl, selOpt, format, data);
    }

    public ActivateFileApdu(Cls cls) {
        super(cls, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, null);
    }

    public ActivateFileApdu(int fileId) {
        super(Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI,
            FileManagementApdu.fileIdToBytes(fileId));
    }

    public ActivateFileApdu() {
        super(Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, null);
    }

    @Override
    public Integer getNe() {

        // Ne is set to NE_ALL only for formats other than NONE and FCI. The default constructors
        // use FCI, so they leave Ne null.
        return (responseFormat == ResponseFormat.NONE || responseFormat == ResponseFormat.FCI) ? null : NE_ALL;
    }
}
