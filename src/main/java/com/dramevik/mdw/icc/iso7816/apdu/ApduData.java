/*
 * Holds a length kept to 16 bits, with data accessors that report no data unless overridden.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public class ApduData {
	
	protected static final byte[] EMPTY = new byte[0];
	
	private int length;
	
	public ApduData(int len) {
		// Masking keeps the low 16 bits, so 70000 becomes 4464 and -1 becomes 65535.
		this.length = len & 65535;
	}
	
	public int getDataLength() {
		return 0;
	}
	
	public int copyDataTo(byte[] buffer, int offset) {
		return 0;
	}
	
	public final int getLength() {
		return this.length;
	}
}
