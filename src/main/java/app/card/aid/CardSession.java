package app.card.aid;

import app.credential.CredentialInfo;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardOperationException;
import app.card.exception.CredentialValueException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.card.transport.ApduTransceiver;

import com.dramevik.mw.icc.asn1.type.BerTag;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * This class provides a high-level interface to perform operations against a smart card.
 */

public interface CardSession {

	/**
	 * Switch security mode
	 * @param enableSecure True to enable secure mode, false to disable
	 * @throws CardException2 nested card operation error
	 */
	public void setSecureMode(boolean enableSecure) throws CardException2;

	/**
	 * To get the information whether the secure channel is enable or not
	 * @return true if = secure mode is enable, false otherwise
	 */
	public boolean isSecureChannel();

	/**
	 * To verify a user credential with its activationData
	 *
	 * @param credential     credential to compare
	 * @param activationData The authentication data to send to the card in a VERIFY command
	 * @return true or false
	 * @throws CardOperationException The card operation failed
	 */
	boolean authenticate(CredentialInfo credential, byte[] activationData)
			throws CardOperationException, CredentialValueException, StatusWordException, CardCauseException;

	/**
	 * To verify an authentication key stored on card's side
	 *
	 * @param keyToBeChecked : Key to be provided to card in order to pass authentication
	 * @return validation result: true/false
	 * @throws CardException2 : The card operation failed
	 */
	public boolean authenticateWithKey(Key keyToBeChecked) throws CredentialValueException, CardException2, NoSuchAlgorithmException;

	/**
	 * To deauthenticate a credential
	 *
	 * @param credential credential to deauthenticate
	 * @return true or false
	 * @throws CardOperationException nested authentication error
	 */
	public boolean deAuthenticate(CredentialInfo credential) throws CardOperationException, StatusWordException, CardCauseException;

	/**
	 * Simple cryptographic operation to make the card sign data with a private key
	 *
	 * @param keyRecord        Signing key of Card
	 * @param data             data to sign
	 * @param algorithm        signature algorithm to use
	 * @param hashAlgorithm    hash algorithm to use with the signature
	 * @param paddingScheme    padding type to use with RSA signature
	 * @param selectAuthKey    flag that states if a Manage S.E. is required
	 * @return byte-array containing signature
	 * @throws CardException2 The operation failed
	 */

	byte[] sign(KeyRecord keyRecord, byte[] data, KeyAlgorithm algorithm, HashAlgorithm hashAlgorithm,
				PaddingScheme paddingScheme, boolean selectAuthKey) throws CardException2;

	/**
	 * Select an application by its AID
	 *
	 * @param aid          the Aid to be selected
	 * @return byte-array containing the response data
	 * 
	 */
	byte[] selectAid(Aid aid) throws StatusWordException, CardCauseException;

	/**
	 * Read the content of a tagged data object
	 *
	 * @param tag tag of the data object to read
	 * @return content of the data object
	 */
	byte[] readData(BerTag tag) throws StatusWordException, CardCauseException;
	/**
	 * Read EF by file ID. Transmit SELECT EF File ID then issue a READ BINARY.
	 *
	 * @param efIdOrDataRef : 2-byte ID that should match file in the currently selected directory (DF).
	 * @return file content in a byte array
	 * @throws CardOperationException The card operation failed
	 */
	byte[] readFile(final byte[] efIdOrDataRef) throws CardOperationException, SimpleCardException, StatusWordException, CardCauseException;

	/**
	 * Get the remaining authentication attempts of a credential
	 *
	 * @param credential credential to query
	 * @return number of allowed pin attempts or -1 if unknown
	 * 
	 */
	public int getPinAttempts(CredentialInfo credential) throws StatusWordException, CardCauseException;

	/**
	 * @return a new map of credentials
	 */
	public Map<String, CredentialInfo> getCredentials();

	/**
	 *  Generic reset function
	 * 
	 */
	public void reset() throws StatusWordException, CardCauseException;

	/**
	 * @return a new map of the available Key Pairs
	 */
	public Map<String, KeyRecord> getKeyPairs();

	/**
	 * @return the transport used to communicate with the card
	 */
	public ApduTransceiver getTransport();

}
