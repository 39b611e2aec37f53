/*
 * Carries a card response's body and status word; copyDataTo writes the body into a caller's
 * buffer.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public final class ResponseApdu extends ApduData {

	private byte[] data;
	
	/**
	 * Null data becomes the shared empty array, so getDataLength() never fails. The status word is
	 * kept through ApduData and truncated to 16 bits.
	 */
	public ResponseApdu(byte[] data, int sw) {
		super(sw);
		this.data = (data == null) ? EMPTY : data;
	}

	@Override
	public final int getDataLength() {
		return this.data.length;
	}

	@Override
	public final int copyDataTo(byte[] buffer, int offset) {
		// Returns offset plus body length: offset 4 with 10 body bytes gives 14, the next free
		// index; a buffer too short makes arraycopy throw.
		int len = offset;
		System.arraycopy(this.data, 0, buffer, len, this.data.length);
		len += this.data.length;
		return len;
	}
}
