package app.pace;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

/**
 * Base class for KeyAgreement Mappings
 */
public abstract class KeyAgreementMapping extends MappingBase {

    public KeyPair keyPair;

    /**
     * Subclasses add the key-agreement state, keyPair, which is set by generatePublicKey.
     */
    public KeyAgreementMapping(PaceCrypto cipherProvider) {
        super(cipherProvider);
    }

    /**
     * Computes the shared secret from the public key of Bob and the private key of Alice.
     * @param bobPublic the encoded public key of the other party
     * @return the shared secret
     */
    public abstract byte[] computeSharedSecret(byte[] bobPublic) throws NoSuchAlgorithmException;
}
