/*
 * Wraps Java crypto engines behind one CryptoSettings object that supplies every algorithm name
 * and the key length. generateKeyPair and deriveSharedSecret produce a raw shared secret,
 * deriveKey hashes a byte string with a counter into a symmetric key, encrypt and decrypt apply
 * that key with a fixed IV, and computeAuthenticationCryptogram MACs a TLV built from a protocol
 * OID and a public key. Most failures are logged and returned as an empty array or a one-byte key
 * with an empty algorithm name rather than thrown. generateKeyPair rethrows provider and parameter
 * errors as NoSuchAlgorithmException.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.ProtocolInfo;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.PublicKeyCodec;
import com.dramevik.mdw.data.iso.PublicKeyTemplate;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.icc.iso7816.type.EccPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the settings, and every method builds fresh engine objects, so calls on
 * one instance are independent of each other.
 */
public class CryptoOperations {

    private static final Logger log = LoggerFactory.getLogger(CryptoOperations.class);

    private CryptoSettings settings;

    public CryptoOperations(CryptoSettings cryptoSettings) {
        this.settings = cryptoSettings;
    }

    /**
     * Returns an empty array, not an exception, when data is null or empty or when the key is
     * rejected by Mac.init, so a failed MAC looks like a zero-length result to callers.
     */
    private byte[] computeMac(SecretKey k, byte[] data) throws NoSuchAlgorithmException {

        if (data == null || data.length == 0) {
            log.error("Input Data Null");
            return new byte[0];
        }

        // A name containing ISO9797 gets the padding suffix appended; for example, ISO9797ALG3MAC
        // becomes ISO9797ALG3MACWITHISO7816-4PADDING, while a name such as AESCMAC is used
        // unchanged.
        Mac macer = Mac.getInstance(this.settings.getMacAlgorithm() + (this.settings.getMacAlgorithm().contains("ISO9797") ? "WITHISO7816-4PADDING" : ""));

        try {
            macer.init(k);

        } catch (InvalidKeyException e) {
            log.error("Macer initialization failed. Key: " + k.getAlgorithm() + ", " + k.getFormat() + " - Exception: " +  e.getMessage());
            return new byte[0];
        }

        macer.update(data);
        return  macer.doFinal();
    }

    public final CryptoSettings getSettings() {
        return this.settings;
    }

    /**
     * Uses the key agreement name (for example ECDH or DH) as the key pair algorithm, so the pair
     * matches what deriveSharedSecret later expects; the spec chooses the curve or group, and the
     * BC provider is required.
     */
    public final KeyPair generateKeyPair(AlgorithmParameterSpec keySpec) throws NoSuchAlgorithmException {
        try {
            KeyPairGenerator kpGen = KeyPairGenerator.getInstance(this.settings.getKeyAgreementAlgorithm(), "BC");
            kpGen.initialize(keySpec, new SecureRandom());
            return kpGen.generateKeyPair();
        } catch (NoSuchProviderException | InvalidAlgorithmParameterException e) {
            throw new NoSuchAlgorithmException("An error occurred while generating key pair with " + this.settings.getKeyAgreementAlgorithm() + " algorithm", e);
        }
    }

