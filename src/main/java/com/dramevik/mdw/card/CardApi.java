package com.dramevik.mdw.card;

import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.data.DataObject;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.KeyRecordPair;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Map;

/**
 * Generic Smartcard API.
 */
public interface CardApi {

    /**
     * Perform a generic operation on smartcard.
     *
     * @param op
     *            the required operation: CIPHER, DECIPHER, FILE_CREATE,
     *            FILE_DELETE, FILE_READ, FILE_UPDATE, KEY_CREATE, KEY_DELETE,
     *            KEY_PAIR_GENERATE, SIGN
     * @param data
     *            the label of credential
     * @param newData
     *            the credential type
     * @return the result as a credential
     * @throws DataException
     *             any invalid data
     */
    Credential performOperation(CardOperation op, String data, Credential.CredentialType newData) throws DataException;

    /**
     * Create key and certificate.
     *
     * @param label
     *            the key alias
     * @param cert
     *            the certificate's description
     * @return the key pair with private key metadata including alias and key
     *         usage
     * @throws GenericServiceException
     *             if something goes wrong
     */
    KeyRecordPair createSecurityObject(String label, KeyAlgorithm cert) throws GenericServiceException;

    /**
     * Create a new credential from a PKCS12 file or external key components.
     *
     * @param alias
     *            the label
     * @param keyComponents
     *            the private key metadata
     * @param cert
     *            the certificate
     * @return the keyPairInfo with private key metadata including alias and key
     *         usage
     * @throws GenericServiceException
     *             if something goes wrong
     */
    KeyRecordInfo createCredential(String alias, KeyComponents keyComponents, Certificate cert) throws GenericServiceException;

    /**
     * Load a certificate different from what we got from the discovery content.
     *
     * @param certAlias
     *            the cert alias
     * @return the certificate or null if not found
     * @throws GenericServiceException
     *             if something goes wrong
     */
    X509Certificate loadCertificate(String certAlias) throws GenericServiceException;

    /**
     * Write a certificate on the card, under an alias.
     *
     * @param alias
     *            the certificate alias
     * @param certificate
     *            the certificate entry
     * @return true if operation is successful
     * @throws GenericServiceException
     *             if something goes wrong
     */
    boolean writeCertificate(String alias, CertificateEntry certificate) throws GenericServiceException;

    /**
     * Load the content of the smartcard to find all certificates, keys and
     * authenticators.
     *
     * @param discoverAdminAuthenticators
     *            wants to retrieve administrator keys/certificates/passwords
     * @throws GenericServiceException
     *             if something goes wrong
     */
    void discoverContent(boolean discoverAdminAuthenticators) throws GenericServiceException;

    /**
     * Verify credential by sending possession value to smartcard.
     *
     * @param credential
     *            the credential value
     * @return true if value is correct, false if incorrect or status
     *         indications are not 0x9000
     * @throws GenericSWException
     *             if something goes wrong
     * @throws CredentialValueException
     *             if something goes wrong
     * @throws GenericServiceException
     *             if something goes wrong
     */
    boolean verifyCredential(Credential credential) throws GenericSWException,
            CredentialValueException, GenericServiceException;

    /**
     * Verify PIN by sending PIN to smartcard.
     *
     * @param credential
     *            the password
     * @return true if password is correct
     * @param oldCredential
     *            the additional credential data
     * @throws TransmitException
     *             if something goes wrong
     * @throws GenericSWException
     *             if something goes wrong
     * @throws CredentialValueException
     *             if something goes wrong
     * @throws DataException
     *             if something goes wrong
     */
    boolean verifyCredentialSignature(Credential credential, byte[] oldCredential)
            throws DataException, CredentialValueException, GenericSWException,
            TransmitException;

    /**
     * Authenticate the card.
     *
     * @param keyLabel
     *            the key label
     * @param authenticatorEntry
     *            the authenticatorEntry
     * @return true if authentication is successful
     * @throws GenericServiceException
     *             if something goes wrong
     */
    boolean authenticate(String keyLabel, CertificateEntry authenticatorEntry)
            throws GenericServiceException;

    /**
     * Open a secure messaging session with MRZ.
     *
     * @param mrz
     *            the MRZ as a java Key object
     * @return true if operation is successful
     * @throws GenericServiceException
     *             if something goes wrong
     * @throws NoSuchAlgorithmException
     *             if secure messaging initialization fails
     * @throws CredentialValueException
     *             if secure messaging initialization fails
     */
    boolean openSession(Key mrz) throws CredentialValueException, GenericServiceException, NoSuchAlgorithmException;

    /**
     * Select a content by its id.
     *
     * @param efId
     *            the content id
     * @return the file as bytes
     * @throws DataException
     *             if something goes wrong
     * @throws TransmitException
     *             if something goes wrong
     * @throws GenericSWException
     *             if something goes wrong
     */
    byte[] readRecord(int efId) throws DataException, GenericSWException, TransmitException;

