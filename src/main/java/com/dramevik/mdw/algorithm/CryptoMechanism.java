/*
 * Pairs each mechanism with a CrtType and two constant bytes; CrtTemplate.create reads the type to
 * choose the template class.
 */
package com.dramevik.mdw.algorithm;

public enum CryptoMechanism
{
	CHIP_AUTHENTICATION(CrtType.CRT_AT, (byte) 0x41, (byte) 0xa4), INTERNAL_AUTHENTICATION(CrtType.CRT_AT, (byte) 0x41, (byte) 0xa4), KEY_AGREEMENT(CrtType.CRT_KAT, (byte) 0x41, (byte) 0xa6), DATA_SIGNATURE(CrtType.CRT_DST, (byte) 0x41, (byte) 0xb6), CONFIDENTIALITY(CrtType.CRT_CT, (byte) 0x41, (byte) 0xb8), TERMINAL_AUTHENTICATION(CrtType.CRT_AT, (byte) 0x81, (byte) 0xa4), EAC(CrtType.CRT_DST, (byte) 0x81, (byte) 0xb6), PACE(CrtType.CRT_AT, (byte) 0xc1,
			(byte) 0xa4);
	
	public final byte p1;
	/**
	 * p2 follows the type in every constant: a4 for CRT_AT, a6 for KAT, b6 for DST and b8 for CT.
	 */
	public final byte p2;
	public final CrtType type;
	
	CryptoMechanism(CrtType type, byte p1, byte p2)
	{
		this.p1 = p1;
		this.p2 = p2;
		this.type = type;
	}
	
	enum CrtType
	{
		CRT_AT, CRT_CT, CRT_DST, CRT_HT, CRT_KAT;
	}
	
}
