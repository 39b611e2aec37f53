/*
 * Selection modes for choosing a file or directory, each constant keeping its byte code in the
 * public value field.
 */
package com.dramevik.mdw.smartcardio.apdu;

public enum SelectMode {

	SELECT_MF_DF_OR_EF((byte) 0x00),
	SELECT_CHILD_DF((byte) 0x01),
	SELECT_EF_UNDER_CURRENT_DF((byte) 0x02),
	SELECT_PARENT_DF_OF_CURRENT_DF((byte) 0x03),
	SELECT_BY_DF_NAME((byte) 0x04),
	SELECT_BY_PATH_FROM_MF((byte) 0x08),
	SELECT_BY_PATH_FROM_DF((byte) 0x09);
	
	public final byte value;
	
	private SelectMode(byte value) {
        this.value = value;
    }
}
