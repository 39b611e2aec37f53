/*
 * The value is one padding-indicator byte followed by the cipher text, under tag 86 or the
 * alternate 87. Decoding splits off the first byte, and encoding writes it back ahead of the
 * cipher text.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.Arrays;

public class CryptogramOfUnstructuredData extends DataElement
{
	public static final Tag tag = new Tag(0x86);
	public static final Tag alternateTag = new Tag(0x87);

	private int paddingIndicator;
	private byte [] cipherText;

	public CryptogramOfUnstructuredData(int paddingIndicator, byte [] cipherText)
	{
		super(tag);
		this.paddingIndicator = paddingIndicator;
		// The array is kept by reference rather than copied, so later changes to it show up in the
		// encoding and in getCipherText.
		this.cipherText = cipherText;

	}

	public CryptogramOfUnstructuredData(Tag tag, byte [] data, int offset, int length)
	{
		super(tag);
		paddingIndicator = data[offset++] & 0xFF;
		// length includes the indicator byte, and offset has already moved past it. Since the end
		// index of copyOfRange is exclusive, offset + length - 1 ends exactly at the value's end.
		// For example, with offset 10 and length 5, the indicator is byte 10 and the cipher text
		// is bytes 11 to 14. A length of 0 puts the end before the start, and copyOfRange then
		// throws IllegalArgumentException.
		cipherText = Arrays.copyOfRange(data, offset, offset+length-1);

	}

	public CryptogramOfUnstructuredData(boolean isPC_1, int paddingIndicator, byte [] cipherText)
	{
		super((isPC_1)? alternateTag:tag);

		this.paddingIndicator = paddingIndicator;
		this.cipherText = cipherText;
	}

	@Override
	public int getBerValueLength()
	{
		// One byte for the padding indicator plus the cipher text, which matches what getBerValue
		// writes.
		return cipherText.length + 1;
	}

	@Override
	public int getBerValue(byte [] buffer, int offset)
	{
		buffer[offset++] = (byte)paddingIndicator;
		System.arraycopy(cipherText, 0, buffer, offset, cipherText.length);
		offset += cipherText.length;
		return offset;
	}

	///////////////////// Getters /////////////////////////////////
	public byte [] getCipherText()
	{
		return this.cipherText;
	}

	public int getPaddingIndicator()
	{
		return this.paddingIndicator;
	}
}
