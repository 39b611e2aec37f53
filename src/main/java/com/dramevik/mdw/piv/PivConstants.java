/*
 * Holds the bit masks, shifts and byte offsets used to read PIV key records and reference data,
 * plus fixed host values and the list of reference kinds.
 */
package com.dramevik.mdw.piv;

/**
 * Constants of the PIV application.
 */
public final class PivConstants
{
	/**
	 * Masks and shifts pair into three two-bit fields of one byte: unblock in bits 0-1, verify in
	 * bits 2-3 and change in bits 4-5. For 0x26, change is (0x20>>4)=2, verify is (0x04>>2)=1 and
	 * unblock is 0x26&0x3=2.
	 */
	public static byte UNBLOCK_SHIFT = 0x0;
	public static byte KEY_ENABLED_MASK = 0x1;
	public static byte VERIFY_SHIFT = 0x2;
	public static byte CHANGE_MASK = 0x30;
	public static byte VERIFY_MASK = 0xC;
	public static byte UNBLOCK_MASK = 0x3;
	public static byte CHANGE_SHIFT = 0x4;
	/**
	 * These three values equal the ordinals of NOT_AUTHORIZED, CLEAR and ANY_SM in AccessState.
	 */
	public static byte ACCESS_NOT_AUTHORIZED = 0x2;
	public static byte ACCESS_CLEAR = 0;
	/**
	 * Offsets into one key record of KEY_CONTAINER_RECORD_SIZE (12) bytes: id at 0, type at 1,
	 * role at 2, flags at 7, and four access rule bytes at 8 to 11, which is the record's last
	 * byte.
	 */
	public static byte KEY_ID_OFFSET = 0x0;
	public static byte ACCESS_ANY_SM = 0x01;
	public static byte KEY_ROLE_OFFSET = 0x02;
	public static byte KEY_FLAGS_OFFSET = 0x7;
	public static byte FIRST_ACCESS_RULE_OFFSET = 0x8;
	public static byte SECOND_ACCESS_RULE_OFFSET = 0x9;
	public static byte THIRD_ACCESS_RULE_OFFSET = 0xA;
	public static byte FOURTH_ACCESS_RULE_OFFSET = 11;
	public static byte KEY_TYPE_OFFSET = 1;
	public static int KEY_CONTAINER_RECORD_SIZE = 0xC;
	/** Length of a container descriptor. */
	public static int CONTAINER_LENGTH = 9;

	public static final byte[] HOST_CONTROL_BYTE = {(byte) 0x00};

	public static final byte[] HOST_ID = {(byte) 0x61, (byte) 0xE1, (byte) 0x1A, (byte) 0xE4, (byte) 0xCF, (byte) 0x32, (byte) 0x75, (byte) 0x59};

	/**
	 * PIV access states.
	 */
	public static enum AccessState
	{
		/**
		 * Access in clear.
		 */
		CLEAR,
		/**
		 * Access under any secure messaging.
		 */
		ANY_SM,

		/**
		 * Access is not authorized.
		 */
		NOT_AUTHORIZED,

		/**
		 * Reserved for future use.
		 */
		RFU
	}

	/**
	 * Reference kinds.
	 */
	public static final class ReferenceKind
	{
		public static final int GLOBAL_FINGERPRINT = 8;
		public static final int GLOBAL_PIN = 4;
		public static final int GLOBAL_PUK = 5;
		public static final int GLOBAL_SO_PIN = 6;
		public static final int LOCAL_FINGERPRINT = 9;
		public static final int LOCAL_FINGERPRINT_2 = 10;
		public static final int LOCAL_PIN = 1;
		public static final int LOCAL_PUK = 2;
		public static final int LOCAL_SO_PIN = 3;
		public static final int PAIRING_CODE = 7;

		/**
		 * Lists every kind once, in ascending order from 1 to 10.
		 */
		private static final int[] VALUES = {LOCAL_PIN, LOCAL_PUK, LOCAL_SO_PIN, GLOBAL_PIN, GLOBAL_PUK, GLOBAL_SO_PIN, PAIRING_CODE,
				GLOBAL_FINGERPRINT, LOCAL_FINGERPRINT, LOCAL_FINGERPRINT_2};

		/**
		 * Retrieves all reference kinds.
		 * @return Copy of the reference kind values.
		 */
		public static int[] values()
		{
			// Returns a copy so callers cannot change the shared array.
			return VALUES.clone();
		}

		protected ReferenceKind()
		{
		}
	}
}
