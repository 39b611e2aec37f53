/*
 * Holds one command APDU. Each constructor first validates the four header values through
 * Apdu.checkHeader, then wraps the class value in a new ClaByte, then stores whichever of data and
 * expected length it was given. The getters serve Apdu's abstract accessors. Lc is never passed
 * in: it is always derived from the data length, and it stays null when no data was given.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public final class CommandApdu extends Apdu {

	private ClaByte cla;
	private int ins;
	private int p1;
	private int p2;
	private Integer lc;
	private byte[] data;
	private Integer le;
	
	/**
	 * Throws ApduException before any field is set if a header value is outside 0 to 255.
	 */
	public CommandApdu(int cls, int ins, int p1, int p2) {
		Apdu.checkHeader(cls, ins, p1, p2);
		this.cla = new ClaByte(cls);
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}
	
	/**
	 * A null le means no expected length, the same as the four-argument constructor.
	 */
	public CommandApdu(int cls, int ins, int p1, int p2, Integer le) {
		Apdu.checkHeader(cls, ins, p1, p2);
		this.cla = new ClaByte(cls);
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.le = le;
	}
	
	public CommandApdu(int cls, int ins, int p1, int p2, byte[] data) {
		Apdu.checkHeader(cls, ins, p1, p2);
		this.cla = new ClaByte(cls);
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		// Null data leaves both lc and data null, so null data and zero-length data differ: an
		// empty array gives lc = 0.
		if (data != null) {
			this.lc = data.length;
			// Copies so later changes to the caller's array do not reach this command.
			this.data = data.clone();
		}
	}
	
	/**
	 * Lc and Le are set independently: 3 data bytes with le 0 give lc 3 and le 0, while null data
	 * with le 256 gives lc null and le 256; le gets no range check here.
	 */
	public CommandApdu(int cls, int ins, int p1, int p2, byte[] data, Integer le) {
		Apdu.checkHeader(cls, ins, p1, p2);
		this.cla = new ClaByte(cls);
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		if (data != null) {
			this.lc = data.length;
			this.data = data.clone();
		}
		this.le = le;
	}

	@Override
	public final ClaByte getClaByte() {
		return this.cla;
	}

	@Override
	public final int getIns() {
		return this.ins;
	}

	@Override
	public final int getP1() {
		return this.p1;
	}

	@Override
	public final int getP2() {
		return this.p2;
	}

	@Override
	public final Integer getLc() {
		return this.lc;
	}

	@Override
	public final Integer getLe() {
		return this.le;
	}

	@Override
	public final byte[] getData() {
		return this.data;
	}
}
