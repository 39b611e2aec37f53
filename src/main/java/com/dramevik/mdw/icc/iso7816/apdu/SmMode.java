/*
 * Names the four secure-messaging modes, each carrying the class-byte bits it sets. All of them
 * fall within MASK (12), so value & MASK isolates them.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public enum SmMode {

	NO_SM(0), // 0x0
	SM_PRO(4), // Secure messaging ...
	SM_ISO1(8), // ... following Type 1.
	SM_ISO2(12); // ... following Type 2.
	
	public static final int MASK = 12;
	
	private static final SmMode[] table = new SmMode[]{NO_SM, SM_PRO, SM_ISO1, SM_ISO2};
	
	public int bits;
	
	private SmMode(int bits) {
		this.bits = bits;
	}
}
