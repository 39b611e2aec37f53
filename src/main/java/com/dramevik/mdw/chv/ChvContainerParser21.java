/*
 * Decodes a fixed 21-byte CHV container into a map of PIN descriptors keyed by description. Bytes
 * 0 to 5 are status bytes for application PIN, PUK and SO PIN, then global PIN, PUK and SO PIN.
 * Bytes 6 to 17 hold a change-right and a verify-right byte for each of them, in the same order.
 * Each PIN that is present becomes a PinChvInfo, and its description, made unique against the keys
 * already in the map, becomes its key.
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
 * Utility class that converts byte array containing a 21-byte CHV container into a map of CHV info objects
 */
public class ChvContainerParser21 {
	
	private static final Logger logger = LoggerFactory.getLogger(ChvContainerParser21.class);
	
	// private c'tor
	private ChvContainerParser21() {}
	
	/**
	 * Converts CHVs container info into a map of CHV descriptors.
	 * 
	 * @param chvInfos byte array containing CHV container data
	 * @return Map of CHV descriptor objects
	 * @throws DataException on incorrect input data
	 */
	public static Map<String, Credential> parseChvs(byte[] chvInfos) throws DataException {
		logger.debug("create");

		// A ConcurrentHashMap rejects null keys and values and keeps no insertion order, so
		// callers must look entries up by name and not by position.
		final Map<String, Credential> credentials = new ConcurrentHashMap<>();
		
		// A null buffer raises NullPointerException, not DataException. Any length other than 21
		// is rejected before indexing, which keeps the fixed offsets below in bounds.
		Objects.requireNonNull(chvInfos, "Null CHV container buffer");
		if (chvInfos.length != 21) {
			throw new DataException("Invalid input size: " + chvInfos.length);
		}

		for (byte i = 0; i < 6; ++i) {
			// A status byte of 0xFF (-1 as a signed byte) marks an absent PIN, which gets no map
			// entry.
			if (chvInfos[i] == -1) {
				continue;
			}

			// The retry count is the low nibble of the status byte, so 0x35 gives 5 tries. The
			// value format is read from the whole byte.
			final byte tries = (byte) (chvInfos[i] & 0x0f);
			final PasswordCredential.ValueFormat valueFormat = TlvReader.typeFromTag(chvInfos[i]);
			
			final String label;
			final boolean lockable; 
			final boolean resettable;
			final byte id;
			final byte changeRight;
			final byte verifyRight;
			
			// Index i selects the PIN kind, and its rights sit at bytes 6 + 2i and 7 + 2i, so
			// GLOBAL SO PIN (i = 5) reads bytes 16 and 17.
			switch (i) {
			case 0:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_PIN);
				label = "APPLICATION PIN";
				lockable = true;
				resettable = true;
				changeRight = chvInfos[6];
				verifyRight = chvInfos[7];
				break;
			case 1:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_PUK);
				label = "APPLICATION PUK";
				lockable = true;
				resettable = false;
				changeRight = chvInfos[8];
				verifyRight = chvInfos[9];
				break;
			case 2:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.LOCAL_SO_PIN);
				label = "APPLICATION SO PIN";
				lockable = true;
				resettable = false;
				changeRight = chvInfos[10];
				verifyRight = chvInfos[11];
				break;
			case 3:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_PIN);
				label = "GLOBAL PIN";
				lockable = false;
				resettable = true;
				changeRight = chvInfos[12];
				verifyRight = chvInfos[13];
				break;
			case 4:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_PUK);
				label = "GLOBAL PUK";
				lockable = false;
				resettable = false;
				changeRight = chvInfos[14];
				verifyRight = chvInfos[15];
				break;
			case 5:
				id = TlvReader.toPinId(PivConstants.ReferenceKind.GLOBAL_SO_PIN);
				label = "GLOBAL SO PIN";
				lockable = false;
				resettable = false;
				changeRight = chvInfos[16];
				verifyRight = chvInfos[17];
				break;
			// The loop only runs from 0 to 5, but this branch lets the compiler see every final
			// local as definitely assigned.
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
			// Each put happens before the next uniqueName call, so that call sees every key
			// already added.
			final String uniqueName = EncodingUtils.uniqueName(credentials.keySet(), pinChvInfo.getDescription());
			credentials.put(uniqueName, pinChvInfo);
		}
		return credentials;
	}
}