    /**
     * Select a content by its tag.
     *
     * @param fileTag
     *            the file tag enum
     * @return the file as bytes
     * @throws TransmitException
     *             if something goes wrong
     * @throws GenericSWException
     *             if something goes wrong
     */
    byte[] readTaggedValue(Tag fileTag) throws GenericSWException, TransmitException;

    /**
     * Select a content by its aid.
     *
     * @param fileAid
     *            the content aid
     * @return the file as bytes
     * @throws TransmitException
     *             if something goes wrong
     * @throws GenericSWException
     *             if something goes wrong
     */
    byte[] selectAid(Aid fileAid) throws GenericSWException, TransmitException;

    /**
     * Generate a shared secret using the given public key and security
     * environment.
     *
     * @param privateKey
     *            the private key
     * @param key
     *            the public key
     * @return the derived shared secret as byte[]
     * @throws GenericServiceException
     *             if something goes wrong
     */
    byte[] deriveSharedSecret(KeyRecordInfo privateKey, ECPublicKey key) throws GenericServiceException;

    /**
     * Encrypt external data with given key.
     *
     * @param keyPair
     *            external key pair
     * @param toCipher
     *            the data to cipher
     * @param paddingType
     *            the padding scheme
     * @return the enciphered data
     * @throws GenericServiceException
     *             if something goes wrong
     */
    byte[] encryptData(KeyRecordInfo keyPair, byte[] toCipher, SignatureScheme.PaddingScheme paddingType) throws GenericServiceException;

    /**
     * Encrypt external data with given key.
     *
     * @param keyInfo
     *            the keyInfo
     * @param data
     *            the data to cipher
     * @param keyType
     *            the key type
     * @param hash
     *            the hash mode
     * @param paddingType
     *            the padding scheme
     * @param needParse
     *            is parse needed?
     * @return cipher response
     * @throws GenericServiceException
     *             if something goes wrong
     */
    byte[] encryptDataWithOptions(KeyRecordInfo keyInfo, byte[] data, SignatureScheme.KeyType keyType, SignatureScheme.HashAlgorithm hash,
            SignatureScheme.PaddingScheme paddingType, boolean needParse) throws GenericServiceException;
        
    /**
     * Check whether the smartcard still needs to be initialized.
     *
     * @return true if smartcard is not initialized
     */
    boolean isUninitialized();

    /**
     * Store a new credential.
     *
     * @param credential
     *            the data to store
     * @return true if successful
     * @throws DataException
     *             if something goes wrong
     * @throws GenericSWException
     *             if something goes wrong
     * @throws TransmitException
     *             if something goes wrong
     */
    boolean storeCredential(Credential credential) throws DataException,
            GenericSWException, TransmitException;

    /**
     * Remove a key from smartcard.
     *
     * @param keyLabel
     *            the key label
     * @return true if reset status
     * @throws GenericServiceException
     *             if something goes wrong
     */
    boolean removeKey(String keyLabel) throws GenericServiceException;

    /**
     * Read binary content of file given its FID.
     *
     * @param fid
     *            the file identifier
     * @return the file binary data
     * @throws DataException
     *             if something goes wrong
     * @throws FCPException
     *             if something goes wrong
     * @throws GenericSWException
     *             if something goes wrong
     * @throws TransmitException
     *             if something goes wrong
     */
    byte[] readFile(byte[] fid) throws DataException, FCPException,
            GenericSWException, TransmitException;

    /**
     * Get the current APDU channel.
     *
     * @return the APDU channel
     */
    SecureCardStack getChannel();

    /**
     * Create and select a new file given a data object name.
     *
     * @param name
     *            data object name
     * @return true if reset status
     * @throws GenericServiceException
     *             if something goes wrong
     */
    boolean createFile(String name) throws GenericServiceException;

    /**
     * Retrieve the map of credentials.
     *
     * @return the map of credentials
     */
    Map<String, Credential> getCredentials();

    /**
     * Get the Smartcard serial number.
     *
     * @return the Smartcard serial number
     */
    String getSerialNumber();

    /**
     * Get the Smartcard type.
     *
     * @return the Smartcard type
     */
    String getCardType();

    /**
     * Retrieve the data objects.
     *
     * @return the data objects
     */
    Map<String, DataObject> getFiles();

    /**
     * Retrieve the keys.
     *
     * @return the keys
     */
    Map<String, KeyRecordInfo> getKeys();

    /**
     * Retrieve the authenticators.
     *
     * @return the authenticators
     */
    Map<String, CertificateEntry> getAuthenticators();

    /**
     * Is the card an application card or not?
     *
     * @return true if we have an application card
     */
    boolean hasApplication();

    /**
     * Is secure messaging active ?
     *
     * @return true if secure messaging is active
     */
    boolean isSecureMessagingActive();

    /**
     * Can the card authenticate its holder (PACE, PIN) ?
     *
     * @return true if the card supports authentication
     */
    boolean isAuthenticationSupported();
}
