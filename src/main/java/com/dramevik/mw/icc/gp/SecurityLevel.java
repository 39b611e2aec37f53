/*
 * Lists the secure channel levels a manager can run, each with its level byte and the protections
 * it turns on.
 */
package com.dramevik.mw.icc.gp;

/**
 * Represents the security level needed to communicate with the smartcard
 *
 */
public enum SecurityLevel {

	/**
	 * No security level, i.e there is no secure channel established
	 */
	NONE(0x00, false, false, false),
	/**
	 * C-MAC protection on commands
	 */
	CMAC(0x01, true, false, false),
	/**
	 * C-DECRYPTION and C-MAC protection on commands
	 */
	CDECRYPTION_CMAC(0x03, true, true, false),
	/**
	 * R-MAC protection on responses
	 */
	RMAC(0x08, false, false, true),
	/**
	 * C-MAC protection on commands and R-MAC protection on responses
	 */
	CMAC_RMAC(0x09, true, false, true),
	/**
	 * C-DECRYPTION and C-MAC protection on commands, R-MAC protection on responses
	 */
	CDECRYPTION_CMAC_RMAC(0x0b, true, true, true);

	/**
	 * The bit values are 0x01 for C-MAC, 0x02 for C-DECRYPTION and 0x08 for R-MAC, so 0x0b
	 * combines all three and matches the three flags.
	 */
	public int level;
	public boolean cmac;
	public boolean cdec;
	public boolean rmac;

	private SecurityLevel(int level, boolean cmac, boolean cdec, boolean rmac) {
		this.level = level;
		this.cmac = cmac;
		this.cdec = cdec;
		this.rmac = rmac;
	}
}