    /**
     * Hashes input followed by a four-byte big-endian counter, then keeps the first keyLength/8
     * bytes of the hash. A failure is visible only as a one-byte key with an empty algorithm name.
     */
    public final SecretKey deriveKey(byte[] input, int padding) throws NoSuchAlgorithmException {
        byte[] counter = new byte[4];
        MessageDigest digest = null;
        byte[] hash;
        byte[] t = null;
        int size = 0;

        if (input == null || input.length == 0) {
            log.error("Input Data Null");
            return new SecretKeySpec(new byte[] { 0 }, "");
        }

        try {
            digest =  MessageDigest.getInstance(this.settings.getDigestAlgorithm(), "BC");
        } catch (NoSuchProviderException exception) {
            log.error("Unsupported Digest: " + this.settings.getDigestAlgorithm() + " - Exception: " + exception.getMessage());
            return new SecretKeySpec(new byte[] { 0 }, "");
        }

        // hash of the input followed by a 32-bit big-endian counter
        digest.update(input);
        counter[0] = 0;
        counter[1] = 0;
        counter[2] = 0;
        // Only the low eight bits of padding reach the counter: padding 1 gives 00 00 00 01,
        // padding 2 gives 00 00 00 02, and 257 wraps to 00 00 00 01.
        counter[3] = (byte)(padding - 1 + 1);
        digest.update(counter);
        hash = digest.digest();

        // DES accepts only 128-bit keys, and AES accepts 128, 192 or 256. Any cipher name
        // containing neither is rejected. The digest must yield at least keyLength/8 bytes:
        // SHA-1's 20 bytes cover a 16-byte key but not 24 or 32.
        if (this.settings.getCipherAlgorithm().contains("DES")) {
            if (this.settings.getKeyLength() != 128) {
                log.error("Unsupported Key Length " + this.settings.getKeyLength() + " for KDF function");
                return new SecretKeySpec(new byte[] { 0 }, "");
            }
        } else if (this.settings.getCipherAlgorithm().contains("AES")) {
            if (this.settings.getKeyLength() != 128 && this.settings.getKeyLength() != 192 && this.settings.getKeyLength() != 256) {
                log.error("Unsupported Key Length " + this.settings.getKeyLength() + " for KDF function");
                return new SecretKeySpec(new byte[] { 0 }, "");
            }
        } else {
            log.error("Unsupported Cipher " + this.settings.getCipherAlgorithm() + " for KDF function");
            return new SecretKeySpec(new byte[] { 0 }, "");
        }

        // key length is given in bits
        size = this.settings.getKeyLength() >> 3;
        // For example, a key length of 192 gives 24 bytes, taken from the start of the hash.
        t = new byte[size];
        ByteUtils.copyInto(hash, 0, t, 0, size);

        return new SecretKeySpec(t, EncodingUtils.beforeSlash(this.settings.getCipherAlgorithm()));
    }

    /**
     * Runs a single-phase agreement with the local private key and the peer public key and returns
     * the raw secret unhashed. Keys of mismatched type or domain parameters fail in init or
     * doPhase and yield an empty array.
     */
    public final byte[] deriveSharedSecret(PrivateKey privateKey, PublicKey publicKey) throws NoSuchAlgorithmException {

        KeyAgreement keyAgreement = null;

        try {
            keyAgreement = KeyAgreement.getInstance(this.settings.getKeyAgreementAlgorithm(), "BC");
        } catch (NoSuchProviderException exception) {
            log.error("Unsupported Algorithm for Key Agreement: " + this.settings.getCipherAlgorithm() + " - Exception: " + exception.getMessage());
            return new byte[0];
        }

        try {
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(publicKey, true);

        } catch (InvalidKeyException exception) {
            log.error("Wrong data for Key Agreement - Exception: " + exception.getMessage());
            return new byte[0];
        }

        return keyAgreement.generateSecret();
    }

