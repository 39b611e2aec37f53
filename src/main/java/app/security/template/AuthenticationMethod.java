/*
 * Lists two key uses, each with its template category and MSE parameter bytes. Both use P1 0x41:
 * CLIENT_SERVER_AUTH sets P2 0xA4, and DATA_SIGNATURE sets 0xB6.
 */
package app.security.template;

/**
 * What a private key is used for on the card, with the control reference template (ISO 7816-4)
 * that the MANAGE SECURITY ENVIRONMENT command sets for it: tag is the MSE P1 (SET for
 * computation), controlTag the template tag (P2).
 */
public enum AuthenticationMethod {
	/**
	 * Constant names must match the external CrtPurpose names, because AlgorithmReference.resolve
	 * maps them through name().
	 */
	CLIENT_SERVER_AUTH(CrtCategory.CRT_AT, (byte) 0x41, (byte) 0xA4),
	DATA_SIGNATURE(CrtCategory.CRT_DST, (byte) 0x41, (byte) 0xB6);

	/** The template kinds: authentication, confidentiality, digital signature. */
	public enum CrtCategory {
		CRT_AT, CRT_CT, CRT_DST
	}

	public final CrtCategory category;
	public final byte tag;
	public final byte controlTag;

	AuthenticationMethod(CrtCategory category, byte tag, byte controlTag) {
		this.category = category;
		this.tag = tag;
		this.controlTag = controlTag;
	}
}
