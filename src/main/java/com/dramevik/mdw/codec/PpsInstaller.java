/*
 * Negotiates PPS with a smart SD card through the native library. It sends the PPS command from
 * the ATR parser, reads the card's answer, and checks that the answer repeats the command. A
 * native error code other than '\0' throws SDCardException, and anything else is reported as an
 * int result.
 */
package com.dramevik.mdw.codec;

import OT.mdw.Library.SmartSDLib;

import com.dramevik.mdw.exception.SDCardException;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.AtrParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PpsInstaller {
	private static final Logger logger = LoggerFactory.getLogger(PpsInstaller.class);
	private PpsInstaller() {}

	public static int installPps(SmartSDLib smartSdLibNative, AtrParser atrParser) throws SDCardException {
		logger.debug("installPPS");
	    char errorCode;
	    errorCode = smartSdLibNative.OT_SmartSDCard_SendPPSCommand(4, atrParser.getPpsCommand(), atrParser.getPpsIndex());
	    if (errorCode != '\0') {
			throw new SDCardException("Error when sending PPS command", errorCode);
	    }
	
	    // length[0] is an out-parameter that the native call fills with the answer length, and buf
	    // receives the answer chars.
	    final int[] length = { 0 };
	    final char[] buf = new char[32];
	    errorCode = smartSdLibNative.OT_SmartSDCard_GetAPDUCommand(length, buf);
	    if (errorCode != '\0') {
	    	throw new SDCardException("Error when receiving PPS answer", errorCode);
	    }

		final char[] ppsCommand = atrParser.getPpsCommand();
		logger.debug("analysePPS");
		if (errorCode != '\0') {
			return 1;
		}
		// Result codes: 0 when all four bytes match and 2 when the answer is not 4 long. A
		// mismatch gives pos+3, so 3 to 6, e.g. a differing byte 1 returns 4.
		if (length[0] != 0x04) {
			return 2;
		}
		// each answer byte must echo the sent PPS byte
		for (int pos = 0; pos < 4; pos += 1) {
			if (buf[pos] != ppsCommand[pos]) {
				return pos + 3;
			}
		}
		return 0;
	}

}
