/*
 * Holds a date with a four-digit year and converts it to and from four bytes of packed decimal
 * digits: two bytes for the year, then one each for month and day.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class YyyyMmDd extends DataElement {
	
	public int day;
	public int month;
	public int year;
	
	public YyyyMmDd(BerTag tag, int year, int month, int day) {
		super(tag);
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public YyyyMmDd(BerTag tag, byte[] data, int vI, int vL) {
		super(tag);
		// Only a four-byte value is accepted; any other length throws before reading.
		if (vL != 4) {
			throw new RuntimeException("format");
		}
		// The first byte holds the thousands and hundreds digits, and the second the tens and
		// units, so 0x20 0x24 gives 2000 + 24 = 2024.
		this.year = ((data[vI] & 0xf0) >> 4) * 1000 + (data[vI] & 0x0f) * 100;
		vI++;
		this.year += ((data[vI] & 0xf0) >> 4) * 10	+ ((data[vI] & 0x0f));
		vI++;
		this.month = ((data[vI] & 0xf0) >> 4) * 10	+ ((data[vI] & 0x0f));
		vI++;
		this.day = ((data[vI] & 0xf0) >> 4) * 10	+ ((data[vI] & 0x0f));
	}
	
	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getBerValue(byte[] buffer, int vI) {
		// This is the reverse of parsing: 2024 gives 0x20 then 0x24. Any digits above the
		// thousands are dropped by % 10.
		buffer[vI++] = (byte) (((year / 1000 % 10) << 4) 
				| ((year / 100 % 10) << 0));
		buffer[vI++] = (byte) (((year / 10 % 10) << 4) | year % 10);
		buffer[vI++] = (byte) (((month / 10 % 10) << 4) | month % 10);
		buffer[vI++] = (byte) (((day / 10 % 10) << 4) | day % 10);
		return vI;
	}
	
	/**
	 * {@inheritDoc}
	 */

	@Override
	public int getBerValueLength() {
		return 4;
	}
	
	public int getDay() {
		return day;
	}
	
	public int getMonth() {
		return month;
	}
	
	public int getYear() {
		return year;
	}


}
