/*
 * Holds the encoded bytes of a control reference template, together with static helpers for
 * building and reading BER-TLV data. create picks a subclass from the mechanism's CrtType, and
 * each subclass passes its encoded bytes to the protected constructor; getData returns them. The
 * TLV builders all go through appendTlv. It sizes its buffer with berLengthSize and writes the
 * length field with encodeLength, so those two must agree. Other helpers convert hex, read
 * big-endian values and BER lengths, search byte arrays, map applet identifiers to card command
 * classes and supply fixed Diffie-Hellman groups.
 */
package com.dramevik.mdw.algorithm;

import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.asn1.KeyReference;
import com.dramevik.mdw.asn1.KeyReferenceList;
import com.dramevik.mdw.asn1.KeyListContainer;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.lds.LdsCard;
import com.dramevik.mdw.ias.IasSmartCard;
import com.dramevik.mdw.authentic.AuthenticSmartcard;
import com.dramevik.mdw.icao.combi.CombIcaoCard;
import com.dramevik.mdw.piv.ProtocolContext;
import com.dramevik.mdw.password.PasswordType;
import com.dramevik.mdw.security.p15.P15DataContainer;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.bouncycastle.crypto.params.DHParameters;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;

public class CrtTemplate
{
	
	/**
	 * Encoded template bytes, set by the subclass constructor; getData hands out this same array,
	 * not a copy.
	 */
	protected byte[] data;
	
	protected CrtTemplate(byte[] data)
	{
		this.data = data;
	}
	
	/**
	 * Position 0 is the least significant bit, so setBit((byte) 0x01, 7) gives (byte) 0x81;
	 * positions 8 to 31 leave the byte unchanged after the cast.
	 */
	public static byte setBit(byte data, int position)
	{
		return (byte) (data | (1 << position));
	}
	
	/**
	 * Counts the bytes encodeLength writes for len, the length byte included: 5 gives 1, 0x7F
	 * through 0xFE give 2, 0xFF through 0xFFFE give 3 and up to 0xFFFFFE give 4. 0xFFFFFF and
	 * above give 0, and encodeLength then returns an empty array.
	 */
	public static int berLengthSize(int len)
	{
		if (len < 0x7F)
		{
			return 1;
		}
		else if (len < 0xFF)
		{
			return 2;
		}
		else if (len < 0xFFFF)
		{
			return 3;
		}
		else if (len < 0xFFFFFF)
		{
			return 4;
		}
		return 0;
	}
	
	/**
	 * Checks both ranges itself before copying, then returns the index just past the last written
	 * byte so calls can be chained: dstOff 4 with len 3 returns 7.
	 */
	public static int copyBytes(byte[] src, int srcOff, byte[] dest, int dstOff, int len)
	{
		if (srcOff < 0 || srcOff + len > src.length || dstOff < 0)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		int dstLim = dstOff + len;
		if (dstLim > dest.length)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		System.arraycopy(src, srcOff, dest, dstOff, len);
		return dstLim;
	}
	
	/**
	 * Searches array for the byte sequence compareToByteArray (Knuth-Morris-Pratt).
	 * 
	 * @param array ByteArray for search
	 * @param compareToByteArray sequence to find
	 * @param startPosition index to start searching at
	 * @return index of the first match in array, or -1
	 */
	
