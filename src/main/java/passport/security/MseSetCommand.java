/*
 * Builds a six-byte field made of two tag, length 1, value triples: tag 0x80 holds the algorithm
 * code and tag 0x83 the key reference.
 */
package passport.security;

public class MseSetCommand {

    public byte[] bytes;

    public MseSetCommand(SecurityAlgorithm algorithm, byte keyRef) {

        bytes = new byte[6];
        fillBuffer(bytes, algorithm, keyRef);
    }

    /**
     * Writes only indices 0 to 5, so buffer needs at least six bytes. Example: ECDSA with keyRef
     * 0x02 gives 80 01 16 83 01 02.
     */
    public final void fillBuffer(byte[] buffer, SecurityAlgorithm algorithm, byte keyRef) {

        buffer[0] = (byte) 0x80;
        buffer[1] = (byte) 0x01;
        buffer[2] = algorithm.code;
        buffer[3] = (byte) 0x83;
        buffer[4] = (byte) 0x01;
        buffer[5] = keyRef;
    }
}
