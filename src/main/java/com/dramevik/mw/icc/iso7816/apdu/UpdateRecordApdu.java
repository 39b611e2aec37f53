/*
 * Builds an ISO 7816 UPDATE RECORD command (INS DC) on ModifyRecordApdu. Constructors combine an
 * optional class (CLS_00 by default), an optional short file identifier and an optional
 * record-info usage. When the usage is omitted, RECNUM is passed, so the integer is treated as a
 * record number rather than an identifier.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class UpdateRecordApdu extends ModifyRecordApdu
{
	public final static int INS = 0xdc;

	public UpdateRecordApdu (int recordNumber, byte[] data) {
		super (Cls.CLS_00, INS, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public UpdateRecordApdu (Cls cls, int recordNumber, byte[] data) {
		super (cls, INS, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	/**
	 * The caller-supplied usage decides how recordNumberOrId is read, so the two arguments must
	 * agree.
	 */
	public UpdateRecordApdu (Cls cls, RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (cls, INS, recInfoUsage, recordNumberOrId, data);
	}

	public UpdateRecordApdu (Cls cls, Sfi sfi, int recordNumber, byte[] data) {
		super (cls, INS, sfi, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public UpdateRecordApdu (Cls cls, Sfi sfi, RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (cls, INS, sfi, recInfoUsage, recordNumberOrId, data);
	}

	public UpdateRecordApdu (RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (Cls.CLS_00, INS, recInfoUsage, recordNumberOrId, data);
	}

	public UpdateRecordApdu (Sfi sfi, int recordNumber, byte[] data) {
		super (Cls.CLS_00, INS, sfi, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public UpdateRecordApdu (Sfi sfi, RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (Cls.CLS_00, INS, sfi, recInfoUsage, recordNumberOrId, data);
	}
}