	public static int indexOf(final byte[] array, final byte[] compareToByteArray, int startPosition)
	{
		int upperBound;
		upperBound = array.length;
		startPosition = Math.min(Math.max(0, startPosition), array.length);
		// With startPosition clamped to 0..array.length, this leaves upperBound at array.length,
		// so the search always runs to the end of the array.
		upperBound = Math.min(Math.max(startPosition, upperBound), array.length);
		if (array == null || compareToByteArray == null)
		{
			return -1;
		}
		// table[q] holds the length of the longest proper prefix of the pattern that is also a
		// suffix of pattern[0..q]; for {1,2,1,2} it becomes {0,0,1,2}.
		final int[] table = new int[compareToByteArray.length];
		int k = 0;
		for (int q = 1; q < compareToByteArray.length; q++)
		{
			while ((k > 0) && (compareToByteArray[k] != compareToByteArray[q]))
			{
				k = table[k - 1];
			}
			if (compareToByteArray[k] == compareToByteArray[q])
			{
				k++;
			}
			table[q] = k;
		}
		if (array.length == 0)
		{
			return -1;
		}
		
		for (int m = 0, i = startPosition; i < upperBound; i++)
		{
			// On a mismatch, m falls back through the table instead of restarting, so no byte of
			// array is read twice from scratch.
			while ((m > 0) && (compareToByteArray[m] != array[i]))
			{
				m = table[m - 1];
			}
			if (compareToByteArray[m] == array[i])
			{
				m++;
			}
			if (m == compareToByteArray.length)
			{
				// When m reaches the pattern length, the match ends at i; for array {5,1,2,1,2}
				// and pattern {1,2,1,2}, i is 4 and the result is 1.
				return i - compareToByteArray.length + 1;
			}
		}
		return -1;
	}
	
	/**
	 * Both CRT_AT and CRT_CT yield a SecurityEnvironment, but only the AT path passes the
	 * mechanism itself; CRT_KAT and CRT_HT fall through to the DataException.
	 */
	public static CrtTemplate create(CryptoMechanism type, SignatureAlgorithm algorithm, KeyRecordInfo keyInfo) throws DataException
	{
		if (type.type.equals(CryptoMechanism.CrtType.CRT_AT))
		{
			return new SecurityEnvironment(type, algorithm, keyInfo);
		}
		else if (type.type.equals(CryptoMechanism.CrtType.CRT_CT))
		{
			return new SecurityEnvironment(algorithm, keyInfo);
		}
		else if (type.type.equals(CryptoMechanism.CrtType.CRT_DST))
		{
			return new DataSignatureTemplate(algorithm, keyInfo);
		}
		else
		{
			throw new DataException("Unsupported CRT template format: " + type.name());
		}
	}
	
	/**
	 * Wraps one KeyReference, whose key spec is fixed at 1, in a KeyReferenceList; dwKeyRef goes
	 * into the container's index and dwFlags into its flags.
	 */
	public static KeyListContainer buildMechanismInfo(OctetStringValue id, int dwKeyRef, int dwFlags)
	{
		KeyListContainer cont = new KeyListContainer();
		KeyReferenceList list = new KeyReferenceList();
		List<KeyReference> list2 = list.getEntries();
		KeyReference key = new KeyReference();
		BerInteger keyRef = new BerInteger(1);
		key.setKeyId(id);
		key.setKeySpec(keyRef);
		list2.add(key);
		BerInteger keyCount = new BerInteger(dwKeyRef);
		BerInteger flags = new BerInteger(dwFlags);
		cont.setKeys(list);
		cont.setIndex(keyCount);
		cont.setDwFlags(flags);
		return cont;
	}
	
	/**
	 * Each match wraps the given channel in a new SecureCardStack, and firstAid and secondAid
	 * share CombIcaoCard. An unknown AID raises the unchecked IllegalArgumentException.
	 */
	public static CardApi createAppletCommands(ICardChannel channel, Aid aid) throws NoSuchAlgorithmException
	{
		if (aid.equals(KnownAids.thirdAid))
		{
			return new IasSmartCard(new SecureCardStack(channel));
		}
		else if (aid.equals(KnownAids.firstAid) || aid.equals(KnownAids.secondAid))
		{
			return new CombIcaoCard(new SecureCardStack(channel));
		}
		else if (aid.equals(KnownAids.fourthAid))
		{
			return new LdsCard(new SecureCardStack(channel));
		}
		else if (aid.equals(KnownAids.seventhAid))
		{
			return new ProtocolContext(new SecureCardStack(channel));
		}
		else if (aid.equals(KnownAids.sixthAid))
		{
			return new AuthenticSmartcard(new SecureCardStack(channel));
		}
		else
		{
			throw new IllegalArgumentException("Unsupported Smartcard - Unknown Applet Identifier: " + aid);
		}
	}
	
