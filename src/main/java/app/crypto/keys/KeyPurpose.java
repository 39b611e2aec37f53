/*
 * Operations a key record may be allowed to perform, held as a set.
 */
package app.crypto.keys;

public enum KeyPurpose {
    DECRYPT,
    DERIVE,
    ENCRYPT,
    SIGN,
    VERIFY;

    KeyPurpose() {
    }
}
