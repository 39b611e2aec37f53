package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks card verifiable certificates and derives key material for one fixed curve suite; every
 * operation uses the suite passed to the constructor.
 */
public class CertificateVerifier {

    private static final Logger log = LoggerFactory.getLogger(CertificateVerifier.class);

    private CurveInfo curve;

    public CertificateVerifier(CurveInfo curveSuite) {
        this.curve = curveSuite;
    }

    public final CurveInfo getCurve() {
        return curve;
    }

    /**
     * Compares only the hash codes of the two OIDs, so a true result rests on Oid.hashCode and is
     * not a full equality test.
     */
    public final boolean matchesCurveOid(VerifiableCertificate cert) {
        return cert.getPublicKeyOid().hashCode() == curve.getCurveOid().hashCode();
    }

    public final boolean matchesSignatureOid(VerifiableCertificate cert) {
        return cert.getSignatureAlgorithmOid().hashCode() == curve.getSignatureOid().hashCode();
    }

    /**
     * Returns false rather than throwing when either input is null; provider errors are still
     * thrown.
     */
    public final boolean verifySignature(VerifiableCertificate cert, PublicKey pubKey) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {

        if (cert == null || pubKey == null) {
            log.error("Error with inputs - PIVCardVerifiableCertificate:" + (cert == null) + " - PublicKey:" + (pubKey == null));
            return false;
        }

        Signature sign;
        // A certificate in the CA role whose signature OID is the SHA-256 with RSA one is checked
        // with RSA; every other certificate uses the suite's ECDSA algorithm.
        if (cert.isRsaSha256Signed()) {
            sign = Signature.getInstance("SHA256withRSA");
        } else {
            sign = Signature.getInstance(curve.getSignatureAlgorithm());
        }
        sign.initVerify(pubKey);
        // The signed data is the re-encoded body, not the raw bytes kept by parse, so encode must
        // reproduce the signed field order exactly.
        sign.update(cert.encode());
        return sign.verify(cert.getSignature());
    }

    /**
     * Derives key material with an ANS X9.63 style KDF, using the digest of
     * the curve suite. Each round hashes a 32-bit counter, Z and FixedInfo.
     *
     * @param Z Shared Secret
     * @param hashLength requested output length in bits
     * @param FixedInfo Static Shared data
     * @return the derived bytes, or null on invalid input
     * @throws NoSuchAlgorithmException
     */
    public final byte[] kdfX963(byte[] Z, int hashLength, byte[] FixedInfo) throws NoSuchAlgorithmException {

        // A length of zero passes this check and yields an empty array, since k is then 0.
        if (Z == null || hashLength < 0 || FixedInfo == null) {
            log.error("Error with inputs - Z:" + (Z == null) + " - FixedInfo:" + (FixedInfo == null) + " - Length:" + hashLength);
            return null;
        }

        byte[] kdfOut = new byte[0];
        MessageDigest digest = MessageDigest.getInstance(curve.getDigestName());
        // Number of digest rounds, rounded up: 256 requested bits with SHA-256 gives 1 round, 384
        // bits gives 2 rounds.
        int k = (int) Math.ceil(((double) hashLength) / ((double) digest.getDigestLength() * 8));
        for (int i = 1; i <= k; i++) {
            // The counter is a 4-byte big-endian value, so round 1 feeds 00 00 00 01.
            digest.update(HexUtils.hexToBytes(String.format("%08X", i)));
            digest.update(Z);

            // digest(FixedInfo) adds FixedInfo as the last input, making each round hash counter,
            // then Z, then FixedInfo.
            kdfOut = ByteUtils.concat(kdfOut, digest.digest(FixedInfo));
            // Clears the digest state so that no round carries input over from the one before.
            digest.reset();
        }

        // Truncates to the requested bits rounded up to whole bytes, so 130 bits keeps 17 bytes.
        kdfOut = ByteUtils.copyRange(kdfOut, 0, (hashLength / 8) + ((hashLength % 8 > 0) ? 1 : 0));
        return kdfOut;
    }

    /**
     * Builds the fixed info: 0x04, the suite identifier, then each input
     * prefixed by its encoded length. Of the key only the first 16 bytes of
     * the affine X coordinate are used.
     *
     * @return the fixed info, or an empty array if an input is null
     */
    public final byte[] buildFixedInfo(byte[] IDh, byte[] CBh, ECPublicKey EphPub, byte[] IDsICC, byte[] Nonce, byte[] CBicc) {

        if (IDh == null || CBh == null || EphPub == null || IDsICC == null || Nonce == null || CBicc == null) {
            log.error("Buffer Null - IDsH:" + (IDh == null) + " - CBh:" + (CBh == null) + " - Key:" + (EphPub == null) + " - IDsICC:" + (IDsICC == null) + " - Nonce:" + (Nonce == null) + " - CbICC:" + (CBicc == null));
            return new byte[0];
        }

        // The X coordinate goes through its hex text, which drops leading zero bytes, so the 16
        // bytes taken can begin later in the coordinate.
        byte EphIcc[] = ByteUtils.copyRange(HexUtils.hexToBytes(EphPub.getW().getAffineX().toString(16)), 0, 16);
        byte FixedInfo[] = {0x04};

        // The field order is fixed and every party must build these bytes the same way, so
        // reordering changes the derived keys.
        FixedInfo = ByteUtils.concatAll(
                FixedInfo,
                curve.getIdentifier(),
                CrtTemplate.encodeLength(IDh.length),
                IDh,
                CrtTemplate.encodeLength(CBh.length),
                CBh,
                CrtTemplate.encodeLength(EphIcc.length),
                EphIcc,
                CrtTemplate.encodeLength(IDsICC.length),
                IDsICC,
                CrtTemplate.encodeLength(Nonce.length),
                Nonce,
                CrtTemplate.encodeLength(CBicc.length),
                CBicc
        );
        return FixedInfo;
    }
}
