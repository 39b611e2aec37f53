/*
 * Holds a six-byte data object carrying a cipher mechanism id and a key reference, plus the nested
 * ApduBuilder that every command class here extends. Subclass constructors write INS, and often
 * P1/P2, into the builder's four-byte header. Callers then add data with setData and an expected
 * length with setLe. build() or buildExtended() joins header, Lc, data and Le into a CommandAPDU,
 * and build() chooses short or extended fields from how Lc and Le were encoded.
 */
package com.dramevik.mdw.smartcardio.apdu;

import com.dramevik.mdw.fcp.security.CipherMechanism;
import com.dramevik.mdw.fcp.security.MseDataObject;
import com.dramevik.mdw.smartcardio.CommandAPDU;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SetKeyReferenceApdu implements MseDataObject {

    /**
     * Two tag-length-value entries, each one byte long: tag 0x80 carries the mechanism id and tag
     * 0x83 carries the key reference. toBytes returns this array itself.
     */
    private byte[] bytes = new byte[6];

    public SetKeyReferenceApdu(CipherMechanism cipherMechanism, byte octetStringKeyReference) {
        bytes[0] = (byte) 0x80;
        bytes[1] = (byte) 0x01;
        bytes[2] = cipherMechanism.id;
        bytes[3] = (byte) 0x83;
        bytes[4] = (byte) 0x01;
        bytes[5] = octetStringKeyReference;
    }

    @Override
    public byte[] toBytes() {
        return bytes;
    }

    public static class ApduBuilder {
        /**
         * CLA, INS, P1 and P2 in that order, all zero until set, so CLA stays 0x00 unless setCla
         * is called.
         */
        private final byte[] header;
        /**
         * Empty means no data field; otherwise it holds one byte for up to 255 data bytes, or
         * three bytes above that.
         */
        private byte[] lcBytes;
        private byte[] data;
        /**
         * Empty means no Le field; setLe fills it with one or three bytes.
         */
        private byte[] le;

        protected ApduBuilder() {
            this.header = new byte[4];
            this.lcBytes = new byte[0];
            this.data = new byte[0];
            this.le = new byte[0];
        }

        // Lengths above 255 are encoded on three bytes (0x00 followed by the length)
        private static byte[] encodeLength(int length) {
            byte[] bLength;
            if (length <= 255) {
                bLength = new byte[1];
                bLength[0] = (byte) length;
            } else {
                ByteBuffer bbLength = ByteBuffer.allocate(3);
                ((Buffer) bbLength).position(1);
                // ByteBuffer writes big-endian, so 300 becomes 00 01 2C, and 65536, cast to short
                // 0, becomes 00 00 00.
                bLength = bbLength.putShort((short) length).array();
            }
            return bLength;
        }

        /**
         * Uses the short form unless told otherwise: the header alone, then Lc and data if set,
         * then Le. A three-byte Le together with data hands off to buildExtended(), while a
         * three-byte Le with no data is appended as it stands.
         */
        public final CommandAPDU build() {
            byte[] apdu = this.header;
            if (lcBytes.length != 0) {
                apdu = ByteBuffer.allocate(this.header.length + lcBytes.length + this.data.length)
                        .put(this.header)
                        .put(this.lcBytes)
                        .put(this.data).array();
            }
            if (le.length != 0) {
                // A three-byte Le after data needs the extended form for Lc and Le alike
                if (le.length == 3 && lcBytes.length != 0) {
                    return buildExtended();
                }
                byte[] leField = this.le;
                // If data > 255 bytes and le is encoded on 1 byte we must encode le on 2 bytes
                if (data.length > 255 && le.length == 1) {
                    // Only the local copy is widened; the stored le keeps its form.
                    leField = new byte[]{(byte) 0x00, this.le[0]};
                }
                // For example, 300 data bytes with Le 16 give the header, then 00 01 2C, then the
                // data, then 00 10.
                apdu = ByteBuffer.allocate(apdu.length + leField.length)
                        .put(apdu)
                        .put(leField).array();
            }
            return new CommandAPDU(apdu);
        }

        /**
         * These setters return ApduBuilder rather than the subclass, so a chain must call the
         * subclass's own methods before any of these.
         */
        public final ApduBuilder setCla(byte cla) {
            this.header[0] = cla;
            return this;
        }

        public final ApduBuilder setIns(byte ins) {
            this.header[1] = ins;
            return this;
        }

        public final ApduBuilder setP1(byte p1) {
            this.header[2] = p1;
            return this;
        }

        public final ApduBuilder setP2(byte p2) {
            this.header[3] = p2;
            return this;
        }

        /**
         * Accepts 0 to 65536; any value above 255 switches Le to the three-byte form, which sends
         * build() down the extended path when data is also present.
         */
        public final ApduBuilder setLe(int le) {
            if (le < 0 || le > 65536) {
                throw new IllegalArgumentException("Le is not between 1 and 65536");
            }
            this.le = encodeLength(le);
            return this;
        }

        /**
         * Rejects empty input and input longer than 65535 bytes. The given array is kept without
         * copying, so later changes to it reach the built command.
         */
        public final ApduBuilder setData(byte... data) {
            if (data.length <= 0 || data.length > 65535) {
                throw new IllegalArgumentException("Data length is not between 1 and 65535");
            }
            this.data = data;
            this.lcBytes = encodeLength(data.length);
            return this;
        }

        /**
         * Always uses the extended form: the header plus a 0x00 marker, then a two-byte Lc and a
         * two-byte Le where present. With no data this gives the header, 00, then Le.
         */
        public final CommandAPDU buildExtended() {
            byte[] apdu = ByteBuffer.allocate(5).put(this.header).put((byte) 0x00).array();
            if (lcBytes.length != 0) {
                // If length is encoded on 2 bytes (extended format)
                if (data.length > 255) {
                    // The marker already stands in for lcBytes[0], which is zero in the three-byte
                    // form, so only the last two bytes are added.
                    apdu = ByteBuffer.allocate(apdu.length + (this.lcBytes.length - 1) + this.data.length)
                            .put(apdu)
                            .put(new byte[]{this.lcBytes[1], this.lcBytes[2]})
                            .put(this.data).array();
                } else {
                    // A one-byte Lc gets a zero high byte, giving 00 00 nn after the header.
                    apdu = ByteBuffer.allocate(apdu.length + this.lcBytes.length + 1 + this.data.length)
                            .put(apdu)
                            .put(new byte[]{(byte) 0x00, this.lcBytes[0]})
                            .put(this.data).array();
                }

            }
            if (le.length != 0) {
                byte[] leField;
                if (le.length == 1) {
                    // Only the local copy is widened; the stored le keeps its one-byte form.
                    leField = new byte[]{(byte) 0x00, this.le[0]};
                } else {
                    // Drops the leading zero of the three-byte form, because the marker already
                    // provides it.
                    leField = new byte[]{this.le[1], this.le[2]};
                }
                apdu = ByteBuffer.allocate(apdu.length + leField.length)
                        .put(apdu)
                        .put(leField).array();
            }
            return new CommandAPDU(apdu);
        }


    }
}
