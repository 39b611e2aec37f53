/*
 * Builds an in-memory card with a PKCS#15 application holding a PIN and a PUK, for PIN screen
 * tests. make assembles the files and the two stored values, padded gives each value its 12-byte
 * form, and pwd builds the matching password entries.
 */
package com.dramevik.portail_citoyen_android;

import static com.dramevik.mw.smartcards.p15.P15CardsTest.ascii;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.cat;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.fid;
import static com.dramevik.mw.smartcards.p15.P15CardsTest.tlv;

import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.standin.MemoryCard;
import java.util.Arrays;

/**
 * A PKCS#15 card on the mdw's in-memory card, as the PIN screen meets it: EF.DIR, EF.OD,
 * EF.CIAInfo and an AODF with the PIN (reference 02, "1234") and its PUK (03, "ABCD1234"),
 * each on 12 bytes padded with FF.
 */
final class PinCard {
	private PinCard() {
	}

	static MemoryCard make() {
		// The one aid array is used for both the application and its EF.DIR record, so the two
		// always match.
		byte[] aid = KnownAids.thirdAid.getBytes();
		return new MemoryCard().application(aid, new byte[] {0x6F, 0x00})
				.file(fid(0x2F00), tlv(0x61, tlv(0x4F, aid), tlv(0x50, ascii("OT AWP"))))
				.file(fid(0x5031), tlv(0xA8, tlv(0x30, tlv(0x04, new byte[] {0x44, 0x01}))))
				.file(fid(0x5032), tlv(0x30, tlv(0x02, new byte[] {1}), tlv(0x03, new byte[] {0})))
				.file(fid(0x4401), cat(pwd("PIN", 1, 2, 0x0C, 2), pwd("PUK", 2, 1, 0x0E, 3)))
				.pin(2, padded("1234"), 3).pin(3, padded("ABCD1234"), 3);
	}

	static byte[] padded(String pin) {
		// copyOf pads with zeros, which fill then overwrites with 0xFF, so "1234" becomes its 4
		// ASCII bytes followed by 8 bytes of FF. A value longer than 12 is cut by copyOf, and fill
		// then throws IllegalArgumentException because its start is past its end.
		byte[] value = Arrays.copyOf(ascii(pin), 12);
		Arrays.fill(value, pin.length(), 12, (byte) 0xFF);
		return value;
	}

	/** An AODF password entry: ASCII numeric, 4 to 12 characters stored on 12 bytes padded with FF. */
	private static byte[] pwd(String label, int authId, int unusedBits, int flags, int reference) {
		// Only the label, authId, unusedBits, flags and reference vary between the two entries;
		// the length bounds and padding byte are the same.
		return tlv(0x30, tlv(0x30, tlv(0x0C, ascii(label))), tlv(0x30, tlv(0x04, new byte[] {(byte) authId})),
				tlv(0xA1, tlv(0x30, tlv(0x03, new byte[] {(byte) unusedBits, (byte) flags}), tlv(0x0A, new byte[] {1}),
						tlv(0x02, new byte[] {4}), tlv(0x02, new byte[] {12}), tlv(0x02, new byte[] {12}),
						tlv(0x80, new byte[] {(byte) reference}), tlv(0x04, new byte[] {(byte) 0xFF}))));
	}
}
