/*
 * Maps PIV access condition bytes to named conditions, each constant keeping its code byte.
 */
package app.piv;

import app.crypto.util.HexUtil;

public enum AccessCondition {
	
	NEVER(        (byte) 0xFF),
    ALWAYS(       (byte) 0x00),
    PIN(          (byte) 0x01),
    PIN_OR_BIO(   (byte) 0x02),
    PIN_AND_BIO(  (byte) 0x03),
    PIN_ALWAYS(   (byte) 0x04),
    PIN_OR_BIO_ALWAYS( (byte) 0x05),
    ADMIN(         (byte) 0x06),
    MUTH_AUTH(     (byte) 0x07),
    PIN_OR_BIO_OR_ADMIN( (byte) 0x08),
    PIN_OR_ADMIN((byte) 0x09);
	
	public final byte code;
	
	AccessCondition(byte code){
		this.code = code;
	}
	
	
	/**
	 * Matches on the low four bits only, in declaration order: 0x21 and 0x01 both give PIN, and
	 * any byte ending in 0xF gives NEVER. Low nibbles 0xA to 0xE match no constant and throw
	 * IllegalArgumentException.
	 */
	public static AccessCondition fromCode(byte code){
		for(AccessCondition a: AccessCondition.values()){
			if((a.code & 0xF) == (code & 0xF))
				return a;
		}
		throw new IllegalArgumentException("Not a valid identifier for PIV access condition: 0x" + HexUtil.byteToHex(code));
	}
}
