/*
 * Applies ISO 7816-4 secure messaging to the commands that pass through this stack layer. While
 * active, each command's data is encrypted into a data object, the expected length goes into DO
 * 97, and a MAC is added; the command then goes to the lower layer, and the reply's MAC is checked
 * before its data is decrypted. initialize must run first, because it picks the cipher, the MAC
 * helper and the block length that every later step reads, and it seeds the send sequence counter.
 * wrap and unwrap each advance that counter once, so one exchange moves it by two.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.RawApdu;
import com.dramevik.mw.icc.iso7816.apdu.RdataResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;
import com.dramevik.mw.icc.util.AesCryptoUtil;
import com.dramevik.mw.icc.util.ByteArrays;
import com.dramevik.mw.icc.util.CmacUtil;
import com.dramevik.mw.icc.util.CryptoUtil;
import com.dramevik.mw.icc.util.DesCryptoUtil;
import com.dramevik.mw.icc.util.DesSignatureUtil;
import com.dramevik.mw.icc.util.LdsConstants;

public class IsoSmLayer extends StackLayer {
	/**
	 * Length of the MAC in DO 8E: the signature is cut to this many bytes, and a reply must
	 * declare exactly this length.
	 */
	public static final byte MAC_LEN = 8;

	/**
	 * Padding indicator that leads the value of DO 87; unwrap rejects a DO 87 whose first value
	 * byte differs.
	 */
	public static final byte PADDING = 1;
	public static final byte TAG_85 = (byte) 0x85;
	public static final byte TAG_87 = (byte) 0x87;
	public static final byte TAG_8E = (byte) 0x8E;
	public static final byte TAG_97 = (byte) 0x97;
	public static final byte TAG_99 = (byte) 0x99;

	/**
	 * Send sequence counter, sBlockLen bytes long. incrementSsc changes it in place, and it leads
	 * every MAC input, so a counter out of step with the card makes every MAC check fail.
	 */
	public byte[] baSsc;

	/**
	 * When false, process passes commands through untouched; unwrap clears it for a reply that has
	 * no data.
	 */
	public boolean isActive;
	/**
	 * Reset at the start of each wrap and set by long command data or a large Ne; it selects a
	 * two-byte Le value and an outer Ne of 65536.
	 */
	public boolean isExtended;
	/**
	 * Set from bit 0 of the last wrapped INS and read again in unwrap, so wrap must come before
	 * unwrap for the same exchange.
	 */
	public boolean isOdd;
	/**
	 * Only together with an AES cipher, this switches to an IV made from the encrypted SSC and to
	 * an extra ISO 9797 padding of the MAC input.
	 */
	public boolean isSACActive;
	public CmacUtil oCmac;
	public CryptoUtil oCrypto;
	/**
	 * updateSessionKeys sets only one of oDesSign and oCmac; sBlockLen decides which is used, 8
	 * selecting DES and any other value CMAC.
	 */
	public DesSignatureUtil oDesSign;
	public int sBlockLen;

	/**
	 * Returns null when the command has no data, so no data object is sent. Odd INS data goes into
	 * DO 85 as plain ciphertext. Even INS data goes into DO 87 with the padding indicator before
	 * it, so 16 bytes of ciphertext give 87 11 01 followed by those 16 bytes.
	 */
	private byte[] createCommandDataObject(CommandApdu oWRawCApdu) {
		byte[] baDataObject = null;
		if (oWRawCApdu.getCommandData() == null) {
			return baDataObject;
		} else {
			byte[] baEncryCdata = null;
			if (isSACActive && oCrypto instanceof AesCryptoUtil) {
				// Here the IV is the encrypted SSC, so the counter must already be incremented for
				// this command.
				baEncryCdata = oCrypto.encrypt(encryptSscForIcv(), oWRawCApdu.getCommandData());
			} else {
				baEncryCdata = oCrypto.encrypt(oWRawCApdu.getCommandData());
			}

			if (isOdd) {
				baDataObject = encodeInBerTlv(TAG_85, baEncryCdata);
			} else {
				byte[] baDataWithPadIndicator = new byte[baEncryCdata.length + 1];
				baDataWithPadIndicator[0] = PADDING;
				ByteArrays.copy(baEncryCdata, 0, baDataWithPadIndicator, 1, baEncryCdata.length);
				baDataObject = encodeInBerTlv(TAG_87, baDataWithPadIndicator);
			}
		}
		return baDataObject;
	}

	/**
	 * Joins the data, Le and MAC objects in that order and skips the absent ones; the MAC object
	 * must not be null.
	 */
	private byte[] createFinalCommandData(byte[] baDataObject, byte[] baLeObject, byte[] baMacObject) {
		int sIndex = 0;
		byte[] baCdataFinal = new byte[(baDataObject != null ? baDataObject.length : 0)
				+ (baLeObject != null ? baLeObject.length : 0) + baMacObject.length];
		if (baDataObject != null) {
			sIndex = ByteArrays.copy(baDataObject, 0, baCdataFinal, 0, baDataObject.length);
		}

		if (baLeObject != null) {
			sIndex = ByteArrays.copy(baLeObject, 0, baCdataFinal, sIndex, baLeObject.length);
		}

		sIndex = ByteArrays.copy(baMacObject, 0, baCdataFinal, sIndex, baMacObject.length);
		return baCdataFinal;
	}

	/**
	 * Returns null when Ne is absent, so no DO 97 is sent. An Ne above 256 forces a two-byte
	 * value. An Ne below 256 does so too once it exceeds 231 with an 8-byte block or 223 with a
	 * 16-byte block. wrap may already have set isExtended for long data, and then even a small Ne
	 * takes two bytes.
	 */
	private byte[] createLeObject(CommandApdu oWrappCApdu) {
		Integer oLenNe = oWrappCApdu.getNe();
		if (oLenNe == null) {
			return null;
		}
		byte[] baLeObject = null;
		int lLen = oLenNe.intValue();
		if (lLen > 256) {
			isExtended = true;
		} else {
			if (lLen != 256) {
				if ((sBlockLen == 8) && (lLen > 231)) {
					isExtended = true;
				} else if ((sBlockLen == 16) && (lLen > 223)) {
					isExtended = true;
				}
			}
		}

		byte[] baValue = null;
		if (isExtended) {
			baValue = new byte[2];
			ByteArrays.setShort(baValue, 0, (short) lLen);
		} else {
			baValue = new byte[1];
			// An Ne of 256 truncates to 00, so DO 97 becomes 97 01 00.
			baValue[0] = (byte) lLen;
		}
		baLeObject = encodeInBerTlv(TAG_97, baValue);

		return baLeObject;
	}

	/**
	 * The MAC input starts as the SSC followed by the 4-byte header. When data or Le objects
	 * exist, that block is padded first and the objects are appended unpadded; with DES the 12
	 * bytes pad to 16, and with AES the 20 bytes pad to 32. With no objects, the unpadded block is
	 * MACed and isEmpty tells the CMAC helper so.
	 */
	private byte[] createMacObject(CommandApdu oWRawCApdu, byte[] baDataObject, byte[] baLeObject) {
		byte[] baData = new byte[(sBlockLen + 4)];
		boolean isEmpty = false;
		int sIndex = ByteArrays.copy(baSsc, 0, baData, 0, sBlockLen);
		// The header already carries the CLA that wrap changed, so the MAC covers the class byte
		// actually sent.
		sIndex = ByteArrays.copy(oWRawCApdu.getHeader(), 0, baData, sBlockLen, 4);

		if ((baDataObject == null) && (baLeObject == null)) {
			isEmpty = true;
		} else {
			byte[] baPaddedBlock = padUsingISO9797(baData);
			byte[] baCmdData = null;
			if (baDataObject == null) {
				baCmdData = baLeObject;
			} else if (baLeObject == null) {
				baCmdData = baDataObject;
			} else {
				baCmdData = new byte[baDataObject.length + baLeObject.length];
				sIndex = ByteArrays.copy(baDataObject, 0, baCmdData, 0, baDataObject.length);
				sIndex = ByteArrays.copy(baLeObject, 0, baCmdData, sIndex, baLeObject.length);
			}
			sIndex = 0;
			baData = new byte[baCmdData.length + baPaddedBlock.length];
			sIndex = ByteArrays.copy(baPaddedBlock, 0, baData, sIndex, baPaddedBlock.length);
			sIndex = ByteArrays.copy(baCmdData, 0, baData, sIndex, baCmdData.length);
		}

		// if AES is used for SM then everything should be passed through
		// ISO9797 padding method
		if (isSACActive && oCrypto instanceof AesCryptoUtil) {
			baData = padUsingISO9797(baData);
		}

		byte[] baSignature = null;
		{
			if (sBlockLen == 8) {
				baSignature = oDesSign.sign(baData);
			} else {
				// perform Cmac operation's
				baSignature = oCmac.sign(baData, isEmpty);
			}
		}
		// Only the first MAC_LEN bytes of the signature are kept, giving 8E 08 followed by eight
		// bytes.
		return encodeInBerTlv(TAG_8E, baSignature, MAC_LEN);
	}

	private byte[] encodeInBerTlv(byte bTag, byte[] baValue) {
		return encodeInBerTlv(bTag, baValue, baValue.length);
	}

	/**
	 * Writes the tag, the BER length and the first lLength bytes of baValue, which must be at
	 * least that long. The byte count from BerLength.getLength has to match what setLength writes,
	 * or the array is sized wrong.
	 */
	private byte[] encodeInBerTlv(byte bTag, byte[] baValue, int lLength) {
		int sLenLen = BerLength.getLength(lLength);
		byte[] baTlvObject = new byte[1 + sLenLen + lLength];
		baTlvObject[0] = bTag;
		int sIndex = setLength(lLength, baTlvObject, 1);
		sIndex = ByteArrays.copy(baValue, 0, baTlvObject, sIndex, lLength);
		return baTlvObject;
	}

	/**
	 * Encrypts the current SSC and keeps its first sBlockLen bytes as the IV for AES data
	 * encryption and decryption.
	 */
	private byte[] encryptSscForIcv() {
		byte[] baEncrSsc = oCrypto.encrypt(baSsc);
		return ByteArrays.trim(baEncrSsc, 0, sBlockLen);
	}

	/**
	 * Adds one as a big-endian number, carrying from the last byte towards the front and stopping
	 * at the first byte that does not wrap to zero; the carry reaches at most the last 8 bytes. A
	 * counter ending 00 FF ends 01 00 afterwards.
	 */
	private void incrementSsc() {
		for (int sIndex = (sBlockLen - 1), sCount = 0; sCount < 8; sIndex--, sCount++) {
			if (++baSsc[sIndex] != 0) {
				break;
			}
		}
	}

	/**
	 * Puts the last 4 bytes of baRndIcc and then the last 4 bytes of baRndSsc into the final 8
	 * bytes of the counter; with a 16-byte block the first 8 bytes stay zero. This needs sBlockLen
	 * set beforehand, and both inputs must be at least 4 bytes long.
	 */
	private void initializeSsc(byte[] baRndSsc, byte[] baRndIcc) {
		// Get last 4 byte of Rnd.ifd and Rnd.icc as ssc.send
		int sIndex = 0;
		if (sBlockLen == 8) {
			sIndex = 0;
		} else {
			sIndex = 8;
		}
		baSsc = new byte[sBlockLen];
		sIndex = ByteArrays.copy(baRndIcc, baRndIcc.length - 4, baSsc, sIndex, 4);
		sIndex = ByteArrays.copy(baRndSsc, baRndSsc.length - 4, baSsc, sIndex, 4);
	}

	/**
	 * Short form up to 127, then 81 plus one byte up to 255, otherwise 82 plus two bytes high
	 * first; 200 becomes 81 C8 and 300 becomes 82 01 2C. Returns the offset just past the length
	 * bytes.
	 */
	private int setLength(int iLength, byte[] baDest, int sOffset) {
		int sNewOffset = 0;
		if (iLength <= 127) {
			byte bLen = (byte) iLength;
			baDest[sOffset] = bLen;
			sNewOffset = sOffset + 1;
		} else if (iLength <= 255) {
			baDest[sOffset] = (byte) 0x81;
			baDest[sOffset + 1] = (byte) iLength;
			sNewOffset = sOffset + 2;
		} else {
			baDest[sOffset] = (byte) 0x82;
			baDest[sOffset + 1] = (byte) (iLength >> 8);
			baDest[sOffset + 2] = (byte) iLength;
			sNewOffset = sOffset + 3;
		}
		return sNewOffset;
	}

	/**
	 * Expects an optional DO 87 or 85, then DO 99 with two status bytes, then DO 8E with an 8-byte
	 * MAC; any other layout throws. The MAC input is the SSC followed by the reply from its start
	 * through DO 99. The status returned is the one inside DO 99, not the outer one.
	 */
	private RdataResponseApdu unwrap(ResponseApdu oRespApdu) {
		RdataResponseApdu oUnwrapAns = null;
		byte baRapdu[] = oRespApdu.getResponseData();
		// A reply with no data carries no MAC, so the channel is switched off and the outer status
		// is returned without an SSC increment.
		if (baRapdu.length == 0) {
			deactivateIsoSecureMessaging();
			return new RdataResponseApdu(null, oRespApdu.getSw());
		}

		byte[] baDOpt = null;
		byte[] baDtIn = null;
		int lLen = 0;
		int sIndex = 0;

		// increment ssc and perform SM
		incrementSsc();

		byte bTag = baRapdu[0];
		if (bTag == TAG_87) {
			if (isOdd) {
				throw new RuntimeException("Command Data Object should be 85h");
			}
			// lLen is used as the count of length bytes, so lLen + 1 skips the tag and length. The
			// value includes the padding indicator, hence lVal is one less.
			lLen = BerLength.getLength(baRapdu, 1);
			int lValLen = BerLength.getValueLength(baRapdu, 1, lLen);
			int lVal = lValLen - 1;
			sIndex = lLen + 1;

			if (baRapdu[sIndex++] != PADDING) {
				throw new RuntimeException("Wrong padding indicator");
			}

			baDtIn = new byte[lVal];
			ByteArrays.copy(baRapdu, sIndex, baDtIn, 0, lVal);
			sIndex += lVal;
		} else if (bTag == TAG_85) {
			if (!isOdd) {
				throw new RuntimeException("Command Data Object should be 87h");
			}
			lLen = BerLength.getLength(baRapdu, 1);
			int lVal = BerLength.getValueLength(baRapdu, 1, lLen);
			sIndex = lLen + 1;
			baDtIn = new byte[lVal];
			ByteArrays.copy(baRapdu, sIndex, baDtIn, 0, lVal);
			sIndex += lVal;
		}
		// If neither 87 nor 85 led the reply, sIndex is still 0 and the first byte is checked
		// again, this time as 99.
		bTag = baRapdu[sIndex++];
		if (bTag == TAG_99) {
			if (baRapdu[sIndex++] != 2) {
				throw new RuntimeException("Wrong Data Object 99h length");
			}
			short sSw = ByteArrays.getShort(baRapdu, sIndex);
			sIndex += 2;
			// Sized so that the SSC is followed by every reply byte read so far, DO 99 included.
			byte[] baMacData = new byte[(sIndex + sBlockLen)];
			ByteArrays.copy(baSsc, 0, baMacData, 0, sBlockLen);
			ByteArrays.copy(baRapdu, 0, baMacData, sBlockLen, sIndex);
			bTag = baRapdu[sIndex++];
			if (bTag != TAG_8E) {
				throw new RuntimeException("Data Object 8Eh not found");
			}

			if (baRapdu[sIndex++] != MAC_LEN) {
				throw new RuntimeException("Wrong Data Object 8Eh length");
			}

			byte[] baMac = new byte[8];
			ByteArrays.copy(baRapdu, sIndex, baMac, 0, baMac.length);

			if (isSACActive && oCrypto instanceof AesCryptoUtil) {
				// if AES is used for SM then everything should be passed
				// through ISO9797 padding method
				baMacData = padUsingISO9797(baMacData);
			}

			{
				if (sBlockLen == 8) {
					if (!oDesSign.verify(baMacData, baMac)) {
						throw new RuntimeException("Wrong MAC");
					}
				} else {
					if (!oCmac.verify(baMacData, baMac, MAC_LEN)) {
						throw new RuntimeException("Wrong MAC");
					}
				}

			}

			// Decryption happens only after the MAC matched and after this reply's SSC increment,
			// so under AES SAC the IV comes from the response counter.
			if (baDtIn != null) {
				byte[] baDecrData = null;
				if (isSACActive && oCrypto instanceof AesCryptoUtil) {
					baDecrData = oCrypto.decrypt(encryptSscForIcv(), baDtIn);
				} else {
					baDecrData = oCrypto.decrypt(baDtIn);
				}
				baDOpt = baDecrData;
			}
			oUnwrapAns = new RdataResponseApdu(baDOpt, sSw);
		} else {
			throw new RuntimeException("Data Object 99h not found");
		}
		return oUnwrapAns;
	}

	/**
	 * The order is needed: isExtended is reset so a previous command cannot leak its setting, and
	 * the SSC is incremented before encryption and MAC use it. The data and Le objects are built
	 * before the MAC that covers them.
	 */
	private CommandApdu wrap(CommandApdu oCmdApdu) {
		isExtended = false;

		RawApdu oWRawCApdu = new RawApdu(oCmdApdu);
		if ((oCmdApdu.getNc() != null) && (oCmdApdu.getNc() > 255)) {
			isExtended = true;
		}

		// Sets the secure messaging bits of CLA and keeps the other class bits, so 00 becomes 0C
		// and 80 becomes 8C.
		int mcls = 0x0c | oCmdApdu.getBytes()[0];
		oWRawCApdu.setCls(mcls & 0xFF);

		isOdd = (oWRawCApdu.getIns() & 0x01) == 1;

		// increment ssc and perform SM
		incrementSsc();
		// if data is not empty then create command data objects
		byte[] baDataObject = createCommandDataObject(oWRawCApdu);
		// if length of expected data is not empty then create DO 97
		byte[] baLeObject = null;
		baLeObject = createLeObject(oWRawCApdu);
		// calculate mac on encrypted data
		byte[] baMacObject = createMacObject(oWRawCApdu, baDataObject, baLeObject);
		// bind command data on wrapped command apdu
		byte[] baCdataFinal = createFinalCommandData(baDataObject, baLeObject, baMacObject);

		// set final parameter's
		oWRawCApdu.setNc(baCdataFinal.length);
		oWRawCApdu.setCommandData(baCdataFinal);
		// The outer expected length is 256, or 65536 when any part needed the extended form.
		oWRawCApdu.setNe(isExtended ? 256 * 256 : 256);
		return oWRawCApdu;
	}

	@Override
	/** {@inheritDoc} */
	public Atr activate(boolean bIgnoreError) {
		return bottom.activate(bIgnoreError);
	}

	@Override
	/** {@inheritDoc} */
	public void deactivate() {
		bottom.deactivate();
	}

	/**
	 * De-activate the security channel mode.
	 */
	public void deactivateIsoSecureMessaging() {
		isActive = false;
	}

	/**
	 * Initialize the secure messaging channel.
	 * 
	 * @param baEncKey Ciphering the data.
	 * @param baMacKey Input data to generate MAC.
	 * @param baRndSsc SSc initialization.
	 * @param baRndIcc SSc initialization.
	 * @param enAlgoId Mac and Algo type.
	 */
	public void initialize(byte[] baEncKey, byte[] baMacKey, byte[] baRndSsc, byte[] baRndIcc,
			LdsConstants.AlgoId enAlgoId) {
		// update algorithm specific ENC/MAC keys
		updateSessionKeys(baEncKey, baMacKey, enAlgoId);

		// initialize SSC
		initializeSsc(baRndSsc, baRndIcc);

		// activate secure messaging
		isActive = true;
	}

	/**
	 * Initialize the secure messaging channel.
	 * 
	 * @param enKey         Input data to ciphering.
	 * @param macKey        Input data to generate MAC.
	 * @param baRndSsc      SSc initialization.
	 * @param baRndIcc      SSc initialization.
	 * @param enAlgoId      Algorithm on which security channel will be initiated
	 *                      with.
	 * @param isSACMessage  { @code true} if security is established through SAC.
	 */
	public void initialize(byte[] enKey, byte[] macKey, byte[] baRndSsc, byte[] baRndIcc,
			LdsConstants.AlgoId enAlgoId, boolean isSACMessage) {
		// Runs the five-argument form first and sets the SAC flag afterwards; calling the
		// five-argument form alone leaves isSACActive unchanged.
		initialize(enKey, macKey, baRndSsc, baRndIcc, enAlgoId);
		this.isSACActive = isSACMessage;
	}

	/**
	 * Check the secure messaging channel activation.
	 * 
	 * @return status{active:true, inActive:false}
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * Create padded Data using ISO9797 method.
	 * 
	 * @param baData          byte array on which padding need to be done.
	 * @return padded data.
	 */
	public byte[] padUsingISO9797(byte[] baData) {
		// Appends 0x80 and then zeros up to the next multiple of sBlockLen, always adding at least
		// one byte; with an 8-byte block, both 12 and 15 bytes become 16. The zeros are the new
		// array's default values.
		int lTotalLen = baData.length + 1;
		int sLeftOver = lTotalLen % sBlockLen;
		int sTotalBlock = sBlockLen - sLeftOver;
		byte[] baPaddedData = new byte[(sTotalBlock == sBlockLen) ? lTotalLen : lTotalLen + sTotalBlock];
		sLeftOver = ByteArrays.copy(baData, 0, baPaddedData, 0, baData.length);
		baPaddedData[sLeftOver] = (byte) 0x80;
		return baPaddedData;
	}


	@Override
	/** {@inheritDoc} */
	public ResponseApdu process(CommandApdu oCommandApdu) {
		ResponseApdu result = null;
		// An inactive channel passes commands and replies unchanged. An active one unwraps every
		// reply, which may itself switch the channel off.
		if (isActive) {
			// wrap command
			CommandApdu oNewCApdu = wrap(oCommandApdu);
			// send command to bottom layer
			ResponseApdu oRespApdu = bottom.process(oNewCApdu);
			// unwrap response
			RdataResponseApdu oUnwrapApdu = unwrap(oRespApdu);
			result = oUnwrapApdu;
		} else {
			// send command to bottom layer
			result = bottom.process(oCommandApdu);
		}
		return result;
	}

	@Override
	/** {@inheritDoc} */
	public Atr reset() {
		return bottom.reset();
	}

	/**
	 * Update the encryption key and mac key.
	 * 
	 * @param baEncKey Encryption key.
	 * @param baMacKey Mac key.
	 * @param enAlgoId Type of algorithm.
	 */
	public void updateSessionKeys(byte[] baEncKey, byte[] baMacKey, LdsConstants.AlgoId enAlgoId) {
		// Sets the cipher, the MAC helper and the block length together, and an unknown id throws
		// before anything changes. The SSC is not touched here, and its length must match the new
		// sBlockLen, because incrementSsc and the MAC read that many bytes of it.
		switch (enAlgoId) {
		case AES_128:
		case AES_192:
		case AES_256: {
			oCmac = new CmacUtil(baMacKey, LdsConstants.KeyType.AES);

			oCrypto = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.CBC_ISO9797_M2, baEncKey);
			sBlockLen = 16;
		}
			break;
		case DES3_2KEY:
		case DES3_3KEY: {
			oDesSign = new DesSignatureUtil(baMacKey);
			oCrypto = new DesCryptoUtil(DesCryptoUtil.CipherDesAlgo.CBC_ISO9797_M2, baEncKey);
			sBlockLen = 8;
		}
			break;
		default:
			throw new RuntimeException("Invalid Algo Id");
		}
	}

	/**
	 * update the SSC{Send Sequence Counter} provided elsewhere.
	 * 
	 * @param baSsc new Ssc.
	 */
	public void updateSsc(byte[] baSsc) {
		// Stores the caller's array itself, so later increments change that array; it must be
		// sBlockLen bytes long.
		this.baSsc = baSsc;

	}

}
