package app.crypto.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;

public abstract class DigestHelper {
    public static final Logger LOG = LoggerFactory.getLogger(DigestHelper.class);

    /**
     * With NONE, the data is returned unchanged. Otherwise it is hashed, and for RSA without
     * imprint the hash is wrapped in DigestInfo.
     */
    public static byte[] computeDigest(byte[] data, KeyAlgorithm keyAlgorithm,HashAlgorithm hashAlgorithm, boolean imprint)
            throws NoSuchAlgorithmException {
        LOG.debug("getValue");
        byte[] digest = data;
        if(!hashAlgorithm.equals(HashAlgorithm.NONE)) {
            MessageDigest md = MessageDigest.getInstance(hashAlgorithm.algorithmName);
            // With imprint set, RSA also gets only the raw hash.
            if (!imprint) {
                if (keyAlgorithm.equals(KeyAlgorithm.RSA)) {
                    // DER DigestInfo: SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING digest }
                    digest = CardUtils.encodeTlv((byte) 0x30, CardUtils.concat(
                            CardUtils.encodeTlv((byte) 0x30, CardUtils.concat(hashAlgorithm.oid.getBerElement(),
                                    new byte[] { 0x05, 0x00 })), CardUtils.encodeTlv((byte) 0x04, md.digest(digest))));
                }
                else {
                    digest = md.digest(digest);
                }
            }
            else {
                digest = md.digest(digest);
            }
        }
        return digest;
    }

    /**
     * The digest that a PSO COMPUTE DIGITAL SIGNATURE takes: the bare hash (the data unchanged with
     * NONE); the card's algorithm reference names the hash, so no DigestInfo is built.
     */
    public static byte[] getValueQSCD(byte[] data, KeyAlgorithm keyAlgorithm, HashAlgorithm hashAlgorithm, boolean imprint)
            throws NoSuchAlgorithmException {
        return computeDigest(data, keyAlgorithm, hashAlgorithm, true);
    }
}
