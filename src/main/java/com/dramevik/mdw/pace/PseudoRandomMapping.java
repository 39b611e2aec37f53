package com.dramevik.mdw.pace;

import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends KeyAgreement2 and implements the Pseudo Random Function (PRF) used by the mapping.
 * Depending on the length of the input parameter, different constants are used.
 */
public abstract class PseudoRandomMapping extends KeyAgreement2 {

    /**
     * The logger
     */
    private static final Logger log = LoggerFactory.getLogger(PseudoRandomMapping.class);

    /**
     * Constructor
     *
     * @param cryptoOps The cryptographic parameters for the mapping
     */
    protected PseudoRandomMapping(CryptoOperations cryptoOps) {
        super(cryptoOps);
    }

    /**
     * Calculates the Pseudo Random Function. The constants used depend on the length of the input bytes.
     *
     * @param input The initial input (in this case Nonce)
     * @param p     The prime that represents the EC Field
     * @return The calculated pseudo random value
     * @throws SecureMessagingException An exception occurred while computing the pseudo random function
     * @throws NoSuchAlgorithmException An exception occurred while computing the pseudo random function
     */
    protected final BigInteger derivePseudoRandom(byte[] input, BigInteger p) throws SecureMessagingException, NoSuchAlgorithmException {
        // Output bits are produced by repeated block encryption. The field nonce is the first key,
        // and the input is the first plaintext.
        log.debug("Using Pseudo Random Function with " + config.getCipherAlgorithm());
        // The nonce field starts as an empty array, not null. An empty key still fails later, when
        // the SecretKeySpec is built.
        if (input == null || nonce == null) {
            throw new NullPointerException("Null nonce");
        }
        byte[] plainA;

        byte[] c0;
        byte[] c;
        String hex_c;

        // n is the key length in bits, taken from the stored nonce. n_in is the input length in
        // bits, which selects the constant set.
        int n = nonce.length << 3;
        int n_in = input.length << 3;

        // 16-byte inputs use the 128-bit constants. Any length other than 16, 24 or 32 bytes is
        // rejected.
        if (n_in == 128) {
            plainA = ByteUtils.hexToBytes("A668892A7C41E3CA739F40B057D85904");

            c0 = plainA;//128 bits
            hex_c = "A4E136AC725F738B01C1F60217C188AD";
        } else if (n_in == 192 || n_in == 256) {
            // 192 or 256 bit input uses the 256 bit constants
            plainA = ByteUtils.hexToBytes("D463D65234124EF7897054986DCA0A174E28DF758CBAA03F240616414D5A1676");

            c0 = plainA;
            hex_c = "54BD7255F0AAF831BEC3423FCF39D69B6CBF066677D0FAAE5AADD99DF8E53517";
        } else throw new IllegalArgumentException("Unknown length: " + n_in + ", was expecting 128, 192, or 256");

        c = ByteUtils.hexToBytes(hex_c);
        // Encrypts the input under the stored nonce. The result seeds the key chain below.
        byte[] decNonce = params.encrypt(new SecretKeySpec(nonce, EncodingUtils.beforeSlash(config.getCipherAlgorithm())), input); // Nonce (a.k.a. t) is the key

        // An empty result cannot supply the first n/8 key bytes.
        if (decNonce.length == 0) {
            throw new SecureMessagingException("Encryption of nonce s with nonce t failed");
        }

        ByteArrayOutputStream bitStream = new ByteArrayOutputStream();
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(config.getCipherAlgorithm(), "BC");
        } catch (NoSuchPaddingException | NoSuchProviderException ex) {
            throw new NoSuchAlgorithmException("An exception occurred while instantiating \"" + config.getCipherAlgorithm() + "\" cipher", ex);
        }

        // Each round produces one block of output, and the loop stops once the output has
        // p.bitLength() + 64 bits. For example, a 256-bit p with 128-bit input gives rounds i = 0,
        // 1, 2, which is 384 bits. The extra 64 bits reduce the bias of the final mod p.
        for (int i = 0; ; i++) {
            try {
                if (i * n_in < p.bitLength() + 64) {
                    // Each round takes the first n/8 bytes of the previous ciphertext as its key,
                    // so that ciphertext must be at least n/8 bytes long. The IV is all zeros, so
                    // the output depends only on the key and the constants.
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(decNonce, 0, n >> 3, EncodingUtils.beforeSlash(config.getCipherAlgorithm())), new IvParameterSpec(new byte[cipher.getBlockSize()]));

                    // The next key is the encryption of c0; the encryption of c is appended to the output
                    decNonce = cipher.doFinal(c0);
                    // The encryption of c0 must happen before that of c, so the next key is taken
                    // from the c0 ciphertext and not from the output block.
                    bitStream.write(cipher.doFinal(c));
                } else {
                    break;
                }
            } catch (BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException |
                     IllegalBlockSizeException | IOException ex) {
                throw new SecureMessagingException("An exception occurred while ciphering", ex);
            }
        }
        try {
            bitStream.close();
        } catch (IOException ex) {
            log.error("An exception occurred while closing bitstream", ex);
        }

        // The bytes are read as an unsigned big-endian number, so the result always lies in
        // 0..p-1.
        return new BigInteger(1, bitStream.toByteArray()).mod(p);
    }

    /**
     * @return Calculated t
     */
    @Override
    public final byte[] generateNonce() {
        log.debug("Calculate Nonce t");
        // The bit length is divided down to bytes. Any remainder bits below a full byte are
        // dropped.
        byte[] buffer = new byte[(config.getNonceBitLength()) >> 3];
        new SecureRandom().nextBytes(buffer);
        // This stored value becomes the key in derivePseudoRandom.
        nonce = buffer;//we store it and use again
        return nonce;
    }
}
