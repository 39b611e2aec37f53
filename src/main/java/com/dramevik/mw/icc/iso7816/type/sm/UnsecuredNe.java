/*
 * Encodes an expected response length from 0 to 65535 in one or two value bytes, with null meaning
 * an empty value.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class UnsecuredNe extends DataElement {
	public static final BerTag TAG = new BerTag(0x96);
	public static final BerTag TAG_CC = new BerTag(0x97);
	public Integer ne;
	
	public UnsecuredNe(BerTag tag, byte[] data, int offset, int length) {
		super(tag);
		// A value longer than 2 bytes throws, and an empty value leaves ne null. A single byte
		// 0x00 reads as 256, while 0xFF reads as 255. Two bytes read big-endian, so 0x01 0x2C
		// gives 300.
		if (length > 2)
			throw new RuntimeException("length");
		if (length > 0) {
			if (length == 1)
				ne = Integer.valueOf(data[offset] == 0 ? 256 : data[offset] & 0xFF);
			else
				ne = Integer.valueOf(((data[offset] & 0xFF) << 8) | (data[offset+1] & 0xFF));
		}
	}
	
	public UnsecuredNe(boolean cc, Integer value) {
		super(cc ? TAG_CC : TAG);
		// 65536 is clamped to 65535 so it fits two bytes. Any other value outside 0 to 65535
		// throws.
		if (value != null && value.intValue() == 65536)
			value = Integer.valueOf(65535);
		if (value != null && (value.intValue() < 0 || value.intValue() > 65535))
			throw new RuntimeException("range");
		this.ne = value;
	}

	public UnsecuredNe(Integer value) {
		this(false, value);
	}
	
	@Override
	public int getBerValueLength() {
		if (ne == null)
			return 0;
		// Values up to 256 fit in one byte because 256 is written as 0x00.
		if (ne.intValue() <= 256)
			return 1;
		return 2;
	}

	@Override
	public int getBerValue(byte[] buffer, int offset) {
		// Writes nothing for null, and 300 becomes 0x01 0x2C. Returns the offset just past the
		// last byte written.
		if (ne != null) {
			if (ne.intValue() <= 256) {
				buffer[offset++] = (byte) ne.intValue();
			} else {
				buffer[offset++] = (byte) (ne.intValue() >> 8);
				buffer[offset++] = (byte) ne.intValue();
			}
		}
		return offset;
	}

}
