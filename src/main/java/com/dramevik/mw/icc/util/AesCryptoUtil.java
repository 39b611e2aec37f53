/*
 * Wraps a JCE AES cipher for four variants: CBC or ECB, each either without padding or with
 * ISO9797 method 2 padding. Every encrypt or decrypt call first re-initialises the cipher it
 * inherits through one of the two init methods, with the stored key and, for CBC, an IV. The
 * padding is added and removed by hand, which is why all four variants use a NoPadding
 * transformation. Checked cipher failures during doFinal are rethrown as Error.
 */
package com.dramevik.mw.icc.util;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES common implementation
 */

public class AesCryptoUtil extends CryptoUtil {

    /**
     * Algorithm
     */
    public CipherAesAlgo algo;
    /**
     * Algorithm mapping
     */
    public static final Map<CipherAesAlgo, String> algoMap = new HashMap<>();

    static {
        // Both ISO9797 variants map to a NoPadding transformation because encrypt adds the 0x80
        // padding and decrypt strips it through removePadding.
        algoMap.put(CipherAesAlgo.CBC_NO_PAD, "AES/CBC/NoPadding");
        algoMap.put(CipherAesAlgo.ECB_NO_PAD, "AES/ECB/NoPadding");
        algoMap.put(CipherAesAlgo.CBC_ISO9797_M2, "AES/CBC/NoPadding");
        algoMap.put(CipherAesAlgo.ECB_ISO9797_M2, "AES/ECB/NoPadding");
    }

    /**
     * AES key built from the caller's bytes in every constructor and reused by each init call.
     */
    public SecretKeySpec key;

    /**
     * Supported AES cipher modes and paddings
     */
    public enum CipherAesAlgo {
        CBC_NO_PAD,
        ECB_NO_PAD,
        CBC_ISO9797_M2,
        ECB_ISO9797_M2
    }

    /**
     * Create an AesCrypto object
     *
     * @param algo     the used algorithm
     * @param rgbBytes the user defined key
     */
    public AesCryptoUtil(CipherAesAlgo algo, byte[] rgbBytes) {
        // The transformation string comes from algoMap, so the cipher mode matches the chosen
        // variant.
        super(algoMap.get(algo));
        this.algo = algo;
        this.key = new SecretKeySpec(rgbBytes, "AES");
        setKey(key);
    }

    /**
     * Short form that always selects ECB with no padding.
     */
    public AesCryptoUtil(byte[] rgbBytes) {
        super("AES/ECB/NoPadding");
        algo = CipherAesAlgo.ECB_NO_PAD;
        this.key = new SecretKeySpec(rgbBytes, "AES");
        setKey(key);
    }

    /**
     * cbcMode picks CBC or ECB, both without padding.
     */
    public AesCryptoUtil(byte[] rgbBytes, boolean cbcMode) {
        super(cbcMode ? "AES/CBC/NoPadding" : "AES/ECB/NoPadding");
        algo = cbcMode ? CipherAesAlgo.CBC_NO_PAD : CipherAesAlgo.ECB_NO_PAD;
        this.key = new SecretKeySpec(rgbBytes, "AES");
        setKey(key);
    }

    /**
     * Wraps raw bytes as an AES key without touching any instance state.
     */
    public static Key generateKeyObject(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }
    // ********************
    // * Internal methods *
    // ********************

