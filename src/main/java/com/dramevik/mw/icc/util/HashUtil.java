/*
 * Maps hash algorithm ids to JCA digest names and wraps one MessageDigest per instance for hashing
 * whole messages.
 */
package com.dramevik.mw.icc.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class HashUtil {

    public static final Map<LdsConstants.AlgoId, String> algoMap;

    // initialize algoMap
    static {
        algoMap = new HashMap<LdsConstants.AlgoId, String>();
        algoMap.put(LdsConstants.AlgoId.SHA1, "SHA-1");
        algoMap.put(LdsConstants.AlgoId.SHA224, "SHA-224");
        algoMap.put(LdsConstants.AlgoId.SHA256, "SHA-256");
        algoMap.put(LdsConstants.AlgoId.SHA384, "SHA-384");
        algoMap.put(LdsConstants.AlgoId.SHA512, "SHA-512");
    }

    public MessageDigest md;
    public LdsConstants.AlgoId algoId;

    public HashUtil(LdsConstants.AlgoId algoId) {
        this.algoId = algoId;
        try {
            // An id missing from algoMap, or a name the platform lacks, ends in an Error rather
            // than a checked exception.
            this.md = MessageDigest.getInstance(algoMap.get(algoId));
        } catch (GeneralSecurityException oGse) {
            throw new Error(oGse);
        }
    }

    public LdsConstants.AlgoId getAlgoId() {
        return algoId;
    }

    public byte getLength() {
        // The length in bytes, cast to byte: 20 for SHA-1 up to 64 for SHA-512, which all fit.
        return (byte) md.getDigestLength();
    }

    public byte[] hash(byte[] pMessage) {
        // digest(byte[]) hashes and then resets the digest, so the instance can be reused for the
        // next message.
        return md.digest(pMessage);
    }

}
