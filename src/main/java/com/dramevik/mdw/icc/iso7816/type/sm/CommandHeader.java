/*
 * Holds the four header fields cla, ins, p1 and p2 as a data element under tag 89. The value is
 * always exactly four bytes. The decoding constructor reads the fields in that order and
 * getBerValue writes them back in the same order.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * 7816-4 Table 83 <br>
 * Command Header
 */
public class CommandHeader extends DataElement
{
	/*********************************************************************************************
	 * Constants
	 ********************************************************************************************/
	public static final Tag tag = new Tag(0x89);

	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	private int cla;
	private int ins;
	private int p1;
	private int p2;

	/**
	 * The values are stored as given, and only their low eight bits reach the encoding. For
	 * example, 0x1A4 is written as 0xA4.
	 */
	public CommandHeader(int cla, int ins, int p1, int p2)
	{
		super(tag);
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}

	public CommandHeader(byte [] buffer, int offset, int length)
	{
		super(tag);

		// Any length other than four is rejected before the buffer is read, so no partially filled
		// header is ever built.
		if (length != 4)
		{
			throw new RuntimeException("length");
		}
		// Masking with 0xFF keeps each field in the range 0 to 255. For example, the byte 0x90
		// becomes 144 rather than -112.
		cla = buffer[offset++] & 0xFF;
		ins = buffer[offset++] & 0xFF;
		p1 = buffer[offset++] & 0xFF;
		p2 = buffer[offset++] & 0xFF;
	}

	/*********************************************************************************************
	 * Methods
	 ********************************************************************************************/
	@Override
	public int getBerValueLength()
	{
		return 4;
	}

	@Override
	public int getBerValue(byte [] buffer, int offset)
	{
		buffer[offset++] = (byte)cla;
		buffer[offset++] = (byte)ins;
		buffer[offset++] = (byte)p1;
		buffer[offset++] = (byte)p2;

		// Returns offset + 4, the position just after the header. The caller's buffer must have
		// four bytes free from offset.
		return offset;
	}
}
