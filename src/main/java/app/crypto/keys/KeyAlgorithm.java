/*
 * Two asymmetric key algorithms; fromName accepts only the exact, case-sensitive constant name and
 * throws IllegalArgumentException for anything else.
 */
package app.crypto.keys;

public enum KeyAlgorithm {
    RSA,
    ECDSA;

    KeyAlgorithm() {
    }

    public static KeyAlgorithm fromName(String enumName) {
        KeyAlgorithm[] values = values();

        for (KeyAlgorithm value : values) {
            if (enumName.equals(value.name())) {
                return value;
            }
        }

        throw new IllegalArgumentException("Not a valid algorithm name : " + enumName);
    }
}
