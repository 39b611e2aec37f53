/*
 * Holds a date as year, month and day integers and converts it to and from a three-byte value of
 * packed decimal digits, two digits per byte, in year-month-day order. getBerValueLength and
 * getBerValue together give that value for the tag passed to the base class.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.util.ByteArrays;

/**
 * The yyMmDd class implements the yyMmDd ISO 7816-4 data type
 */

public class YyMmDd extends DataElement {
	public int day;
	public int month;
	public int year;
	
	public YyMmDd(BerTag tag, int year, int month, int day) {
		super(tag);
		
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	public YyMmDd(BerTag tag, byte[] buffer) {
		super(tag);
		
		year = ByteArrays.getShort(buffer, 0);
		month = ByteArrays.getShort(buffer, 2);
		day = ByteArrays.getShort(buffer, 4);
	}
	
	public YyMmDd(BerTag tag, byte[] data, int vI, int vL) {
		super(tag);
		
		// Only a three-byte value is accepted; any other length throws before any byte is read.
		if (vL != 3) {
			throw new RuntimeException("format");
		}
		
		// The high nibble is the tens digit and the low nibble the units, so byte 0x24 gives 2*10
		// + 4 = 24.
		this.year = ((data[vI] & 0xf0) >> 4) * 10 	+ ((data[vI] & 0x0f));
		vI++;
		this.month = ((data[vI] & 0xf0) >> 4) * 10	+ ((data[vI] & 0x0f));
		vI++;
		this.day = ((data[vI] & 0xf0) >> 4) * 10	+ ((data[vI] & 0x0f));
	}


	@Override
	public int getBerValue(byte[] buffer, int vI) {
		// Only the last two decimal digits of each field are written: year 2024 gives (2 << 4) | 4
		// = 0x24.
		buffer[vI++] = (byte) (((year / 10 % 10) << 4) | year % 10);
		buffer[vI++] = (byte) (((month / 10 % 10) << 4) | month % 10);
		buffer[vI++] = (byte) (((day / 10 % 10) << 4) | day % 10);
		return vI;
	}


	@Override
	public int getBerValueLength() {
		return 3;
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
