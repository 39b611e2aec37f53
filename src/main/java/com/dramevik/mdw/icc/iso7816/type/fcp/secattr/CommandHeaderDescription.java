/*
 * Element whose tag is 0x80 plus a four-bit mask, with one byte per set mask bit in each entry;
 * its value is a run of equal-length entries. Constructors take a list of entries, a flat byte
 * array cut into entries, or a decoded slice whose tag supplies the mask. getBerValue writes the
 * entries back to back.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandHeaderDescription extends DataElement {
	private List<byte[]> headerBytes;
	
	public CommandHeaderDescription(int headerMask, List<byte[]> headerBytes) {
		super(makeTag(headerMask));
		// The list is stored as given, not copied, and every entry must already hold one byte per
		// mask bit.
		int expectedLength = countBits(headerMask);
		for(byte[] bytes : headerBytes)
			if (bytes.length != expectedLength)
				throw new RuntimeException("length");
		this.headerBytes = headerBytes;
	}
	
	public CommandHeaderDescription(int headerMask, byte... headerBytes) {
		super(makeTag(headerMask));
		int expectedLength = countBits(headerMask);
		// Mask 0x0C gives two-byte entries, so six bytes become three entries and five bytes
		// throw. A mask of 0 gives expectedLength 0, and the modulo throws ArithmeticException.
		if (headerBytes.length % expectedLength != 0)
			throw new RuntimeException("length");
		this.headerBytes = new ArrayList<byte[]>();
		for(int i = 0; i < headerBytes.length / expectedLength; i++)
			this.headerBytes.add(Arrays.copyOfRange(headerBytes, i * expectedLength, (i + 1) * expectedLength));
	}
	
	public CommandHeaderDescription(Tag t, byte[] bytes, int offset, int length) {
		super(t);
		int tv = t.value();
		if (tv < 0x80 || tv > 0x8F)
			throw new RuntimeException("tag");
		// The mask is the tag's low nibble, so tag 0x8C gives mask 0x0C and two-byte entries.
		int expectedLength = countBits(tv & 0x0F);
		if (length % expectedLength != 0)
			throw new RuntimeException("length");
		this.headerBytes = new ArrayList<byte[]>();
		// Steps through the slice in entry-sized chunks, copying each chunk so that later writes
		// to bytes do not reach the stored entries.
		for(int i = offset; i < offset + length; i += expectedLength)
			this.headerBytes.add(Arrays.copyOfRange(bytes, i, i + expectedLength));
	}

	private static List<byte[]> toByteArrays(int[] b) {
		List<byte[]> list = new ArrayList<>();
		for(int i = 0; i < b.length; i++)
			list.add(new byte[] { (byte)b[i] });
		return list;
	}
	
	public static int countBits(int i) {
		int c = 0;
		while (i != 0) {
			if ((i & 0x01) == 0x01)
				c++;
			i >>= 1;
		}
		return c;
	}

	public static Tag makeTag(int headerMask) {
		if (headerMask < 0 || headerMask > 15)
			throw new RuntimeException("mask");
		return new Tag(0x80 + headerMask);
	}

	/**
	 * Mask 8 gives one-byte entries, and each int is truncated to its low byte by the cast in
	 * toByteArrays.
	 */
	public static CommandHeaderDescription singleCla(int... cla) {
		return new CommandHeaderDescription(8, toByteArrays(cla));
	}

	public static CommandHeaderDescription singleIns(int... ins) {
		return new CommandHeaderDescription(4, toByteArrays(ins));
	}

	@Override
	public int getBerValue(byte[] bytes, int offset) {
		for(byte[] element : headerBytes) {
			System.arraycopy(element, 0, bytes, offset, element.length);
			offset += element.length;
		}
		return offset;
	}

	@Override
	public int getBerValueLength() {
		// Relies on every entry sharing the first entry's length, which the constructors enforce.
		// With no entries, get(0) throws IndexOutOfBoundsException.
		return headerBytes.get(0).length * headerBytes.size();
	}
}