	/**
	 * Compares the dotted text form with four fixed identifiers and returns the matching
	 * PasswordType name; any other identifier comes back as its dotted string.
	 */
	public static String oidToName(BerObjectIdentifier ident)
	{
		switch (ident.toString())
		{
			case "0.4.0.127.0.7.2.2.12.3":
				return PasswordType.PIN.name();
			case "0.4.0.127.0.7.2.2.12.4":
				return PasswordType.PUK.name();
			case "0.4.0.127.0.7.2.2.12.2":
				return PasswordType.CAN.name();
			case "0.4.0.127.0.7.2.2.12.1":
				return PasswordType.MRZ.name();
		}
		return ident.toString();
	}
	
	/**
	 * Writes two lowercase hex digits per byte; Formatter treats a negative Byte as unsigned, so
	 * (byte) -1 becomes "ff".
	 */
	public static String toHex(byte[] buf)
	{
		StringBuilder result = new StringBuilder(2 * buf.length);
		Formatter formatter = new Formatter(result);
		for (byte b : buf)
		{
			formatter.format("%02x", b);
		}
		return result.toString();
	}
	
	/**
	 * Builds a new list of the entries whose usage does not contain "CSP", keeping their order;
	 * the input list is left as it was.
	 */
	public static List<P15DataContainer> removeCspEntries(List<P15DataContainer> list)
	{
		List<P15DataContainer> l = new ArrayList<>();
		for (P15DataContainer usage : list)
		{
			if (!usage.getUsage().contains("CSP"))
			{
				l.add(usage);
			}
		}
		return l;
	}
	
	/**
	 * Reads two bytes big-endian. Masking with 0xff stops sign extension, so {0x01, (byte) 0xFF}
	 * gives 0x01FF = 511, while {(byte) 0xFF, (byte) 0xFF} gives -1 after the short cast.
	 */
	public static short readShort(byte[] src, int off)
	{
		if (off < 0 || off + 1 > src.length)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		return (short) ((src[off] & 0xff) << 8 | (src[off + 1] & 0xff));
	}
	
	/**
	 * Throws an unchecked RuntimeException, so callers need no throws clause.
	 */
	public static void failIfEqual(int val1, int val2, String message)
	{
		if (val1 == val2)
			throw new RuntimeException(message);
	}
	
	/**
	 * Produces a tag with a zero length byte and no value, e.g. tag 0x80 gives {0x80, 0x00}.
	 */
	public static byte[] encodeTag(byte tag)
	{
		return ByteUtils.concat(new byte[] { tag }, new byte[] { 0 });
	}
	
	/**
	 * Tag 0x80 with value 0x05 gives {0x80, 0x01, 0x05}, the length coming from encodeLength
	 * through appendTlv.
	 */
	public static byte[] encodeTlv(byte tag, byte value)
	{
		return appendTlv(new byte[] { tag }, new byte[] { value });
	}
	
	public static byte[] encodeTlvValue(byte tag, byte[] value)
	{
		return appendTlv(new byte[] { tag }, value);
	}

	/** The same as encodeTlv. */
	public static byte[] encodeTlvValue(byte tag, byte value)
	{
		return encodeTlv(tag, value);
	}

	/** The same for a tag of several bytes. */
	public static byte[] encodeTlvValue(byte[] tag, byte[] value)
	{
		return appendTlv(tag, value);
	}
	
