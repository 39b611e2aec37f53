/*
 * Scans an application property template for the first 0x80 0x01 byte pair and sets cardSpec from
 * the byte after it, leaving UND when nothing is recognised.
 */
package app.piv;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.piv.keys.ec.AbstractEcCurve.CurveProfile;

public class ApplicationPropertyTemplate {
	public static final Logger logger = LoggerFactory.getLogger(ApplicationPropertyTemplate.class);
	
	
	public CurveProfile cardSpec = CurveProfile.UND;
	public byte[] bytes;
	
	public ApplicationPropertyTemplate(byte[] bytes) {
		// Keeps a copy of the input and parses it at once, so cardSpec is settled when
		// construction ends.
		this.bytes = bytes.clone();
		parse();
	}
	
	public final void parse(){
		logger.info("Parsing Application Property Template ...");
		
		if(bytes == null)
			return;
		
		byte [] p = {(byte) 0x80, 0x01};
		
		// ISO-8859-1 maps each byte to exactly one char, so the string index found equals the byte
		// offset in bytes.
		String str = new String(p, StandardCharsets.ISO_8859_1);
		String dataStr = new String(bytes, StandardCharsets.ISO_8859_1);
		
		int idx = dataStr.indexOf(str);
		
		// A pair found at offset 0 is treated like a missing pair, leaving cardSpec unchanged.
		if(idx <= 0)
			return;
		
		// bytes[idx+2] is the byte right after the 0x80 0x01 pair.
		if( bytes[idx+2] == (byte) 0x27)  {// curve CS02
			cardSpec = CurveProfile.CS2;
		} else if( bytes[idx+2] == (byte) 0x2E) // curve CS07
			cardSpec = CurveProfile.CS7;
		else {
			logger.error("Parsing APT: failed");
			return;
		}
	}

	@Override
	public String toString() {
		return "mApt: " + bytes.length + " bytes";
	}
}
