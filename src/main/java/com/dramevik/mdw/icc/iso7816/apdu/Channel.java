/*
 * Lists the four logical channels a class byte can select; each constant's bits holds its channel
 * number, which fits in the two bits that MASK keeps.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public enum Channel {

	BASIC(0), // Channel number 0
	CH1(1), // Channel number 1
	CH2(2), // Channel number 2
	CH3(3); // Channel number 3
	
	/**
	 * Masks the two low class byte bits, which carry channels 0 to 3.
	 */
	public static final int MASK = 3; // (byte) ChannelNumber
	
	private static final Channel[] table = new Channel[]{BASIC, CH1, CH2, CH3};
	
	/**
	 * Public and mutable, so ClaByte values already built do not follow later changes.
	 */
	public int bits;
	
	private Channel(int bits) {
		this.bits = bits;
	}
}
