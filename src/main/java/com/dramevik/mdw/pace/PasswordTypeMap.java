/*
 * Maps password-name strings to PasswordType values in a read-only table built once when the class
 * loads, and also holds a nested enum and int constants.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.password.PasswordType;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PasswordTypeMap {

    public static final Map<String, PasswordType> passwordTypes;

    public enum AuthenticationMode {
        CHIP_AUTHENTICATION,
        GENERIC,
        INTEGRATED;
    }

    static {
        final Map<String, PasswordType> passwordTypesMap = new HashMap<>();
        passwordTypesMap.put("CAN", PasswordType.CAN);
        passwordTypesMap.put("MRZ", PasswordType.MRZ);
        // Two keys map to MRZ, so a lookup by either name returns the same type.
        passwordTypesMap.put("MRZ_information", PasswordType.MRZ);
        passwordTypesMap.put("PIN", PasswordType.PIN);
        passwordTypesMap.put("PUK", PasswordType.PUK);
        // Wrapping makes put or remove on passwordTypes throw UnsupportedOperationException.
        passwordTypes = Collections.unmodifiableMap(passwordTypesMap);
    }

    public static final class KeyUsage {

        public static final int ENC = 1;

        public static final int MAC = 2;

        public static final int PASSWORD = 3;

        protected KeyUsage() {}
    }
}
