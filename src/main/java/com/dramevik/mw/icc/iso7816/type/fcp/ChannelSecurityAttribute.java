/*
 * Holds a one-byte channel security attribute under tag 0x8E whose value combines three flag bits:
 * not shareable, secured and user authenticated.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class ChannelSecurityAttribute extends ImplicitByte {
	public static final BerTag		TAG							= new BerTag(
			0x8e);

	public static final int			NOT_SHAREABLE				= 0x01;

	public static final int			SECURED						= 0x02;

	public static final int			USER_AUTHENTICATED			= 0x04;

	public ChannelSecurityAttribute(int value) {
		super(TAG, value);
		// All three flags together make 0x07, so values 0 through 7 pass and anything else throws.
		if ((value < 0)
				|| (value > (NOT_SHAREABLE | SECURED | USER_AUTHENTICATED))) {
			throw new RuntimeException("range");
		}
	}

	public ChannelSecurityAttribute(byte[] buffer, int valueI, int valueL) {
		super(TAG, buffer, valueI, valueL);
		// The same range check is applied to the byte after the base class has read it.
		int value = getValue();
		if ((value < 0)
				|| (value > (NOT_SHAREABLE | SECURED | USER_AUTHENTICATED))) {
			throw new RuntimeException("range");
		}
	}

}
