/*
 * Plays a contactless ID card for the tests, answering some APDUs itself and passing the rest to a
 * MemoryCard that holds the files. transmit handles SELECT of the two key files, GET CHALLENGE,
 * EXTERNAL AUTHENTICATE and READ BINARY, and keeps three pieces of state across calls: the last
 * selected file, the pending challenge and the key SFIs already authenticated. A cryptogram is
 * accepted only if it matches the keys AppServer.cardKey gives for keysOf's card. The file
 * contents are built once in the constructor with the BER-TLV helper tlv.
 */
package com.dramevik.portail_citoyen_android;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;
import com.dramevik.mdw.standin.MemoryCard;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import stubs.appserver.AppServer;

/**
 * A CNIE V1 on the mdw's in-memory card, as the app reads it: MF 3F00, DF 1001, EF F000 with the
 * card id (5A), and the chip files F001 (identity), F002 (filiation) and F003 (photo, JPEG 2000),
 * each a template (70) of the data objects the app looks for (F001 and F002 on 256 bytes, padded
 * with zeros). A chip file is read only after an
 * EXTERNAL AUTHENTICATE (82, P2 80|SFI of its key file) of the card's last GET CHALLENGE (84): F001
 * under key file C003 (SFI 03), the others under C004 (SFI 04), with the DESede keys that the app
 * server stand-in holds for the card (AppServer.cardKey); selecting a key file answers its key
 * information (C1 its SFI, 81 the key id, 93 the key version). A wrong cryptogram answers 6300, a
 * READ BINARY of a chip file before its key is authenticated 6982.
 */
final class V1Card implements IVirtualCard {
	/**
	 * Written into F000 under tag 5A.
	 */
	static final String CARD_ID = "C123456789";

	/** the holder's picture in F003: a small grey gradient in JPEG 2000 */
	final byte[] photo = photo();
	private final MemoryCard card;
	private final String keysOf;
	/**
	 * SFIs 3 and 4 enter on a right cryptogram and are never removed, so one authentication opens
	 * its files for the rest of this object's life.
	 */
	private final Set<Integer> authenticated = new HashSet<>();
	/**
	 * The last GET CHALLENGE's bytes, or null before any challenge and after an EXTERNAL
	 * AUTHENTICATE has used it.
	 */
	private byte[] challenge;
	/**
	 * The file id of the last successful selection, which decides the READ BINARY guard.
	 */
	private int selected;

	/** The card of CARD_ID, its keys those of keysOf's card (CARD_ID for the card the server issued). */
	V1Card(String keysOf) {
		this.keysOf = keysOf;
		// F001 and F002 are padded after their whole template, so the 70 length covers only the
		// data objects and zeros follow up to 256 bytes. F003's photo sits in 5F43 inside 70, with
		// whatever length form its size needs.
		card = new MemoryCard().file(fid(0x1001), new byte[0])
				.file(fid(0xF000), tlv(0x5A, ascii(CARD_ID)))
				.file(fid(0xF001), Arrays.copyOf(tlv(0x70, text(0x5F20, "ALAMI"), text(0x5F21, "SARA"), text(0x5F35, "F"),
						text(0x5F2B, "19900101"), text(0x5F11, "RABAT"), text(0x5F42, "1 RUE DES FLEURS RABAT"),
						text(0x59, "20300101")), 256))
				.file(fid(0xF002), Arrays.copyOf(tlv(0x70, text(0x5F62, "AHMED"), text(0x5F66, "MOHAMED"), text(0x5F64, "FATIMA"),
						text(0x5F68, "ALI"), text(0x5F10, "123/1990")), 256))
				.file(fid(0xF003), tlv(0x70, tlv(0x5F43, photo)));
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) {
		byte[] data = command.getData();
		switch (command.getINS()) {
			case 0xA4:
				// The file id is the data's last two bytes, so a path 3F00 1001 F001 selects F001;
				// data shorter than two bytes selects 3F00.
				int fid = data.length < 2 ? 0x3F00 : ((data[data.length - 2] & 0xFF) << 8) | (data[data.length - 1] & 0xFF);
				// The key files never reach the MemoryCard: C003 answers 62 { C1 03, 81 01 02, 93
				// 01 }, and C004 the same with C1 04 and 81 01 03.
				if (fid == 0xC003 || fid == 0xC004) {
					int sfi = fid == 0xC003 ? 3 : 4;
					selected = fid;
					return answer(tlv(0x62, tlv(0xC1, new byte[] {(byte) sfi}), tlv(0x81, new byte[] {1, (byte) (sfi - 1)}),
							tlv(0x93, new byte[] {1})), 0x9000);
				}
				ResponseAPDU selection = card.transmit(command);
				// Only a successful selection changes selected, so after a failed one the previous
				// file's guard still applies.
				if (selection.getSW() == 0x9000) {
					selected = fid;
				}
				return selection;
			case 0x84:
				// Each GET CHALLENGE replaces any earlier one with eight fresh random bytes.
				challenge = new byte[8];
				new SecureRandom().nextBytes(challenge);
				return answer(challenge, 0x9000);
			case 0x82:
				// The key file's SFI is P2's low five bits, so P2 83 gives 3.
				int sfi = command.getP2() & 0x1F;
				// The cryptogram must be the challenge enciphered with the key cardKey gives for
				// keysOf and F001 (SFI 3) or F002 (SFI 4); no challenge, or another SFI, fails.
				boolean right = challenge != null && (sfi == 3 || sfi == 4)
						&& Arrays.equals(data, encipher(AppServer.cardKey(keysOf, sfi == 3 ? "F001" : "F002"), challenge));
				// The challenge is used up whether or not the cryptogram was right, so each one
				// serves a single attempt and a retry needs a new GET CHALLENGE.
				challenge = null;
				if (!right) {
					return answer(new byte[0], 0x6300);
				}
				authenticated.add(sfi);
				return answer(new byte[0], 0x9000);
			case 0xB0:
				// F001 needs SFI 3 and F002 and F003 need SFI 4; any other selected file, the key
				// files included, is read with no guard.
				Integer guard = selected == 0xF001 ? Integer.valueOf(3) : selected == 0xF002 || selected == 0xF003 ? Integer.valueOf(4) : null;
				if (guard != null && !authenticated.contains(guard)) {
					return answer(new byte[0], 0x6982);
				}
				return card.transmit(command);
			default:
				return card.transmit(command);
		}
	}

