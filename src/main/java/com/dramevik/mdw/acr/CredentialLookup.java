package com.dramevik.mdw.acr;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Objects;

import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.p15.P15BiometricCredential;
import com.dramevik.mdw.credential.p15.PinCredential;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookup helpers over a map of credentials keyed by name.
 */
public class CredentialLookup {

    private static final Logger logger = LoggerFactory
            .getLogger(CredentialLookup.class);

    private CredentialLookup() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @param credentials Credential map
     * @param digest      id to search
     * @return the credential Credential with id attribute matching digest else
     * return null
     */
    public static final Credential findByDigest(Map<String, Credential> credentials, byte[] digest) {
        // The map must be non-null. A null digest matches no credential, because
        // MessageDigest.isEqual returns false when exactly one side is null.
        Objects.requireNonNull(credentials, "Null map");

        for (Map.Entry<String, Credential> entry : credentials.entrySet()) {
            // Depending on the type, id is represented by a different attribute
            if (entry.getValue().getType().equals(Credential.CredentialType.Password)
                    ? MessageDigest.isEqual(digest, ((PinCredential) entry.getValue()).getAuthObjectId())
                    : MessageDigest.isEqual(digest, ((P15BiometricCredential) entry.getValue()).getAuthId())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the key of a credential
     *
     * @param credentials Credential map
     * @param credential  the Credential
     * @return The key of a credential
     */
    public static final String findName(Map<String, Credential> credentials, Credential credential) {
        String keyName = "";
        // Null input gives an empty name rather than an exception. An empty name also means that
        // no credential matched.
        if (credential == null || credentials == null) {
            logger.error("Null Input");
            return keyName;
        }
        for (String key : credentials.keySet()) {
            // Ids are compared with ==, which compares references unless getId returns a
            // primitive. A match also needs equal label, description, local and user flags, and
            // type. The first matching key in map iteration order wins.
            if (credential.getId() == credentials.get(key).getId()) {
                if (credential.getLabel().equals(credentials.get(key).getLabel())) {
                    if ((credential.getDescription().equals(credentials.get(key).getDescription()))) {
                        if ((credential.isLocal() == credentials.get(key).isLocal())
                                && (credential.isUser() == credentials.get(key).isUser())) {
                            if (credential.getType() == credentials.get(key).getType()) {
                                keyName = key;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return keyName;
    }
}
