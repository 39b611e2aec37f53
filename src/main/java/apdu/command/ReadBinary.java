package apdu.command;

/**
 * Reads bytes from a file, and can optionally start from certain position in the file.
 *
 */
public class ReadBinary extends ApduBuilder {

    public ReadBinary() {
        setIns((byte) 0xB0);
    }

    /**
     * Sets the start position for the read binary operation.
     *
     * @param offset A given offset.
     * @return a builder with updated bytes for position
     */
    public ReadBinary setOffset(Short offset) {
        // The high byte of the offset goes into P1 and the low byte into P2; 0x0123 gives 01 and
        // 23. A null offset throws NullPointerException on unboxing.
        setP1((byte) (offset >> 8));
        setP2(offset.byteValue());
        return this;
    }

}
