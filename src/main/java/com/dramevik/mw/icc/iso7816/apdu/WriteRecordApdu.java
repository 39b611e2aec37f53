/*
 * Builds an ISO 7816 WRITE RECORD command (INS D2) on ModifyRecordApdu, with the same constructor
 * set as the update variant: optional class, short file identifier and record-info usage, with
 * RECNUM when no usage is given. fromApdu turns any CommandApdu with this INS into a typed
 * instance.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class WriteRecordApdu extends ModifyRecordApdu
{
	public final static int INS = 0xd2;

	public WriteRecordApdu (int recordNumber, byte[] data) {
		super (Cls.CLS_00, INS, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public WriteRecordApdu (Cls cls, int recordNumber, byte[] data) {
		super (cls, INS, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public WriteRecordApdu (Cls cls, RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (cls, INS, recInfoUsage, recordNumberOrId, data);
	}

	public WriteRecordApdu (Cls cls, Sfi sfi, int recordNumber, byte[] data) {
		super (cls, INS, sfi, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public WriteRecordApdu (Cls cls, Sfi sfi, RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (cls, INS, sfi, recInfoUsage, recordNumberOrId, data);
	}

	public WriteRecordApdu (RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (Cls.CLS_00, INS, recInfoUsage, recordNumberOrId, data);
	}

	public WriteRecordApdu (Sfi sfi, int recordNumber, byte[] data) {
		super (Cls.CLS_00, INS, sfi, RecordInfoUsage.RECNUM, recordNumber, data);
	}

	public WriteRecordApdu (Sfi sfi, RecordInfoUsage recInfoUsage, int recordNumberOrId, byte[] data) {
		super (Cls.CLS_00, INS, sfi, recInfoUsage, recordNumberOrId, data);
	}

	/**
	 * Returns the argument itself when it already is a WriteRecordApdu, and null for any other
	 * INS. A null argument throws NullPointerException at getIns. Otherwise P1 becomes the record
	 * number or identifier, and P2 supplies the usage and, when present, the SFI.
	 */
	public static WriteRecordApdu fromApdu (CommandApdu apdu)
	{
		WriteRecordApdu wmrApdu = null;

		if (apdu instanceof WriteRecordApdu) {
			return (WriteRecordApdu)apdu;
		}
		else if (apdu.getIns() != WriteRecordApdu.INS) {
			return null;
		}

		int p2 = apdu.getP2();

		// The bits above the low three of P2 carry the SFI. P2 0x04 shifts to 0, so no Sfi is
		// built, while P2 0x14 shifts to 2 and an Sfi is decoded from P2.
		if (p2 >> 3 == 0) {
			wmrApdu = new WriteRecordApdu (apdu.getCls(),
		                               RecordInfoUsage.fromP2(p2), apdu.getP1(), apdu.getCommandData());
		}
		else {
			wmrApdu = new WriteRecordApdu (apdu.getCls(), Sfi.fromP2(p2),
		                               RecordInfoUsage.fromP2(p2), apdu.getP1(), apdu.getCommandData());
		}

		return wmrApdu;
	}
}
