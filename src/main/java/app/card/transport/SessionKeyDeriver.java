package app.card.transport;

import app.smartcard.terminal.CardException2;
import app.card.exception.KeyDerivationException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Description of session key derivation behaviour.
 */
public interface SessionKeyDeriver {

    /**
     * Derives named session keys from the shared master (static) key.
     */
    Map<String, SecretKey> deriveSessionKeys(Key masterKey) throws KeyDerivationException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, CardException2;
    
}
