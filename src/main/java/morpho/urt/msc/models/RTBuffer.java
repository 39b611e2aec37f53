/*
 * Stores data and size as given, without checking size against data.length, and keeps the array
 * itself rather than a copy.
 */
package morpho.urt.msc.models;

/**
 * A byte buffer exchanged with the engine: the bytes and how many of them are used.
 */
public class RTBuffer {
    private final byte[] data;
    private final int size;

    public RTBuffer(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }
}
