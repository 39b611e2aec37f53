/*
 * Unchecked exception for malformed APDU values, optionally carrying the name of the offending
 * field.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public class ApduException extends RuntimeException {

	public ApduException() {
		super();
	}
	
	public ApduException(String msg) {
		super(msg);
	}
}
