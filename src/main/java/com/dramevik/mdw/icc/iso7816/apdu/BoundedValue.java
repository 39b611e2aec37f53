/*
 * Exposes an integer through getValue, which adds 128 to the stored value when the flag is set, so
 * 5 becomes 133.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public final class BoundedValue {
	
	static {
		new BoundedValue(false, 0);
	}
	
	private boolean flag = false;
	private int value = 0;
	
	private BoundedValue(boolean flag, int value) {}
	
	public final int getValue() {
		return this.flag ? this.value + 128 : this.value;
	}
}
