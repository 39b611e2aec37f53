/*
 * Element under tag 0x88 holding an optional ShortFileIdentifier2. A one-byte value must have its
 * low three bits clear and is read as b >> 3; an empty value leaves sfi null and encodes to zero
 * bytes.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.ShortFileIdentifier2;

public class ShortFileIdentifier extends DataElement {
	private static Tag shortFileIdentifierTag = new Tag(0x88);
	private ShortFileIdentifier2 sfi;
	
	public ShortFileIdentifier(int value) {
		super(shortFileIdentifierTag);
		this.sfi = ShortFileIdentifier2.fromSfi(value);
	}
	
	public ShortFileIdentifier(ShortFileIdentifier2 sfi) {
		super(shortFileIdentifierTag);
		this.sfi = sfi;
	}

	public ShortFileIdentifier(byte[] bytes, int offset, int length) {
		super(shortFileIdentifierTag);
		if (length > 1)
			throw new RuntimeException("length");
		if (length == 1) {
			int b = 0xFF & bytes[offset];
			if ((b & 0x07) != 0)
				throw new RuntimeException("low bits");
			this.sfi = ShortFileIdentifier2.fromSfi(b >> 3);
		}
	}

	@Override
	public int getBerValue(byte[] bytes, int offset) {
		if (sfi != null)
			bytes[offset++] = (byte)((sfi.ordinal() + 1) << 3);
		return offset;
	}

	@Override
	public int getBerValueLength() {
		return sfi == null ? 0 : 1;
	}
	
	public ShortFileIdentifier2 getSfi() {
		return sfi;
	}
}
