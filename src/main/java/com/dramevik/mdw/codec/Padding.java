package com.dramevik.mdw.codec;

import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.PaddingException;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static functions to pad or unpad data.
 */
public abstract class Padding {
	private static final Logger logger = LoggerFactory.getLogger(Padding.class);

	/**
	 * Layout is 0x00, the type byte, fill bytes, 0x00, then the data; three bytes of overhead plus
	 * at least 8 fill bytes are required.
	 */
	private static byte[] buildPadded(final byte ft, final byte[] plain, final int dataPaddedLength) throws DataException {
		byte[] bCode1 = {0x00};
		byte[] bFillCode = {ft};
		byte[] bCode3 = {0x00};
		try {
			logger.debug("data length: " + plain.length + " | dataPaddedLength: " + dataPaddedLength);
			int fill_size = dataPaddedLength - plain.length - 3;
			if (fill_size < 8) {
				throw new DataException("Data incorrect. Padding not possible");
			}
			byte[] fillbytes = new byte[fill_size];
			Arrays.fill(fillbytes, (byte) 0xFF);
			return ByteUtils.concatAll(bCode1, bFillCode, fillbytes, bCode3, plain);
		} catch (NegativeArraySizeException e) {
			throw new DataException("Data incorrect (too long data).");
		}
	}

	/** Removes padding from the given data
	 * @param data Data to remove padding from
	 * @return Byte array, like the data but with padding removed
	 * @throws PaddingException if the padding is corrupted
	 */
	public static byte[] unpad(final byte[] data) throws PaddingException { 					// @formatter:off
		// Data shorter than two bytes throws ArrayIndexOutOfBoundsException here.
		boolean has_padding =
			(data[0] == 0x00 && data[1] == 0x02);
		int i;
		int so_far = 0;
		if (has_padding) {
			for (i = 2; i < data.length && data[i] != 0x00; i++)
				so_far++;
			// Padding is recognised only with at least 8 non-zero bytes after the header and a
			// zero separator; otherwise the input is returned as is.
			has_padding = so_far >= 8 && i < data.length && data[i] == 0x00;
		}
		if (has_padding) {
			int skip = 0;
			if (data[skip++] != 0x00)
				throw new PaddingException("first byte of padded data is not 0");
			if (data[skip++] != 2)
				throw new PaddingException(
						"second byte of padded data is not kind (" + 2 + ")");
			// Skip 8 or more bytes of random data
			while (skip < data.length && data[skip++] != 0x00)
				;

			// When the separator is the last byte, the result is null rather than an empty array.
			byte[] rv = null;
			if (skip != data.length) {
				rv = new byte[data.length - skip];
				System.arraycopy(data, skip, rv, 0, rv.length);
			}
			return rv;
		} else
			return data;
	} // @formatter:on

	/**
	 * @param m
	 *            byte[]
	 * @param paddedLength
	 *            int
	 * @return byte[]
	 */
	public static byte[] padIso9797(final byte[] m, final int paddedLength) {
		// 1. Append 0x80
		// 2. Append as many 0x00 to fill up the block
		int tailSize = paddedLength - (m.length % paddedLength);
		// A message whose length is already a multiple of paddedLength still gets a full extra
		// block, e.g. 16 bytes with block 8 gives 24; the new array is zero-filled, which supplies
		// the 0x00 tail.
		byte[] paddingCache = new byte[m.length + tailSize];

		// copy the message into the cache
		System.arraycopy(m, 0, paddingCache, 0, m.length);

		// append padding records
		paddingCache[m.length] = (byte) 0x80;
		return paddingCache;
	}

	/**
	 * @param plainDataWithoutCheckDigit
	 *            byte[]
	 * @param dataPaddedLength
	 *            int
	 * @return byte[]
	 * @throws DataException
	 *             if encoding is incorrect
	 */
	public static byte[] padType1(final byte[] plainDataWithoutCheckDigit, final int dataPaddedLength) throws DataException {
		return Padding.buildPadded((byte) 0x01, plainDataWithoutCheckDigit, dataPaddedLength);
	}

}
