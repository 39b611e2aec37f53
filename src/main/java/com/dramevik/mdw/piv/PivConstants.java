package com.dramevik.mdw.piv;

/**
 * Constants of the PIV application.
 */
public final class PivConstants
{
	/**
	 * These fields are public, static and not final, so any caller can reassign them for the whole
	 * JVM.
	 */
	public static byte BYTE_00 = 0x0;
	public static byte BYTE_01 = 0x1;
	public static byte BYTE_02 = 0x2;
	public static byte BYTE_30 = 0x30;
	public static byte BYTE_0C = 0xC;
	public static byte BYTE_03 = 0x3;
	public static byte BYTE_04 = 0x4;
	public static byte OTHER_BYTE_02 = 0x2;
	public static byte OTHER_BYTE_00 = 0;
	public static byte THIRD_BYTE_00 = 0x0;
	public static byte OTHER_BYTE_01 = 0x01;
	public static byte THIRD_BYTE_02 = 0x02;
	public static byte BYTE_07 = 0x7;
	public static byte BYTE_08 = 0x8;
	public static byte BYTE_09 = 0x9;
	public static byte BYTE_0A = 0xA;
	public static byte BYTE_0B = 11;
	public static byte THIRD_BYTE_01 = 1;
	public static int INT_0C = 0xC;
	/** Length of a container descriptor. */
	public static int CONTAINER_LENGTH = 9;

	public static final byte[] UNSET_MARKER = {(byte) 0x00};

	public static final byte[] SAMPLE_BYTES = {(byte) 0x61, (byte) 0xE1, (byte) 0x1A, (byte) 0xE4, (byte) 0xCF, (byte) 0x32, (byte) 0x75, (byte) 0x59};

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
		 * Listed in the order LOCAL_PIN through LOCAL_FINGERPRINT_2, which is not ascending
		 * numeric order.
		 */
		private static final int[] VALUES = {LOCAL_PIN, LOCAL_PUK, LOCAL_SO_PIN, GLOBAL_PIN, GLOBAL_PUK, GLOBAL_SO_PIN, PAIRING_CODE,
				GLOBAL_FINGERPRINT, LOCAL_FINGERPRINT, LOCAL_FINGERPRINT_2};

		/**
		 * Retrieves all reference kinds.
		 * @return Copy of the reference kind values.
		 */
		public static int[] values()
		{
			// Hands out a copy so callers cannot change the shared array.
			return VALUES.clone();
		}

		protected ReferenceKind()
		{
		}
	}
}
