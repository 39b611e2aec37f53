/*
 * Decodes a fixed 26-byte CHV container into a map of credential descriptors keyed by description.
 * Bytes 0 to 6 are status bytes for six PIN kinds plus a pairing code, and each one that is
 * present becomes a PinChvInfo. After the loop, local and global FingerprintChvInfo entries are
 * always added, whatever the status bytes say. The rights pairs are interleaved: application PINs
 * at 7 to 12, the pairing code at 13 and 14, the local fingerprint at 15 and 16, global PINs at 17
 * to 22 and the global fingerprint at 23 and 24.
 */
package com.dramevik.mdw.chv;

import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.PasswordCredential;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.piv.PivConstants;
import com.dramevik.mdw.piv.TlvReader;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that converts byte array containing a 26-byte CHV container into a map of CHV info objects
 */
public class ChvContainerParser26 {
	
	private static final Logger logger = LoggerFactory.getLogger(ChvContainerParser26.class);
	
	// private c'tor
	private ChvContainerParser26() {}
	
	/**
	 * Converts CHVs container info into a map of CHV descriptors.
	 * 
	 * @param chvInfos byte array containing CHV container data
	 * @return Map of CHV descriptor objects
	 * @throws DataException on incorrect input data
	 */
	public static Map<String, Credential> parseChvs(byte[] chvInfos) throws DataException {
		logger.debug("create");

		// ConcurrentHashMap refuses nulls and keeps no insertion order, so entries are reached
		// only by key.
		final Map<String, Credential> credentials = new ConcurrentHashMap<>();
		
		// Null input throws NullPointerException. Requiring exactly 26 bytes keeps every fixed
		// offset, up to index 24, in range.
		Objects.requireNonNull(chvInfos, "Null CHV container buffer");
		if (chvInfos.length != 26) {
			throw new DataException("Invalid input size: " + chvInfos.length);
		}

		for (byte i = 0; i < 7; ++i) {
			// A status byte of 0xFF (-1 signed) means that credential is absent, so no entry is
			// made.
			if (chvInfos[i] == -1) {
				continue;
			}

			// Tries come from the low four bits, so 0x1A gives 10. The value format is taken from
			// the full status byte.
			final byte tries = (byte) (chvInfos[i] & 0x0f);
			final PasswordCredential.ValueFormat valueFormat = TlvReader.typeFromTag(chvInfos[i]);
			
			final String label;
			final boolean lockable; 
			final boolean resettable;
			final byte id;
			final byte changeRight;
			final byte verifyRight;
			
			// Rights offsets do not follow the status order. The pairing code (i = 6) reads bytes
			// 13 and 14, which lie between the application group (7 to 12) and the global group
			// (17 to 22).
			switch (i) {
			case 0:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_PIN);
				label = "APPLICATION PIN";
				lockable = true;
				resettable = true;
				changeRight = chvInfos[7];
				verifyRight = chvInfos[8];
				break;
			case 1:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_PUK);
				label = "APPLICATION PUK";
				lockable = true;
				resettable = false;
				changeRight = chvInfos[9];
				verifyRight = chvInfos[10];
				break;
			case 2:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_SO_PIN);
				label = "APPLICATION SO PIN";
				lockable = true;
				resettable = false;
				changeRight = chvInfos[11];
				verifyRight = chvInfos[12];
				break;
			case 3:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_PIN);
				label = "GLOBAL PIN";
				lockable = false;
				resettable = true;
				changeRight = chvInfos[17];
				verifyRight = chvInfos[18];
				break;
			case 4:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_PUK);
				label = "GLOBAL PUK";
				lockable = false;
				resettable = false;
				changeRight = chvInfos[19];
				verifyRight = chvInfos[20];
				break;
			case 5:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_SO_PIN);
				label = "GLOBAL SO PIN";
				lockable = false;
				resettable = false;
				changeRight = chvInfos[21];
				verifyRight = chvInfos[22];
				break;
			case 6:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.PAIRING_CODE);
				label = "PAIRING CODE";
				lockable = false;
				resettable = false;
				changeRight = chvInfos[13];
				verifyRight = chvInfos[14];
				break;
			// Never reached for i from 0 to 6, but it lets the compiler treat every final local as
			// assigned.
			default:
				id = 0; // ignore
				label = "";
				lockable = true;
				resettable = true;
				changeRight = 0;
				verifyRight = 0;
				break;
			}
			
			final PinChvInfo pinChvInfo = new PinChvInfo(label, id, valueFormat, (byte)8, tries, (byte)8, lockable, resettable, changeRight, verifyRight);
			final String uniqueName = EncodingUtils.uniqueName(credentials.keySet(), pinChvInfo.getDescription());
			credentials.put(uniqueName, pinChvInfo);
		}
		
		// The fingerprint entries have no status byte and no retry count, and their rights come
		// straight from fixed offsets. They are added after the PINs, so uniqueName sees every PIN
		// key already present.
		final FingerprintChvInfo fp0 = new FingerprintChvInfo("LOCAL FINGERPRINT DATA", TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_FINGERPRINT), true, true, chvInfos[15], chvInfos[16]);
		final String fp0Name = EncodingUtils.uniqueName(credentials.keySet(), fp0.getDescription());
		credentials.put(fp0Name, fp0);
		
		final FingerprintChvInfo fp1 = new FingerprintChvInfo("GLOBAL FINGERPRINT DATA", TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_FINGERPRINT), false, true, chvInfos[23], chvInfos[24]);
		final String fp1Name = EncodingUtils.uniqueName(credentials.keySet(), fp1.getDescription());
		credentials.put(fp1Name, fp1);

		return credentials;
	}
}
