package com.dramevik.mdw.smartcardio.stack;

import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.SecureMessagingException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Implemented by every class that want to support Secure Protocol
 *
 */
public interface ISecureProtocol
{

   /**
    * Open the secure protocol with the given key
    *
    * @param key
    *           the key used to open the protocol
    * @return the resulting secret keys, by name
    */
   Map<String, SecretKey> open(Key key) throws GenericServiceException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, NoSuchAlgorithmException,
            SecureMessagingException;

}
