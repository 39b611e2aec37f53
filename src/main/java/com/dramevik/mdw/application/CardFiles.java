/*
 * Holds a card file identifier as a fixed two-byte constant; the private constructor means the
 * class is never created.
 */
package com.dramevik.mdw.application;

/**
 * Files of the card that the middleware keeps up to date beside the PKCS#15 directories.
 * CARD_CF is the card cache file (two freshness counters at bytes 6-9, bumped after each directory
 * write), selected by its file identifier under the current application; the first commit names
 * no identifier for it, so this one (CF 00) is an assumption.
 */
public final class CardFiles {

	/**
	 * Public and mutable like any Java array, so anything that changes an element changes it
	 * everywhere.
	 */
	public static final byte[] CARD_CF = { (byte) 0xCF, 0x00 };

	private CardFiles() {
	}
}
