/*
 * Shared base for the integrated mappings. generatePublicKey draws a random nonce and stores it in
 * the inherited nonce field. pseudoRandomFunction later uses that nonce as a cipher key to expand
 * its nonceT argument into a number modulo p. Subclasses call pseudoRandomFunction from
 * mapGenerator, so generatePublicKey must run first; until then nonce is the empty array set by
 * MappingBase, and building a SecretKeySpec from it throws IllegalArgumentException.
 */
package app.pace;

import app.smartcard.terminal.CardException2;
import app.card.file.CardUtils;
import app.crypto.util.EcUtils;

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

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the integrated mappings, which derive the new generator from nonces.
 */
public abstract class NonceMapping extends MappingBase {

    public static final Logger logger = LoggerFactory.getLogger(NonceMapping.class);

    public NonceMapping(PaceCrypto paceCrypt) {
        super(paceCrypt);
    }

    @Override
    public final byte[] generatePublicKey() {
        logger.debug("Calculate Nonce t");
        SecureRandom rnd = new SecureRandom();
        // The nonce length is the key length in bytes, so a 128-bit key gives 16 random bytes; a
        // length not divisible by 8 loses its remainder bits.
        byte[] bytT = new byte[params.getKeyLength() >> 3];
        rnd.nextBytes(bytT);
        nonce = bytT;
        return nonce;
    }

    /**
     * Encrypts the nonce s with the nonce t and derives a pseudo-random value modulo p
     * from the resulting key stream.
     *
     * @param nonceT the terminal's nonce
     * @param p      a prime value
     * @return a pseudo-random value modulo p
     */
    public BigInteger pseudoRandomFunction(byte[] nonceT, BigInteger p) throws CardException2, NoSuchAlgorithmException {
        logger.debug("Using Pseudo Random Function with " + params.getCipherTransformation());
        // Algorithm-dependent sequence of constants
        byte[] u;
        byte[] v;
        if (null == nonce || null == nonceT) throw new NullPointerException("Null nonce");
        // The constant pair is chosen from nonceT's length. 16 bytes (128 bits) select the first
        // pair, 24 or 32 bytes select the second, and any other length throws
        // IllegalArgumentException.
        int iKeyLenInBits = nonceT.length << 3;
        int ciphertextLen = nonce.length << 3;
        switch (iKeyLenInBits) {
            case 128:
                u = CardUtils.hexToBytes("A668892A7C41E3CA739F40B057D85904");
                v = CardUtils.hexToBytes("A4E136AC725F738B01C1F60217C188AD");
                break;
            case 192:
            case 256:
                u = CardUtils.hexToBytes("D463D65234124EF7897054986DCA0A174E28DF758CBAA03F240616414D5A1676");
                v = CardUtils.hexToBytes("54BD7255F0AAF831BEC3423FCF39D69B6CBF066677D0FAAE5AADD99DF8E53517");
                break;
            default:
                throw new IllegalArgumentException("Unknown length: " + iKeyLenInBits + ", was expecting 128, 192, or 256");
        }

        byte[] K_tilde;

        // Encrypt nonce t with nonce s as key
        byte[] k_pi = context.encrypt(
                new SecretKeySpec(nonce, EcUtils.firstSegment(params.getCipherTransformation())),
                nonceT);

        // The first k_pi is nonceT encrypted under the stored nonce by the PaceCrypto context, and
        // an empty result is treated as failure.
        if (k_pi.length == 0) {
            throw new CardException2("Encryption of nonce s with nonce t failed");
        }

        ByteArrayOutputStream bitstream = new ByteArrayOutputStream();
        try {
            Cipher cipher;

            try {
                // getInstance fails unless the Bouncy Castle provider is registered. Padding and
                // provider errors are reported as NoSuchAlgorithmException.
                cipher = Cipher.getInstance(params.getCipherTransformation(), BouncyCastleProvider.PROVIDER_NAME);
            } catch (NoSuchPaddingException | NoSuchProviderException ex) {
                throw new NoSuchAlgorithmException("An exception occurred while instantiating \"" + params.getCipherTransformation() + "\" cipher", ex);
            }

            byte[] z;
            int i = 0;
            // Rounds continue until the collected multiples of the key length reach p's bit length
            // plus 64. For a 128-bit nonceT and a 256-bit p, the values 0, 128 and 256 are below
            // 320, giving three rounds, and 384 ends the loop. The extra 64 bits keep the final
            // reduction mod p close to uniform.
            while (i * iKeyLenInBits < p.bitLength() + 64) {
                // Each round keys the cipher with the first nonce.length bytes of the current
                // k_pi, named by the transformation's algorithm part, and uses a zero IV one block
                // long.
                SecretKeySpec encKeySpec = new SecretKeySpec(k_pi, 0, ciphertextLen >> 3, params.getCipherTransformation().split("/")[0]);
                cipher.init(Cipher.ENCRYPT_MODE, encKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
                // Compute K_tilde = E_{K^(i-1)_π}(u)
                K_tilde = cipher.doFinal(u);

                // Set K_{\pi} = K^(i)_{\pi}
                k_pi = K_tilde;

                // Compute z = E_{K^(i-1)_\pi}(v)
                z = cipher.doFinal(v);

                // append z to bitstream
                bitstream.write(z);

                i++;
            }

            // The concatenated z outputs are read as one unsigned integer and reduced mod p, so
            // the result always lies in [0, p).
            return new BigInteger(1, bitstream.toByteArray()).mod(p);
        } catch (BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | IOException ex) {
            // Cipher, key, IV and stream errors are all wrapped in CardException2, so callers see
            // one exception type for ciphering problems.
            throw new CardException2("An exception occurred while ciphering", ex);
        } finally {
            try {
                bitstream.close();
            } catch (IOException ex) {
                logger.error("An exception occurred while closing bitstream", ex);
            }
        }
    }
}
