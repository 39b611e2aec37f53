/*
 * Builds an ISO 7816 TERMINATE EF command (INS E8) the same way as the DF variant. The shorter
 * constructors default to CLS_00, FID reference control, FIRST selection and FCI format, with an
 * optional file id turned into reference data by fileIdToBytes.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class TerminateEfApdu extends FileManagementApdu
{
	public final static int INS = 0xe8;
	
	public TerminateEfApdu () {
		super (Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, null);
	}

	public TerminateEfApdu (int fid) {
		super (Cls.CLS_00, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, FileManagementApdu.fileIdToBytes (fid));
	}

	public TerminateEfApdu (Cls cls) {
		super (cls, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, null);
	}

	public TerminateEfApdu (Cls cls, int fid) {
		super (cls, INS, ReferenceControl.FID, SelectionOption.FIRST, ResponseFormat.FCI, FileManagementApdu.fileIdToBytes (fid));
	}

	public TerminateEfApdu (Cls cls, ReferenceControl ref, SelectionOption sel, ResponseFormat fmt, byte[] refData) {
		super (cls, INS, ref, sel, fmt, refData);
	}

	@Override
	public Integer getNe ()
	{
		// NONE and FCI yield a null Ne, so each short constructor produces a command with no
		// expected length; other formats request NE_ALL.
		if ( (this.responseFormat == ResponseFormat.NONE) ||
		     (this.responseFormat == ResponseFormat.FCI) ) {
			return null;
		}

		return NE_ALL;
	}
}