	private static byte[] encipher(byte[] key, byte[] challenge) {
		try {
			// Triple DES in ECB without padding turns the eight-byte challenge into an eight-byte
			// cryptogram. A key or cipher failure comes out of transmit as an exception, not as a
			// status word.
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(challenge);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] photo() {
		// A 16 by 20 grey gradient whose largest sample, (15 + 19) × 7 = 238, still fits in one
		// byte.
		BufferedImage image = new BufferedImage(16, 20, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 16; x++) {
				image.getRaster().setSample(x, y, 0, (x + y) * 7);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			// The JPEG 2000 writer comes straight from its service provider rather than from an
			// ImageIO lookup.
			ImageWriter writer = new J2KImageWriterSpi().createWriterInstance();
			writer.setOutput(stream);
			writer.write(image);
			writer.dispose();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static ResponseAPDU answer(byte[] data, int sw) {
		// The data is followed by the status word's two bytes, high byte first, so 6982 becomes 69
		// 82.
		byte[] apdu = Arrays.copyOf(data, data.length + 2);
		apdu[data.length] = (byte) (sw >> 8);
		apdu[data.length + 1] = (byte) sw;
		return new ResponseAPDU(apdu);
	}

	private static byte[] fid(int fid) {
		return new byte[] {(byte) (fid >> 8), (byte) fid};
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] text(int tag, String value) {
		return tlv(tag, ascii(value));
	}

	/** A BER-TLV: one- or two-byte tag, short or long (81, 82) length. */
	private static byte[] tlv(int tag, byte[]... value) {
		// The value parts are joined first so the length covers all of them. A tag above FF gets
		// its high byte written first. Lengths up to 7F take one byte, lengths up to FF take 81 n,
		// and larger ones take 82 and two bytes, so 300 is written 82 01 2C.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : value) {
			out.write(part, 0, part.length);
		}
		byte[] content = out.toByteArray();
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		if (tag > 0xFF) {
			t.write(tag >> 8);
		}
		t.write(tag);
		int n = content.length;
		if (n > 0xFF) {
			t.write(0x82);
			t.write(n >> 8);
		} else if (n > 0x7F) {
			t.write(0x81);
		}
		t.write(n);
		t.write(content, 0, n);
		return t.toByteArray();
	}

	@Override
	public boolean connect(String mode) {
		return card.connect(mode);
	}

	@Override
	public boolean disconnect(boolean reset) {
		return card.disconnect(reset);
	}

	@Override
	public ATR getATR() {
		return card.getATR();
	}

	@Override
	public boolean isContactLess() {
		// The card reports itself as contactless and, below, as not taking extended-length APDUs.
		return true;
	}

	@Override
	public boolean isExtendedLengthApduSupported() {
		return false;
	}
}
