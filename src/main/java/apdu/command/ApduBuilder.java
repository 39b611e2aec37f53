package apdu.command;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.smartcard.terminal.CommandApdu;

/**
 * The base class for APDU Command builders.
 * <p>
 * This class serves as a base class for more specialized builders, and can be used as is if the command needs to be built outside
 * the scope of the builders implemented.
 *
 */
public class ApduBuilder {

    /**
     * The APDU header: CLA, INS, P1 and P2.
     */
    public final byte[] header = new byte[4];
    /**
     * The payload length encoding.
     */
    public byte[] lcBytes = new byte[0];
    /**
     * The payload.
     */
    public byte[] data = new byte[0];
    /**
     * The expected response length encoding.
     */
    public byte[] leBytes = new byte[0];

    /**
     * Sets the class byte.
     *
     * @param cla A CLA byte
     * @return a builder with updated CLA byte
     */
    public ApduBuilder setCla(byte cla) {
        header[0] = cla;
        return this;
    }

    /**
     * Sets the instruction byte.
     *
     * @param ins A INS byte
     * @return a builder with updated INS byte
     */
    public ApduBuilder setIns(byte ins) {
        header[1] = ins;
        return this;
    }

    /**
     * Sets the first parameter byte.
     *
     * @param p1 A P1 byte
     * @return a builder with updated P1 byte
     */
    public ApduBuilder setP1(byte p1) {
        header[2] = p1;
        return this;
    }

    /**
     * Sets the second parameter byte.
     *
     * @param p2 A P2 byte
     * @return a builder with updated P2 byte
     */
    public ApduBuilder setP2(byte p2) {
        header[3] = p2;
        return this;
    }

    /**
     * Sets the data. Ensures that the data length is valid.
     *
     * @param data A data byte array
     * @return a builder with updated data
     */
    public ApduBuilder setData(byte... data) {
        // Only the upper bound protects the two-byte Lc: at 65536 the cast in encodeLength would
        // wrap to zero. An empty array is rejected, so a command without data keeps lcBytes empty
        // and is built without Lc.
        if (data.length <= 0 || 0xFFFF < data.length) {
            throw new IllegalArgumentException("Data length is not between 1 and 65535");
        }

        this.data = data;
        this.lcBytes = encodeLength(data.length);
        return this;
    }

    /**
     * Sets the payload's expected response length.
     *
     * @param le An expected length
     * @return a builder with an updated Le
     */
    public ApduBuilder setLe(int le) {
        // Zero is accepted despite the message, and 65536 passes too; encodeLength casts it to
        // short, giving 00 00 00, so Le 65536 goes out as the extended zero value.
        if (le < 0 || 0x10000 < le) {
            throw new IllegalArgumentException("Le is not between 1 and 65536");
        }

        this.leBytes = encodeLength(le);
        return this;
    }

    /**
     * Encodes a length as a single byte, or, when greater than 255, as a zero byte followed by the length on two bytes.
     *
     * @param size the size of the input data
     * @return a byte array of size one or three with the encoded length
     */
    public final byte[] encodeLength(int size) {
        // 256 is three bytes: 00 01 00. A value of exactly 256 encoded as one byte would read as
        // zero.
        if (size <= 255) {
            return new byte[]{(byte) size};
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            ((Buffer) buffer).position(1);
            return buffer.putShort((short) size).array();
        }
    }

    /**
     * Builds the final APDU command using short encoding
     *
     * @return the APDU command.
     */
    public CommandApdu build() {
        // With neither Lc nor Le the header array itself is passed on, not a copy.
        byte[] apdu = header;

        // Skip Lc, Le in case of Case 1
        if (lcBytes.length != 0) {
            apdu = ByteBuffer.allocate(apdu.length + lcBytes.length + data.length).put(header).put(lcBytes).put(data).array();
        }

        // Compute Le bytes and expands it to 2 bytes if needed
        if (leBytes.length != 0) {
            byte[] le = leBytes;
            // A three-byte Lc already carries the 00 marker, so a one-byte Le must become two
            // bytes to match the extended form.
            if (255 < data.length && le.length == 1) {
                le = new byte[]{0x00, le[0]};
            }

            apdu = ByteBuffer.allocate(apdu.length + le.length).put(apdu).put(le).array();
        }

        return new CommandApdu(apdu);
    }

    /**
     * Builds the final APDU command using extended encoding
     *
     * @return the APDU command.
     */
    public CommandApdu buildExtended() {
        // Every extended command starts with the 00 marker right after the header, even when only
        // Le follows.
        byte[] apdu = ByteBuffer.allocate(header.length + 1).put(header).put(new byte[]{0x00}).array();

        // Lc and data are only added when data is set
        if (lcBytes.length != 0) {
            if (255 < data.length) {
                // lcBytes holds three bytes here; its leading marker is already in apdu, so one
                // byte fewer is needed.
                apdu = ByteBuffer.allocate(apdu.length + lcBytes.length + data.length - 1).put(apdu)
                        .put(new byte[]{lcBytes[1], lcBytes[2]}).put(data).array();
            } else {
                // One extra byte pads a one-byte Lc to two: length 5 becomes 00 05.
                apdu = ByteBuffer.allocate(apdu.length + lcBytes.length + data.length + 1).put(apdu)
                        .put(new byte[]{0x00, lcBytes[0]}).put(data).array();
            }
        }

        if (leBytes.length != 0) {
            byte[] le;
            // leBytes holds one or three bytes; the three-byte form drops its leading marker,
            // which is already in apdu.
            if (leBytes.length == 1) {
                // Only the local copy is widened; leBytes keeps its one-byte form.
                le = new byte[]{0x00, leBytes[0]};
            } else {
                le = new byte[]{leBytes[1], leBytes[2]};
            }

            apdu = ByteBuffer.allocate(apdu.length + le.length).put(apdu).put(le).array();
        }

        return new CommandApdu(apdu);
    }

}
