/*
 * Builds an ISO 7816 TERMINATE DF command (INS E6). The shorter constructors use CLS_00 when no
 * class is given and fix reference control to FID, selection to FIRST and response format to FCI.
 * They send either no reference data or the given file id converted by fileIdToBytes.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class TerminateDfApdu extends FileManagementApdu
{
    public final static int INS = 0xe6;

    public TerminateDfApdu () {
        super (Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, null);
    }

    public TerminateDfApdu (int fid) {
        super (Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, FileManagementApdu.fileIdToBytes (fid));
    }

    public TerminateDfApdu (Cls cls) {
        super (cls, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, null);
    }

    public TerminateDfApdu (Cls cls, int fid) {
        super (cls, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, FileManagementApdu.fileIdToBytes (fid));
    }

    public TerminateDfApdu (Cls cls, ReferenceControl ref, SelectionOption sel, ResponseFormat fmt, byte[] refData) {
        super (cls, INS, ref, sel, fmt, refData);
    }

    @Override
    public Integer getNe ()
    {
        // With NONE or FCI no Ne is returned, so every default built by the shorter constructors
        // carries no expected length; any other format asks for NE_ALL.
        if ( (this.responseFormat == ResponseFormat.NONE) ||
          (this.responseFormat == ResponseFormat.FCI) ) {
            return null;
        }

        return NE_ALL;
    }
}
