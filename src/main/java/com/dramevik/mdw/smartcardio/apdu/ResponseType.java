/*
 * Response options, each constant keeping its byte code in the public value field.
 */
package com.dramevik.mdw.smartcardio.apdu;

public enum ResponseType {

	RETURN_FCI((byte) 0x00),
	RETURN_FCP_TEMPLATE((byte) 0x04),
	RETURN_FMD_TEMPLATE((byte) 0x08),
	RETURN_NONE((byte) 0x0C);
	
	public final byte value;
	
	private ResponseType(byte value) {
        this.value = value;
    }
}
