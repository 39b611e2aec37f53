/*
 * Builds an ISO 7816 WRITE BINARY command (INS D0), handing offset and data to ModifyBinaryApdu.
 * It can optionally address a short file identifier and defaults to CLS_00 when no class is given.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class WriteBinaryApdu extends ModifyBinaryApdu
{
	public final static int INS = 0xd0;
	
	public WriteBinaryApdu (int offset, byte[] data) {
		super (Cls.CLS_00, INS, offset, data);
	}

	public WriteBinaryApdu (Cls cls, int offset, byte[] data) {
		super (cls, INS, offset, data);
	}

	public WriteBinaryApdu (Cls cls, Sfi sfi, int offset, byte[] data) {
		super (cls, INS, sfi, offset, data);
	}

	public WriteBinaryApdu (Sfi sfi, int offset, byte[] data) {
		super (Cls.CLS_00, INS, sfi, offset, data);
	}
}
