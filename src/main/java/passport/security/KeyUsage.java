/*
 * Two key usages, each carried as a one-byte code.
 */
package passport.security;

public enum KeyUsage {
    COMPUTATION_DECIPHERMENT_INTERNALAUTHENTICATION((byte) 0x41),
    ENCIPHERMENT_VERIFICATION((byte) 0x81);

    final public byte code;

    KeyUsage(byte code) {
        this.code = code;
    }
}