    /**
     * Builds a template from the OID TLV and the public key TLV, wraps them in the public key
     * template tag, and MACs the result with k. For a key agreement name other than ECDH or DH,
     * mapData stays null and computeMac returns an empty array.
     */
    public final byte[] computeAuthenticationCryptogram(SecretKey k, PublicKey publicKey, ProtocolInfo pvInfo) throws NoSuchAlgorithmException {

        byte[] result = null;
        byte[] mapData = null;
        int[] oidVal;
        byte[] oidRaw;
        byte[] oidRawTlv;
        byte[] encodedPublicKey;
        byte[] encodedPublicKeyTlv;

        if (k == null || publicKey == null || pvInfo == null) {
            log.error("Input Data Null");
            return new byte[0];
        }

        if ((publicKey != null) && (pvInfo != null) && (pvInfo.getProtocol().value != null)) {
            oidVal = pvInfo.getProtocol().value;
            encodedPublicKey = PublicKeyCodec.encodePublicKey(publicKey);

            // the first component of the OID value is skipped
            oidRaw = new byte[oidVal.length - 1];
            for(int i = 0; i < oidVal.length - 1; i++) {
                oidRaw[i] = (byte) oidVal[i+1];
            }

            oidRawTlv = CrtTemplate.encodeTlvValue((byte) Oid.TAG.getTagNumber(), oidRaw);
            if (this.settings.getKeyAgreementAlgorithm().equals("ECDH")) {
                // For ECDH, the point bytes from PublicKeyCodec go under the EccPublicKey tag
                // number.
                encodedPublicKeyTlv = CrtTemplate.encodeTlvValue((byte) EccPublicKey.tag.getTagNumber(), encodedPublicKey);
                mapData = CrtTemplate.encodeTlvValue(PublicKeyTemplate.PUBLIC_KEY_TEMPLATE_TAG.getTag(), ByteUtils.concat(oidRawTlv, encodedPublicKeyTlv));

            } else if (this.settings.getKeyAgreementAlgorithm().equals("DH")) {
                // DH public key is tagged 0x84
                encodedPublicKeyTlv = CrtTemplate.encodeTlvValue((byte) -124, encodedPublicKey);
                mapData = CrtTemplate.encodeTlvValue(PublicKeyTemplate.PUBLIC_KEY_TEMPLATE_TAG.getTag(), ByteUtils.concat(oidRawTlv, encodedPublicKeyTlv));
            }

        } else {
            log.error("Input Data Null");
            mapData = new byte[0];
        }

        result = this.computeMac(k, mapData);

        // AES based MACs are truncated to 8 bytes
        if (this.settings.getMacAlgorithm().contains("AES")) {
            result = ByteUtils.copyRange(result, 0, 8);
        }

        return result;

    }

    /**
     * Takes the transformation from the settings and requires the BC provider. Empty or null
     * cleartext, an unavailable cipher, a rejected key or IV, or a block-size or padding error
     * each return an empty array.
     */
    public final byte[] encrypt(SecretKey k, byte[] cleartext) throws NoSuchAlgorithmException {
        Cipher cipher = null;

        if (cleartext == null || cleartext.length == 0) {
            log.error("Input Data Null");
            return new byte[0];
        }

        try {
            cipher = Cipher.getInstance(this.settings.getCipherAlgorithm(), "BC");
        } catch (NoSuchPaddingException | NoSuchProviderException exception) {
            log.error("Unsupported Cipher: " + this.settings.getCipherAlgorithm() + " - Exception: " + exception.toString());
            return new byte[0];
        }

        try {
            // The IV is the cipher's block size in zero bytes (16 for AES, 8 for DES), which
            // decrypt rebuilds identically, so the pair round-trips without sending an IV. ECB
            // transformations reject any IV and end in the logged failure below.
            cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException exception) {
            log.error("Cipher initialization failed. Block Size: " + Integer.toString(cipher.getBlockSize()) + " - Exception: " + exception.toString());
            return new byte[0];
        }

        try {
            return cipher.doFinal(cleartext);
        } catch (IllegalBlockSizeException | BadPaddingException exception) {
            log.error("Wrong data for cipher - Exception: " + exception.toString());
            return new byte[0];
        }

    }

    /**
     * Mirrors encrypt with the same transformation and IV. Data whose length or padding does not
     * fit the cipher is logged and returns an empty array.
     */
    public final byte[] decrypt(SecretKey k, byte[] data) throws NoSuchAlgorithmException {
        Cipher cipher = null;

        if (data == null || data.length == 0) {
            log.error("Input Data Null");
            return new byte[0];
        }

        try {
            cipher = Cipher.getInstance(this.settings.getCipherAlgorithm(), "BC");
        } catch (NoSuchPaddingException | NoSuchProviderException exception) {
            log.error("Unsupported Cipher: " + this.settings.getCipherAlgorithm() + " - Exception: " + exception.getMessage());
            return new byte[0];
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException exception) {
            log.error("Cipher initialization failed. Block Size: " + Integer.toString(cipher.getBlockSize()) + " - Exception: " + exception.getMessage());
            return new byte[0];
        }

        try {
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException exception) {
            log.error("Wrong data for cipher - Exception: " + exception.getMessage());
            return new byte[0];
        }
    }
}
