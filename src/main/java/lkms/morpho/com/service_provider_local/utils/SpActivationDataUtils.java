package lkms.morpho.com.service_provider_local.utils;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Mac;

public class SpActivationDataUtils {
    static final int AES_KEY_SIZE_BYTES = 32;
    static final long TIME_INTERVAL_MS = 30000L;
    static final int CHALLENGE_SIZE = AES_KEY_SIZE_BYTES;

    /**
     * Generates a random challenge, computes an HMAC-SHA256 commitment over the current
     * time interval and the challenge, and returns commitment, challenge and header in one buffer.
     */
    public static byte[] generateActivationData(String header, Key key) throws GeneralSecurityException {

        try {
            SecureRandom random = new SecureRandom();

            byte[] challenge = new byte[CHALLENGE_SIZE];
            random.nextBytes(challenge);
            final Mac sha256 = Mac.getInstance("HmacSHA256");
            sha256.init(key);
            // The counter changes every 30 s (for example, 90 000 ms / 30 000 = 3), so a verifier
            // must use the same interval to recompute the commitment.
            final byte[] committment =
                    sha256.doFinal(formOathDerivationData(System.currentTimeMillis() / TIME_INTERVAL_MS, challenge));

            byte[] headerBytes = header.getBytes();

            // Only header.length() bytes of the encoded header are stored
            byte[] activationData = new byte[committment.length + challenge.length + header.length()];

            // Output layout: 32-byte HMAC-SHA256 commitment, then the 32-byte challenge, then the
            // header. A parser depends on this order and on these fixed lengths.
            System.arraycopy(committment, 0, activationData, 0, committment.length);
            System.arraycopy(challenge, 0, activationData, committment.length, challenge.length);
            System.arraycopy(headerBytes, 0, activationData, committment.length + challenge.length, header.length());

            return activationData;
        } catch (GeneralSecurityException e) {
            throw e;
        }
    }

    /**
     * Builds the HMAC input: the low 32 bits of the time counter, followed by the challenge.
     */
    private static byte[] formOathDerivationData(long timestamp, byte[] challenge) {
        // Layout: a 9-byte frame around the challenge, with bytes 1 and challenge.length + 7 set
        // to 1 and the timestamp big-endian in bytes 3..6. The other frame bytes stay zero because
        // Java zero-fills new arrays.
        byte[] data = new byte[9 + challenge.length];
        data[1] = 1;
        // Only the low 32 bits of the counter are kept; higher bits are dropped by the byte casts.
        data[3] = (byte) (timestamp >> 24);
        data[4] = (byte) (timestamp >> 16);
        data[5] = (byte) (timestamp >> 8);
        data[6] = (byte) timestamp;
        System.arraycopy(challenge, 0, data, 7, challenge.length);
        data[challenge.length + 7] = 1;
        return data;
    }
}
