/*
 * Defines four public static two-byte arrays whose bytes match the hex digits in each field's
 * name.
 */
package app.asn1.markers;

public class Markers {
    public static final byte[] id3f00 = new byte[] {0x3f, 0x00};
    public static final byte[] id2f00 = new byte[] {0x2f, 0x00};
    public static final byte[] id5031 = new byte[] {0x50, 0x31};
    public static final byte[] id5032 = new byte[] {0x50, 0x32};
}
