/*
 * Keeps a Key in memory only in encrypted form. seal wraps it in a SealedObject under a random
 * AES-256 key using AES-GCM, then leaves the cipher set up for decryption. unseal opens the
 * SealedObject with that same Cipher object. The AES key is kept in no field, so a sealed value
 * can be read back only through the cipher held by this instance. getInstance hands out one
 * shared, lazily created instance.
 */
package app.card.seal;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains a sealed password that is only there for the lifetime of the class.
 */
public class PasswordSealer
{
    /**
     * For logging.
     */
    public static final Logger logger = LoggerFactory.getLogger(PasswordSealer.class);

    /**
     * Represents this classes instance for a singleton.
     */
    public static PasswordSealer instance = null;

    /**
     * Hold the encrypted secret.
     */
    public SealedObject sealedPassword;
    /**
     * seal leaves this cipher set up in DECRYPT_MODE with the sealing key and IV, and unseal
     * depends on that state.
     */
    public Cipher cipher;

    public void seal(Key password) {
        SealedObject sealed;
        try {
            /* Create an ephemeral AES-256 key to store the password in memory. */
            byte[] sealingKey = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(sealingKey);
            SecretKeySpec secretKey = new SecretKeySpec(sealingKey, "AES");
            // Clearing the raw bytes right after building the spec is possible because
            // SecretKeySpec keeps its own copy of the key material.
            Arrays.fill(sealingKey, (byte) 0x00);

            /* Generate a random GCM IV. */
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
            // GCMParameterSpec likewise keeps its own copy of the IV, so clearing the local array
            // leaves the spec usable for both init calls.
            Arrays.fill(iv, (byte) 0x00);

            /* Encrypt and save the object. */
            this.cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);
            sealed = new SealedObject(password, this.cipher);
            // Switching the stored cipher to decryption with the same key and IV is what lets
            // unseal open the SealedObject later.
            this.cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);
        } catch (IllegalBlockSizeException | IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            logger.error("Failed to seal password", e);
            // On any setup or encryption failure the stored value becomes null, which unseal
            // treats as nothing sealed.
            sealed = null;
        }
        this.sealedPassword = sealed;
    }

    public static PasswordSealer getInstance() {
        if (PasswordSealer.instance == null) {
            PasswordSealer.instance = new PasswordSealer();
        }
        return PasswordSealer.instance;
    }

    /**
     * Returns a one-byte placeholder key whose algorithm is named "None" both when nothing is
     * sealed and when decryption fails. Callers therefore always get a Key, never null, and must
     * recognise the placeholder themselves.
     */
    public Key unseal() {
        if (this.sealedPassword == null) {
            return new SecretKeySpec(new byte[1], "None");
        }

        try {
            return (Key) this.sealedPassword.getObject(this.cipher);
        } catch (ClassNotFoundException | IOException | IllegalBlockSizeException | BadPaddingException e) {
            logger.error("Failed to retrieve password", e);
            return new SecretKeySpec(new byte[1], "None");
        }
    }
}
