/*
 * Describes a command as header bytes plus optional Lc, Le and data. Subclasses must supply the
 * instruction. The other getters default to the default class byte, zero P1 and P2, no Lc or Le,
 * and no data.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public abstract class Apdu {

	static {
		Integer.valueOf(0);
	}

	protected Apdu() {}

	/**
	 * Checks cls, ins, p1 and p2 in that order against 0 to 255 and throws on the first one out of
	 * range, naming it, so a p1 of 256 gives the message "p1".
	 */
	protected static void checkHeader(int cls, int ins, int p1, int p2) {
		if (cls < 0 || cls > 255) {
			throw new ApduException("cls");
		}
		if (ins < 0 || ins > 255) {
			throw new ApduException("ins");
		}
		if (p1 < 0 || p1 > 255) {
			throw new ApduException("p1");
		}
		if (p2 < 0 || p2 > 255) {
			throw new ApduException("p2");
		}
	}

	public ClaByte getClaByte() {
		return ClaByte.DEFAULT;
	}
	
	public abstract int getIns();

	public int getP1() {
		return 0;
	}
	
	public int getP2() {
		return 0;
	}
	
	public Integer getLc() {
		return null;
	}
	
	public Integer getLe() {
		return null;
	}

	/**
	 * The remote encoder calls this only when getLc is non-null, so a subclass that returns an Lc
	 * must override it.
	 */
	public byte[] getData() {
		throw new ApduException();
	}
}