	/**
	 * Returns a two-byte big-endian size. For the D and R constants it is the number in the name
	 * divided by eight (R2048 gives 0x0100 = 256); for the others it equals that number (P521
	 * gives 0x0209 = 521). Any other algorithm raises DataException.
	 */
	public static byte[] getKeySizeBytes(KeyAlgorithm algo) throws DataException
	{
		if (algo.equals(KeyAlgorithm.D1024))
			return new byte[] { 0, (byte) 0x80 };
		if (algo.equals(KeyAlgorithm.D2048))
			return new byte[] { 1, 0 };
		if (algo.equals(KeyAlgorithm.R1024))
			return new byte[] { 0, (byte) 0x80 };
		if (algo.equals(KeyAlgorithm.R1536))
			return new byte[] { 0, (byte) 0xC0 };
		if (algo.equals(KeyAlgorithm.R2048))
			return new byte[] { 1, 0 };
		if (algo.equals(KeyAlgorithm.B160))
			return new byte[] { 0, (byte) 0xA0 };
		if (algo.equals(KeyAlgorithm.P192))
			return new byte[] { 0, (byte) 0xC0 };
		if (algo.equals(KeyAlgorithm.P224))
			return new byte[] { 0, (byte) 0xE0 };
		if (algo.equals(KeyAlgorithm.P256))
			return new byte[] { 1, 0 };
		if (algo.equals(KeyAlgorithm.B320))
			return new byte[] { 1, 0x40 };
		if (algo.equals(KeyAlgorithm.P384))
			return new byte[] { 1, (byte) 0x80 };
		if (algo.equals(KeyAlgorithm.B512))
			return new byte[] { 2, 0 };
		if (algo.equals(KeyAlgorithm.P521))
			return new byte[] { 2, 9 };
		
		throw new DataException(
				"Not a valid algorithm for Security Data Object: " + algo.name());
	}
	
