/*
 * Holds the CLA, INS, P1 and P2 bytes of a command header under tag 89, stored as unsigned ints.
 * The element is decoded from, and encoded to, exactly four value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class CommandHeader extends DataElement {
	
	public static final BerTag TAG_CC = new BerTag(0x89);

	public int cls;
	public int ins;
	public int p1;
	public int p2;

	public CommandHeader(int cls, int ins, int p1, int p2) {
		super(TAG_CC);
		this.cls = cls;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}

	public CommandHeader(byte[] bs, int i, int length) {
		super(TAG_CC);
		// Rejects any value length other than 4 before bs is read.
		if (length!=4) {
			throw new RuntimeException("length");
		}
		// Masking with 0xFF keeps each field in 0..255; for example, byte 0x84 becomes 132, not
		// -124.
		this.cls = 0xFF&bs[i++];
		this.ins = 0xFF&bs[i++];
		this.p1 = 0xFF&bs[i++];
		this.p2 = 0xFF&bs[i++];
	}

	/**
	 * Writes four bytes from i and returns i+4; the cast keeps only the low 8 bits of each field.
	 * The caller must leave four bytes of room.
	 */
	@Override
	public int getBerValue(byte[] commandAsByteArray, int i) {
		commandAsByteArray[i++] = (byte)this.cls;
		commandAsByteArray[i++] = (byte)this.ins;
		commandAsByteArray[i++] = (byte)this.p1;
		commandAsByteArray[i++] = (byte)this.p2;
		return i;
	}

	@Override
	public int getBerValueLength() {
		return 4;
	}

}
