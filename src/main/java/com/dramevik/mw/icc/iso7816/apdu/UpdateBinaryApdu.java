/*
 * Builds an ISO 7816 UPDATE BINARY command (INS D6) by passing an offset and data to
 * ModifyBinaryApdu, with or without a short file identifier, using CLS_00 when no class is given.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class UpdateBinaryApdu extends ModifyBinaryApdu
{
	public final static int INS = 0xd6;
	
	public UpdateBinaryApdu (int offset, byte[] data) {
		super (Cls.CLS_00, INS, offset, data);
	}

	public UpdateBinaryApdu (Cls cls, int offset, byte[] data) {
		super (cls, INS, offset, data);
	}

	public UpdateBinaryApdu (Cls cls, Sfi sfi, int offset, byte[] data) {
		super (cls, INS, sfi, offset, data);
	}

	public UpdateBinaryApdu (Sfi sfi, int offset, byte[] data) {
		super (Cls.CLS_00, INS, sfi, offset, data);
	}
}
