package com.dramevik.mdw.icc.algorithm;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides an implementation of Message digests.
 * Supported digest algorithms are:
 * SHA-1,224,256,384,512
 */

public final class HashDigest {
    private static final Map<CardDataParser.AlgorithmId, String> DIGEST_NAMES;

    static {
        DIGEST_NAMES = new HashMap<>();
        DIGEST_NAMES.put(CardDataParser.AlgorithmId.SHA1, "SHA-1");
        DIGEST_NAMES.put(CardDataParser.AlgorithmId.SHA224, "SHA-224");
        DIGEST_NAMES.put(CardDataParser.AlgorithmId.SHA256, "SHA-256");
        DIGEST_NAMES.put(CardDataParser.AlgorithmId.SHA384, "SHA-384");
        DIGEST_NAMES.put(CardDataParser.AlgorithmId.SHA512, "SHA-512");
    }

    private MessageDigest digest;

    /**
     * Constructor for HashDigest.
     *
     * @param type The hash algorithm.
     */
    public HashDigest(CardDataParser.AlgorithmId type){
        try {
            // An AlgorithmId with no entry here gives a null name, and getInstance fails.
            digest = MessageDigest.getInstance(DIGEST_NAMES.get(type));
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    /**
     * Method to generate message digest for given data.
     *
     * @param data The data.
     * @return Message digest of the given data.
     */

    public final byte[] digest(byte[] data) {
        // MessageDigest is stateful and not thread-safe, so an instance must not be shared across
        // threads. The digest resets after each call.
        return digest.digest(data);
    }

}
