/*
 * Padding schemes, each given a padding name and a with-hash flag.
 */
package app.crypto.keys;

public enum PaddingScheme {
    NONE("NoPadding", true),
    PSS("PSS", false),
    RSA_PKCS1("PKCS1Padding", true),
    RSA_OAEP("OAEPPadding", true);

    PaddingScheme(String name, boolean withHash) {
    }
}
