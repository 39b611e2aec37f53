package com.dramevik.mdw.codec;

import com.dramevik.mdw.file.crt.ByteUtils;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Encoding utilities
 *
 */
public class EncodingUtils {
	private static final Logger logger = LoggerFactory.getLogger(EncodingUtils.class);
	
	private EncodingUtils() {
	}
	
	public static String beforeSlash(String s) {
	    // A string without a slash is returned whole.
	    return s.split("/")[0];
	}
	
	/** Name Generator: generates a unique name by appending a counter between parenthesis next to
	 * the original name
	 * @param names existing names
	 * @param name name to evaluate
	 * @return unique name for the given name and set of names
	 */
	public static String uniqueName(Set<String> names, String name) {
		if (name == null) {
			logger.warn("Null String. Name Generator will return Null.");
			return name;
		} else {
			List<String> list = new ArrayList<String>(names);
			int i = 1;
			String evolving;
			// Tries the name itself first, then "name (1)", "name (2)" until one is free.
			for (evolving = name; list.contains(evolving); i++) {
				evolving = name + " (" + i + ")";
			}
			return evolving;
		}
	}
	
	/** Get prime field: utility to get curve prime
	 * @param spec elliptic curve
	 * @return P value
	 */
	public static BigInteger getPrimeField(ECParameterSpec spec) {
		EllipticCurve curve = spec.getCurve();
		ECField field = curve.getField();
		if (field instanceof ECFieldFp) {
			return ((ECFieldFp) field).getP();
		} else {
			throw new IllegalStateException("Was expecting prime field" + " of type ECFieldFp, found " + field.getClass().getCanonicalName());
		}
	}

	/** Return unsigned bytes: a leading zero sign byte is stripped out
	 * @param bi input BigInteger from which to extract unsigned bytes
	 * @return unsigned bytes
	 */
	public static byte[] toUnsignedBytes(BigInteger bi) {
	    byte[] a = bi.toByteArray();
	    // BigInteger adds a zero sign byte when the top bit is set, e.g. 255 becomes 00 FF,
	    // returned as FF.
	    return Arrays.copyOfRange(a, a[0] == 0 ? 1 : 0, a.length);
	}

	/** Uncompressed ECPoint encoding: leading byte is 0x4 followed by affine X and Y coordinates,
	 * each left-padded with zeros up to the byte length of the prime field
	 * @param p Point to encode
	 * @param curve Elliptic curve
	 * @return byte array containing uncompressed ECPoint
	 */
	public static byte[] encodePoint(ECPoint p, EllipticCurve curve) {
		// Rounds the field size in bits up to bytes, e.g. 521 bits gives 66.
		int l = curve.getField().getFieldSize() + 7 >> 3;
		byte[] x = stripLeadingZeros(p.getAffineX().toByteArray());
		byte[] y = stripLeadingZeros(p.getAffineY().toByteArray());
		if (l >= x.length && l >= y.length) {
			byte[] ec = new byte[2*l + 1];
			ec[0] = (byte) 0x4;
			// Each coordinate is right-aligned in its l-byte slot; the zero-filled array supplies
			// the left padding.
			System.arraycopy(x, 0, ec, l-x.length+1, x.length);
			System.arraycopy(y, 0, ec, 2*l+1-y.length, y.length);
			return ec;
		} else {
			throw new RuntimeException("Point coordinates do not match field size");
		}
	}

	/** Strip leading zeros from an array of bytes.
	 * @param bytes input array of bytes
	 * @return array of bytes without leading zeros
	 */
	public static byte[] stripLeadingZeros(byte[] bytes) {
		int i = 0; 
		// Stops before the last byte so an all-zero input keeps one zero byte.
		while (i < bytes.length-1 && bytes[i] == 0)
			i++;
		return i == 0 ? bytes : Arrays.copyOfRange(bytes, i, bytes.length);
	}
	
	/** Create Positive BigInteger
	 * @param bytes input array of bytes
	 * @return BigInteger containing extra leading zero as MSB to avoid negative sign
	 */
	public static BigInteger toPositiveBigInteger(byte[] bytes) {
		byte[] unsigned = new byte[bytes.length+1]; // e.g. 0,0xFF,0xFF,0xFF
		System.arraycopy(bytes, 0, unsigned, 1, bytes.length); // 0,0x0,0xFF,0xFF,0xFF
		return new BigInteger(unsigned);
	}


	/** Uncompressed ECPoint decoding: each coordinate is left-padded with zeros up to half the array
	 * length
	 * @param tbl array of bytes containing the uncompressed ECPoint to decode
	 * @return decoded ECPoint
	 */
	public static ECPoint decodePoint(byte[] tbl) {
		// Assumes a leading format byte and equal halves; the first byte is skipped and not
		// checked.
		BigInteger x = new BigInteger(1, ByteUtils.copyRange(tbl, 1, (tbl.length - 1) >> 1));
		BigInteger y = new BigInteger(1, ByteUtils.copyRange(tbl, 1+((tbl.length - 1) >> 1), (tbl.length - 1) >> 1));
		return new ECPoint(x, y);
	}
}