    private void init(int mode) {
        // Runs before every operation; CBC variants get a fresh 16-byte array of zeros as IV, so
        // calls without an IV always start the chain from the same block, while ECB variants are
        // initialised with the key alone.
        try {
            switch (algo) {
                case CBC_ISO9797_M2: // CBC
                case CBC_NO_PAD: // CBC
                    IvParameterSpec bivec = new IvParameterSpec(new byte[16]);
                    cipher.init(mode, key, bivec);
                    break;
                case ECB_ISO9797_M2: // ECB
                case ECB_NO_PAD: // ECB
                default: // default will mimic this
                    cipher.init(mode, key);
                    break;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();

        }

    }

    private void init(int mode, byte[] iv) {
        // The IV must be exactly 16 bytes, the AES block size, even for ECB variants, which then
        // ignore it.
        if (iv.length != 16)
            throw new RuntimeException("Wrong initialValue length");
        try {
            switch (algo) {
                case CBC_ISO9797_M2: // CBC
                case CBC_NO_PAD: // CBC
                    IvParameterSpec bivec = new IvParameterSpec(iv);
                    cipher.init(mode, key, bivec);
                    break;
                case ECB_ISO9797_M2: // ECB
                case ECB_NO_PAD: // ECB
                default: // default will mimic this
                    cipher.init(mode, key);
                    break;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Strips ISO9797 method 2 padding by walking back over trailing 0x00 bytes to the 0x80 marker
	 * and keeping everything before it; for example 41 42 80 00 00 and 41 42 80 both give 41 42. A
	 * last byte that is neither 0x00 nor 0x80 returns the input unchanged, and trailing zeros not
	 * preceded by 0x80 throw.
	 */
	public static byte[] removePadding(byte[] msg) {
        // by default performs padding removal
        if (msg.length == 0 || ((msg[msg.length - 1] != (byte) 0x00) && (msg[msg.length - 1] != (byte) 0x80))) {
            // no padding
            return msg;
        }
        int i = msg.length - 1;
        if (msg[i] != (byte) 0x80) {
            while (msg[i] == (byte) 0x00) {
                --i; // skip all zeros
            }
        }
        if (msg[i] != (byte) 0x80) {
            throw new RuntimeException("Wrong padding"); // no padding marker
         }
        // strip until padding marker
        byte[] res = new byte[i];
        System.arraycopy(msg, 0, res, 0, i);
        return res;
    }
	
    // ********************
    // * Others *
    // ********************

    @Override
    public byte[] decrypt(byte[] iv, byte[] data) {
        // The supplied IV is used only by the CBC variants.
        this.init(Cipher.DECRYPT_MODE, iv);

        byte[] rst = null;
        try {
            // With NoPadding, doFinal needs the data length to be a multiple of 16.
            rst = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        // Only the ISO9797 variants strip padding; the no-pad variants return every decrypted
        // byte, including any zero bytes that encrypt added.
        switch (this.algo) {
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:
                rst = removePadding(rst);
                break;
        }
        return rst;
    }

    @Override
    public byte[] decrypt(byte[] data) {
        this.init(Cipher.DECRYPT_MODE);
        byte[] rst = null;
        try {
            rst = cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        switch (this.algo) {
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:
                rst = removePadding(rst);
                break;
        }
        return rst;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        this.init(Cipher.ENCRYPT_MODE);
        byte[] dataToEncrypt;
        int dataLength;
        switch (this.algo) {
            case CBC_NO_PAD:
            case ECB_NO_PAD:
                // No-pad variants round the length up to a multiple of 16 and copy the data to the
                // end, so zero bytes fill the front; for example 20 bytes become 32 with the data
                // starting at offset 12, and 32 bytes stay 32.
                dataLength = data.length + (data.length % 16 == 0 ? 0 : 16 - (data.length % 16));
                dataToEncrypt = new byte[dataLength];
                System.arraycopy(data, 0, dataToEncrypt, (dataLength - data.length), data.length);
                break;
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:
                // ISO9797 variants always add at least one byte, 0x80 followed by zeros up to the
                // next multiple of 16; for example 20 bytes become 32 with 0x80 at index 20, and
                // 16 bytes become 32 with 0x80 at index 16.
                dataLength = data.length + (16 - (data.length % 16));
                dataToEncrypt = new byte[dataLength];
                System.arraycopy(data, 0, dataToEncrypt, 0, data.length);
                dataToEncrypt[data.length] = (byte) 0x80;
                break;
            default:
                dataToEncrypt = data;
                break;
        }

        try {
            return cipher.doFinal(dataToEncrypt);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] iv, byte[] data) {
        // Pads exactly like the one-argument encrypt; only the source of the IV differs.
        this.init(Cipher.ENCRYPT_MODE, iv);
        byte[] dataToEncrypt = null;
        int dataLength;
        switch (this.algo) {
            case CBC_NO_PAD:
            case ECB_NO_PAD:
                dataLength = data.length + (data.length % 16 == 0 ? 0 : 16 - (data.length % 16));
                dataToEncrypt = new byte[dataLength];
                System.arraycopy(data, 0, dataToEncrypt, (dataLength - data.length), data.length);
                break;
            case CBC_ISO9797_M2:
            case ECB_ISO9797_M2:
                dataLength = data.length + (16 - (data.length % 16));
                dataToEncrypt = new byte[dataLength];
                System.arraycopy(data, 0, dataToEncrypt, 0, data.length);
                dataToEncrypt[data.length] = (byte) 0x80;
                break;
            default:
                dataToEncrypt = data;
                break;
        }

        try {
            dataToEncrypt = cipher.doFinal(dataToEncrypt);
        } catch (GeneralSecurityException e) {
            throw new Error(e);
        }
        return dataToEncrypt;
    }
}
