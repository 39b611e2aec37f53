/*
 * Decodes and builds ISO 7816-4 command APDUs. Every constructor ends in the byte-array one: the
 * field-based constructors first build the bytes with encode, so parsing them back sets
 * dataLength, dataOffset, ne and commandCase exactly as for received bytes. The array is cloned on
 * the way in and in getBytes, and getData copies only the Lc range.
 */
package app.smartcard.terminal;

import java.io.Serializable;
import java.util.Arrays;

import app.crypto.util.HexUtil;

/**
 * A command APDU as defined by ISO 7816-4: header (CLA INS P1 P2), optional data (Lc) and optional
 * expected length (Le), in short or extended form. Ne is -1 when there is no Le field, 65536 for
 * an extended Le of 00 00 (256 for a short Le of 00).
 */
public class CommandApdu implements Serializable {

	/** The seven forms of ISO 7816-4 5.1 (S short, E extended). */
	public enum CommandCase {
		CASE1, CASE2S, CASE3S, CASE4S, CASE2E, CASE3E, CASE4E
	}

	private final byte[] apdu;
	public final int dataLength;
	public final int expectedLength;
	public final int ne;
	public final CommandCase commandCase;
	private final int dataOffset;

	/**
	 * Parses an encoded APDU.
	 */
	public CommandApdu(byte[] apdu) {
		this.apdu = apdu.clone();
		int len = apdu.length;
		if (len < 4) {
			throw new IllegalArgumentException("apdu must be at least 4 bytes long");
		}
		int nc = 0;
		int le = -1;
		int offset = 0;
		CommandCase c;
		if (len == 4) {
			c = CommandCase.CASE1;
		}
		else {
			// Byte 4 is either a short Le, a short Lc, or the 00 that opens an extended length
			// field.
			int b1 = apdu[4] & 0xff;
			if (len == 5) {
				c = CommandCase.CASE2S;
				le = b1 == 0 ? 256 : b1;
			}
			else if (b1 != 0) {
				nc = b1;
				offset = 5;
				// The total length picks the case. With b1 = 2, a 7-byte APDU is CASE3S, and an
				// 8-byte one is CASE4S whose last byte is Le.
				if (len == 5 + b1) {
					c = CommandCase.CASE3S;
				}
				else if (len == 6 + b1) {
					c = CommandCase.CASE4S;
					int l = apdu[len - 1] & 0xff;
					le = l == 0 ? 256 : l;
				}
				else {
					throw new IllegalArgumentException("Invalid APDU: length=" + len + ", b1=" + b1);
				}
			}
			else if (len == 7) {
				// A 7-byte APDU with byte 4 equal to 00 has no data and carries an extended Le in
				// bytes 5 and 6.
				c = CommandCase.CASE2E;
				int l = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
				le = l == 0 ? 65536 : l;
			}
			else {
				nc = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
				offset = 7;
				// An extended Lc of zero is rejected, as is a length shorter than the data it
				// announces.
				if (nc == 0 || len < 7 + nc) {
					throw new IllegalArgumentException("Invalid APDU: length=" + len + ", Lc=" + nc);
				}
				if (len == 7 + nc) {
					c = CommandCase.CASE3E;
				}
				else if (len == 9 + nc) {
					// Here the extended Le is two bytes with no leading 00, because the 00 before
					// Lc already marks the extended form.
					c = CommandCase.CASE4E;
					int l = ((apdu[len - 2] & 0xff) << 8) | (apdu[len - 1] & 0xff);
					le = l == 0 ? 65536 : l;
				}
				else {
					throw new IllegalArgumentException("Invalid APDU: length=" + len + ", Lc=" + nc);
				}
			}
		}
		this.dataLength = nc;
		this.dataOffset = offset;
		this.expectedLength = le;
		this.ne = le;
		this.commandCase = c;
	}

	/**
	 * Builds an APDU from its header, its data (none when null or empty) and Ne (no Le when 0 or
	 * less).
	 */
	public CommandApdu(int cla, int ins, int p1, int p2, byte[] data, int ne) {
		this(cla, ins, p1, p2, data, 0, data == null ? 0 : data.length, ne);
	}

	/**
	 * Builds an APDU whose data are dataLength bytes of data from dataOffset; Ne as above.
	 */
	public CommandApdu(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength, int ne) {
		// With null data, dataOffset and dataLength are ignored and no Lc field is written.
		this(encode(cla, ins, p1, p2, data == null ? new byte[0] : Arrays.copyOfRange(data, dataOffset, dataOffset + dataLength), ne));
	}

	/**
	 * The number of data bytes of a block sent whole.
	 */
	public static int computeLe(byte[] block) {
		return block == null ? 0 : block.length;
	}

	private static byte[] encode(int cla, int ins, int p1, int p2, byte[] data, int ne) {
		int nc = data.length;
		if (ne > 65536 || nc > 65535) {
			throw new IllegalArgumentException("Ne or Nc too large: " + ne + ", " + nc);
		}
		// One field that does not fit the short form makes both fields extended.
		boolean extended = nc > 255 || ne > 256;
		// For example, nc 300 and ne 256 give 4 + 3 + 300 + 2 = 309 bytes, and nc 0 with ne 65536
		// gives 4 + 3 = 7 bytes.
		int length = 4 + (nc > 0 ? (extended ? 3 : 1) + nc : 0) + (ne > 0 ? (extended ? (nc > 0 ? 2 : 3) : 1) : 0);
		byte[] apdu = new byte[length];
		apdu[0] = (byte) cla;
		apdu[1] = (byte) ins;
		apdu[2] = (byte) p1;
		apdu[3] = (byte) p2;
		int i = 4;
		if (nc > 0) {
			if (extended) {
				apdu[i++] = 0;
				apdu[i++] = (byte) (nc >> 8);
			}
			apdu[i++] = (byte) nc;
			System.arraycopy(data, 0, apdu, i, nc);
			i += nc;
		}
		if (ne > 0) {
			if (extended) {
				// Without an Lc field, an extended Le needs its own leading 00.
				if (nc == 0) {
					apdu[i++] = 0;
				}
				// 65536 is written as 00 00, and any other value as its high byte.
				apdu[i++] = (byte) (ne == 65536 ? 0 : ne >> 8);
			}
			// Only the low byte is stored, so ne 300 becomes 01 2C in the extended form, while 256
			// and 65536 encode as 00.
			apdu[i] = (byte) (ne == 256 || ne == 65536 ? 0 : ne);
		}
		return apdu;
	}

	public int getCla() {
		return apdu[0] & 0xff;
	}

	public int getIns() {
		return apdu[1] & 0xff;
	}

	public int getP1() {
		return apdu[2] & 0xff;
	}

	public int getP2() {
		return apdu[3] & 0xff;
	}

	public byte[] getData() {
		// For CASE1 and CASE2 both values are 0, so the result is an empty array.
		return Arrays.copyOfRange(apdu, dataOffset, dataOffset + dataLength);
	}

	public byte[] getBytes() {
		return apdu.clone();
	}

	@Override
	public String toString() {
		return HexUtil.bytesToSpacedHex(apdu, true) + " (" + apdu.length + " bytes, " + commandCase + ")";
	}
}
