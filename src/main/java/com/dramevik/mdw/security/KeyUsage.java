/*
 * Operations a key record may be permitted to perform.
 */
package com.dramevik.mdw.security;

public enum KeyUsage {
	DECRYPT,
	DERIVE,
	ENCRYPT,
	SIGN,
	VERIFY
}
