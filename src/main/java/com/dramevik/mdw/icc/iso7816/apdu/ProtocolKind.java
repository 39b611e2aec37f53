/*
 * Lists the protocol kinds as plain int constants so they can serve as switch labels, as in
 * ClaByte's composing constructor.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public final class ProtocolKind {
	
	protected ProtocolKind() {}
	
	public static final int ISO =  0x01;
	public static final int RFU =  0x02;
	public static final int CC = 0x03;
	public static final int PRO1 = 0x04;
	public static final int PRO2 = 0x05;
	public static final int PRO3 = 0x06;
	public static final int PRO4 = 0x07;
	public static final int PRO5 = 0x08;
	public static final int PTS = 0x09;
	
	private static final int[] VALUES = new int[] { 
		ISO, RFU, CC,
		PRO1, PRO2, PRO3, PRO4, PRO5, 
		PTS  };
	
	public static int[] values() {
		// Returns a fresh copy so callers cannot alter the shared array.
		return VALUES.clone();
	}
}
