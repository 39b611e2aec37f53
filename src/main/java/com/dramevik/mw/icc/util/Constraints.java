/*
 * Static guards that return normally when a condition holds and otherwise throw a RuntimeException
 * carrying the given message.
 */
package com.dramevik.mw.icc.util;

/**
 * Some utils for checking constraints
 */

public class Constraints {

    static public void checkEquals(int value, int expected, String message) {
        if (value != expected)
            throw new RuntimeException(message);
    }

    static public void checkFalse(boolean val, String message) {
        if (val)
            throw new RuntimeException(message);
    }

    static public void checkInRange(int value, int min, int max, String message) {
        if (value < min || value > max)
            throw new RuntimeException(message);
    }

    /**
     * Accepts 0 to 65535, the range of an unsigned 16-bit value.
     */
    static public void checkInt16(int value, String message) {
        if (value < 0 || value > 0xFFFF)
            throw new RuntimeException(message);
    }

    /**
     * Accepts 0 to 255, the range of an unsigned byte.
     */
    static public void checkInt8(int value, String message) {
        if (value < 0 || value > 0xFF)
            throw new RuntimeException(message);
    }

    static public void checkNotEquals(int value, int unwanted, String message) {
        if (value == unwanted)
            throw new RuntimeException(message);

    }

    static public void checkNotNull(Object val, String message) {
        if (val == null)
            throw new RuntimeException(message);
    }

    /**
     * Fails only when the first value is null and the second is not; both null, or a non-null
     * first value, passes.
     */
    static public void checkNullImpliesNull(Object val1, Object val2, String message) {
        if (val1 == null && val2 != null)
            throw new RuntimeException(message);
    }

    /**
     * A null value passes; otherwise both bounds are inclusive.
     */
    static public void checkNullOrInRange(Integer value, int min, int max, String message) {
        if (value != null && (value < min || value > max))
            throw new RuntimeException(message);
    }

    /**
     * A null value passes; otherwise the value must lie between 0 and 65535.
     */
    static public void checkNullOrInt16(Integer value, String message) {
        if (value != null && (value < 0 || value > 0xFFFF))
            throw new RuntimeException(message);
    }

    static public void checkTrue(boolean val, String message) {
        if (!val)
            throw new RuntimeException(message);
    }

	/**
	 * Calls equals on the first argument, so a null first argument raises NullPointerException.
	 */
	public static void checkEquals(Object pinEnvelope, Object partySet, String string) {
		if (!pinEnvelope.equals(partySet))
			throw new RuntimeException(string);
	}

	/**
	 * Calls equals on the first argument, so a null first argument raises NullPointerException.
	 */
	public static void checkNotEquals(Object newKey, Object oldKey, String string) {
		if (newKey.equals(oldKey))
			throw new RuntimeException(string);
	}
}
