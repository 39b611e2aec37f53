package com.dramevik.mdw.smartcardio.stack;

import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Implemented by every class that want to support secure messaging
 * 
 */
public interface ISecureMessaging {

	/**
	 * Decrypt the given {@link ResponseAPDU}
	 * 
	 * @param commandApdu
	 *            the response APDU to decrypt
	 * @return Decrypted {@link ResponseAPDU}
	 * @throws SecureMessagingException
	 *             in case of internal error
	 */
	ResponseAPDU decrypt(final ResponseAPDU commandApdu)
			throws SecureMessagingException;

	/**
	 * Encrypt the given {@link CommandAPDU}
	 * 
	 * @param commandApdu
	 *            the command APDU to encrypt
	 * @return Encrypted {@link CommandAPDU}
	 */
	CommandAPDU encrypt(final CommandAPDU commandApdu);

	/**
	 * Initialize the secure messaging mechanism with a key.
	 * 
	 * @param keySession
	 *            the key object for the Secure Messaging
	 * @return <code>true</code> if secure messaging is available,
	 *         <code>false</code> otherwise
	 * @throws NoSuchAlgorithmException
	 *             key session algorithm does not exists
	 * @throws SecureMessagingException
	 *             internal error
	 */
	boolean init(final Key keySession) throws SecureMessagingException,
			NoSuchAlgorithmException;

	/**
	 * Reports whether init has succeeded for this instance. NoOpSecureMessaging always returns
	 * false here, even though its init returns true, so callers should not read false as meaning
	 * init was never called or failed.
	 */
	boolean isInitialized();

}
