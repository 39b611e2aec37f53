/*
 * Enumerates the short file identifiers 1 to 30 and maps integers, file identifiers and APDU
 * parameter bytes onto them, using the value minus one as the ordinal index.
 */
package com.dramevik.mw.icc.iso7816.type;

/**
 * Short File Identifier.
 * 
 */
public enum Sfi {

	EF1, EF2, EF3, EF4, EF5, EF6, EF7, EF8, EF9, EF10,
	EF11, EF12, EF13, EF14, EF15, EF16, EF17, EF18, EF19, EF20,
	EF21, EF22, EF23, EF24, EF25, EF26, EF27, EF28, EF29, EF30;

	private Sfi() {
	}

	public static Sfi fromFid(int fid) {

		// The low five bits hold the SFI: fid 0x0105 gives 5, so EF5. The values 0 and 31 are
		// rejected.
		int s = fid & 0x1f;
		if (s == 0 || s == 31)
			throw new RuntimeException("fid");
		return values()[s - 1];
	}

	public static Sfi fromP1(int p1) {

		int s = p1 & 0x1f;
		if (s == 0 || s == 31)
			throw new RuntimeException("p1");
		return values()[s - 1];
	}

	public static Sfi fromP2(int p2) {

		// Here the SFI sits in the top five bits of the byte: p2 0x28 shifted right by 3 gives 5,
		// so EF5.
		int s = p2 >> 3;
		if (s == 0 || s == 31)
			throw new RuntimeException("p2");
		return values()[s - 1];
	}

	public static Sfi get(int sfi) {

		if (sfi <= 0 || sfi > 30)
			throw new RuntimeException("sfi");
		return values()[sfi - 1];
	}

	public final int getValue() {

		return ordinal() + 1;
	}
}
