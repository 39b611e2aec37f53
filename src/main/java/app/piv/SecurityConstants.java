/*
 * Holds shared byte constants and the enums for access states and key references.
 */
package app.piv;

public class SecurityConstants {
	public static final byte[] ZERO = {0x00};
	
    public static final byte[] DEFAULT_SECRET = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	
	public enum AccessState {
		CLEAR, ANY_SM, NOT_AUTHORIZED, RFU;

	}
	
	/** Key references.
	 */
	public enum KeyReference {
		LOCAL_PIN,
		LOCAL_PUK,
		LOCAL_SO_PIN,
		GLOBAL_PIN,
		GLOBAL_PUK,
		GLOBAL_SO_PIN,
		PAIRING_CODE,
		GLOBAL_FINGERPRINT,
		LOCAL_FINGERPRINT,
		LOCAL_FINGERPRINT_2
	}

}