	public static byte[] fromHex(String s)
	{
		// Whitespace is dropped first, so "0a 1B" parses to {0x0a, 0x1b}; an odd digit count or
		// any non-hex character fails the pattern and throws RuntimeException.
		s = s.replaceAll("\\s", "");
		if (!s.matches("(?:[0-9a-fA-F]{2})*"))
			throw new RuntimeException("input");
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
	
	public static byte[] appendByteTlv(byte[] tag, byte value)
	{
		return appendTlv(tag, new byte[] { value });
	}
	
	/**
	 * A null value returns null, and a null tag returns the value unwrapped. The buffer is sized
	 * with berLengthSize while the length bytes come from encodeLength, so those two must stay in
	 * step or the puts overflow the buffer.
	 */
	public static byte[] appendTlv(byte[] tag, byte[] value)
	{
		if (value == null)
		{
			return null;
		}
		if (tag == null)
		{
			return value;
		}
		ByteBuffer bb = ByteBuffer.allocate(value.length + tag.length
				+ berLengthSize(value.length));
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.put(tag);
		bb.put(encodeLength(value.length));
		bb.put(value);
		return bb.array();
	}
	
	/**
	 * clearBit((byte) 0x81, 0) gives (byte) 0x80; position 0 is the least significant bit.
	 */
	public static byte clearBit(byte data, int position)
	{
		return (byte) (data & ~(1 << position));
	}
	
	/**
	 * Decodes a BER length at offset: 0x82 takes the next two bytes, 0x81 the next one, and any
	 * other byte is the length itself; e.g. {0x82, 0x01, 0x00} gives 256. Null data, or fewer than
	 * three bytes from offset even for the one-byte form, returns -1.
	 */
	public static int readLength(byte[] data, int offset)
	{
		if (data == null || data.length - offset < 3)
		{
			return -1;
		}
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.clear();
		// Two zero bytes, plus a third in the short forms, pad the value to a four-byte big-endian
		// int, so getInt(0) yields it unsigned.
		bb.put((byte) 0);
		bb.put((byte) 0);
		
		if (data[offset] == (byte) 0x82)
		{
			bb.put(data, (offset + 1), 2);
		}
		else
		{
			bb.put((byte) 0);
			bb.put(data[offset] == (byte) 0x81 ? data[offset + 1] : data[offset]);
		}
		
		return bb.getInt(0);
	}
	
	//
	// Diffie-Hellman group: 1024-bit prime p, generator g, 160-bit subgroup order q.
	//
	public static DHParameters getDhParamsOne()
	{
		BigInteger p = new BigInteger(
				"B10B8F96A080E01DDE92DE5EAE5D54EC52C99FBCFB06A3C69A6A9DCA52D23B616073E28675A23D189838EF1E2EE652C013ECB4AEA906112324975C3CD49B83BFACCBDD7D90C4BD7098488E9C219A73724EFFD6FAE5644738FAA31A4FF55BCCC0A151AF5F0DC8B4BD45BF37DF365C1A65E68CFDA76D4DA708DF1FB2BC2E4A4371",
				16);
		BigInteger g = new BigInteger(
				"A4D1CBD5C3FD34126765A442EFB99905F8104DD258AC507FD6406CFF14266D31266FEA1E5C41564B777E690F5504F213160217B4B01B886A5E91547F9E2749F4D7FBD7D3B9A92EE1909D0D2263F80A76A6A24C087A091F531DBF0A0169B6A28AD662A4D18E73AFA32D779D5918D08BC8858F4DCEF97C2A24855E6EEB22B3B2E5",
				16);
		BigInteger q = new BigInteger("F518AA8781A8DF278ABA4E7D64B7CB9D49462353", 16);
		
		// A new DHParameters object is built on every call from the fixed hex constants.
		return (new DHParameters(p, g, q));
	}
	
	/**
	 * Values below 0x7F take the short form; larger ones get 0x81, 0x82 or 0x83 followed by one to
	 * three big-endian bytes. For example, 200 gives 81 C8, 300 gives 82 01 2C and 70000 gives 83
	 * 01 11 70.
	 */
	public static byte[] encodeLength(int length)
	{
		ByteBuffer bb = ByteBuffer.allocate(berLengthSize(length));
		bb.order(ByteOrder.BIG_ENDIAN);
		if (length < 0x7F)
		{
			bb.put((byte) length);
		}
		else if (length < 0xFF)
		{
			bb.put((byte) 0x81);
			bb.put((byte) length);
		}
		else if (length < 0xFFFF)
		{
			bb.put((byte) 0x82);
			bb.putShort((short) length);
		}
		else if (length < 0xFFFFFF)
		{
			bb.put((byte) 0x83);
			ByteBuffer bb2 = ByteBuffer.allocate(4);
			bb2.order(ByteOrder.BIG_ENDIAN);
			byte[] temp = bb2.putInt(length).array();
			// Skips the top byte of the four-byte int, keeping its low three bytes.
			bb.put(temp, 1, 3);
		}
		return bb.array();
	}
	
	public static byte[] toBerBytes(byte[] array)
	{
		// Decodes the whole array as one element with DefaultElementDecoder and returns that
		// element's getBerValue result.
		return (new DefaultElementDecoder()).decode(array, 0, array.length).getBerValue();
	}
	
	public static int[] toIntArray(List<Integer> list)
	{
		int[] ret = new int[list.size()];
		// Unboxes in list order; a null element throws NullPointerException.
		for (int i = 0; i < ret.length; i++)
			ret[i] = list.get(i).intValue();
		return ret;
	}
	
	//
	// Diffie-Hellman group: 2048-bit prime p, generator g, 224-bit subgroup order q.
	//
	public static DHParameters getDhParamsTwo()
	{
		BigInteger p = new BigInteger(
				"AD107E1E9123A9D0D660FAA79559C51FA20D64E5683B9FD1B54B1597B61D0A75E6FA141DF95A56DBAF9A3C407BA1DF15EB3D688A309C180E1DE6B85A1274A0A66D3F8152AD6AC2129037C9EDEFDA4DF8D91E8FEF55B7394B7AD5B7D0B6C12207C9F98D11ED34DBF6C6BA0B2C8BBC27BE6A00E0A0B9C49708B3BF8A317091883681286130BC8985DB1602E714415D9330278273C7DE31EFDC7310F7121FD5A07415987D9ADC0A486DCDF93ACC44328387315D75E198C641A480CD86A1B9E587E8BE60E69CC928B2B9C52172E413042E9B23F10B0E16E79763C9B53DCF4BA80A29E3FB73C16B8E75B97EF363E2FFA31F71CF9DE5384E71B81C0AC4DFFE0C10E64F",
				16);
		BigInteger g = new BigInteger(
				"AC4032EF4F2D9AE39DF30B5C8FFDAC506CDEBE7B89998CAF74866A08CFE4FFE3A6824A4E10B9A6F0DD921F01A70C4AFAAB739D7700C29F52C57DB17C620A8652BE5E9001A8D66AD7C17669101999024AF4D027275AC1348BB8A762D0521BC98AE247150422EA1ED409939D54DA7460CDB5F6C6B250717CBEF180EB34118E98D119529A45D6F834566E3025E316A330EFBB77A86F0C1AB15B051AE3D428C8F8ACB70A8137150B8EEB10E183EDD19963DDD9E263E4770589EF6AA21E7F5F2FF381B539CCE3409D13CD566AFBB48D6C019181E1BCFE94B30269EDFE72FE9B6AA4BD7B5A0F1C71CFFF4C19C418E1F6EC017981BC087F2A7065B384B890D3191F2BFA",
				16);
		BigInteger q = new BigInteger("801C0D34C58D93FE997177101F80535A4738CEBCBF389A99B36371EB", 16);
		
		return (new DHParameters(p, g, q));
	}
	
	//
	// Diffie-Hellman group: 2048-bit prime p, generator g, 256-bit subgroup order q.
	//
	public static DHParameters getDhParamsThree()
	{
		BigInteger p = new BigInteger(
				"87A8E61DB4B6663CFFBBD19C651959998CEEF608660DD0F25D2CEED4435E3B00E00DF8F1D61957D4FAF7DF4561B2AA3016C3D91134096FAA3BF4296D830E9A7C209E0C6497517ABD5A8A9D306BCF67ED91F9E6725B4758C022E0B1EF4275BF7B6C5BFC11D45F9088B941F54EB1E59BB8BC39A0BF12307F5C4FDB70C581B23F76B63ACAE1CAA6B7902D52526735488A0EF13C6D9A51BFA4AB3AD8347796524D8EF6A167B5A41825D967E144E5140564251CCACB83E6B486F6B3CA3F7971506026C0B857F689962856DED4010ABD0BE621C3A3960A54E710C375F26375D7014103A4B54330C198AF126116D2276E11715F693877FAD7EF09CADB094AE91E1A1597",
				16);
		BigInteger g = new BigInteger(
				"3FB32C9B73134D0B2E77506660EDBD484CA7B18F21EF205407F4793A1A0BA12510DBC15077BE463FFF4FED4AAC0BB555BE3A6C1B0C6B47B1BC3773BF7E8C6F62901228F8C28CBB18A55AE31341000A650196F931C77A57F2DDF463E5E9EC144B777DE62AAAB8A8628AC376D282D6ED3864E67982428EBC831D14348F6F2F9193B5045AF2767164E1DFC967C1FB3F2E55A4BD1BFFE83B9C80D052B985D182EA0ADB2A3B7313D3FE14C8484B1E052588B9B7D2BBD2DF016199ECD06E1557CD0915B3353BBB64E0EC377FD028370DF92B52C7891428CDC67EB6184B523D1DB246C32F63078490F00EF8D647D148D47954515E2327CFEF98C582664B4C0F6CC41659",
				16);
		BigInteger q = new BigInteger("8CF83642A709A097B447997640129DA299B1A47D1EB3750BA308B0FE64F5FBD3", 16);
		
		return (new DHParameters(p, g, q));
	}
	
	public byte[] getData()
	{
		// Returns the stored array itself, so changes made by the caller alter this template's
		// bytes.
		return data;
	}
}
