/*
 * Holds the two enums that PaceCrypto and PaceParameters use, plus a fixed lookup from
 * password-type names to PasswordType values.
 */
package app.pace;

import app.secure.messaging.PasswordType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PasswordTypes {
	
    /**
     * Declaration order is significant, because deriveKey uses ordinal()+1 as its counter byte.
     */
    public enum KeyDerivationMode {ENC, MAC, PASSWORD}

    public enum KeyAgreementType {CHIP_AUTHENTICATION, GENERIC, INTEGRATED}

    /**
     * Keys are case-sensitive, "MRZ" and "MRZ_information" both map to MRZ, and the wrapper
     * rejects any change after the static block.
     */
    public static final Map<String, PasswordType> passwordTypes;
    
    static
    {
       Map<String, PasswordType> pswTempMap = new HashMap<>();
       pswTempMap.put("CAN", PasswordType.CAN);
       pswTempMap.put("MRZ",PasswordType.MRZ);
       pswTempMap.put("MRZ_information",PasswordType.MRZ);
       pswTempMap.put("PIN",PasswordType.PIN);
       pswTempMap.put("PUK",PasswordType.PUK);
       passwordTypes = Collections.unmodifiableMap(pswTempMap);
    }
}
