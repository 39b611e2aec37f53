package com.dramevik.mdw.piv;

import com.dramevik.mdw.card.BaseCardCommands;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.Padding;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.chv.FingerprintChvInfo;
import com.dramevik.mdw.chv.PinChvInfo;
import com.dramevik.mdw.credential.PasswordCredential.SimplePasswordCredential;
import com.dramevik.mdw.credential.PasswordCredential.ValueFormat;
import com.dramevik.mdw.data.piv.AccessControlledFile;
import com.dramevik.mdw.data.nist.BiometricGroupContainer;
import com.dramevik.mdw.data.nist.DiscoveryObjectContainer;
import com.dramevik.mdw.data.nist.KeyHistoryObjectContainer;
import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.data.nist.template.CertificateTemplate;
import com.dramevik.mdw.exception.CredentialLockedException;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.CryptographicSWException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.PaddingException;
import com.dramevik.mdw.exception.RemainingTriesException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.exception.SecurityViolationException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.algorithm.CardDataParser;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.iso7816.type.DynamicAuthenticationTemplate;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Exponential;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Response;
import com.dramevik.mdw.pace.IsoPublicKey;
import com.dramevik.mdw.ecdsa.OpacitySecureMessaging;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.security.EccPublicKeyRecord;
import com.dramevik.mdw.security.EccPublicPoint;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.KeyRecordPair;
import com.dramevik.mdw.security.PublicKeyRecord;
import com.dramevik.mdw.security.RsaPublicKeyComponents;
import com.dramevik.mdw.security.RsaPublicKeyRecord;
import com.dramevik.mdw.security.keycontainer.ContainerCertificateKey;
import com.dramevik.mdw.security.keycontainer.EccKeyImport;
import com.dramevik.mdw.security.keycontainer.KeyContainer;
import com.dramevik.mdw.security.keycontainer.KeyContainerKey;
import com.dramevik.mdw.security.keycontainer.KeyType;
import com.dramevik.mdw.security.keycontainer.RsaKeyImport;
import com.dramevik.mdw.security.spec.AccessKeySpec;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.apdu.GeneralAuthenticateApdu;
import com.dramevik.mdw.smartcardio.apdu.GenerateKeyPairApdu;
import com.dramevik.mdw.smartcardio.apdu.PutDataApdu;
import com.dramevik.mdw.smartcardio.apdu.SetKeyReferenceApdu;
import com.dramevik.mdw.smartcardio.apdu.VerifyApdu;
import com.dramevik.mdw.smartcardio.security.KeySealer;
import com.dramevik.mdw.smartcardio.stack.ISecureMessaging;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smartcard implementation for the PIV Card Application applet
 */
public class ProtocolContext extends BaseCardCommands {

    private static final Logger logger = LoggerFactory.getLogger(ProtocolContext.class);

    private Map<String, PivContainer> containers;       // Enumerated Data Objects
    private Map<String, KeyContainer> keyContainers;    // List of keys used

    private KeyHistoryObjectContainer keyHistory;       // Key History Object
    private boolean pinAlwaysRequired;                  // Pin Always Required
    private boolean pairingRequired;                    // In order to initialize the session, a password has to be provided
    private boolean pinOncePerSession;                  // Pin Once Per Session
    private ApplicationPropertyTemplate applicationProperties;   // Properties of the applet


    /**
     * Default constructor
     * <p>
     * <pre>
     * logic:
     *   - Select Application
     *   - Read the Data Object list
     *   - Open the secure messaging
     *   - Read Discovery Object
     * </pre>
     *
     * @param channel the card stack used to communicate with the card
     */
    public ProtocolContext(SecureCardStack channel) throws NoSuchAlgorithmException {
        super(channel);

        logger.info("New PIV Smartcard");

        // TreeMap keeps containers sorted by name, so every loop over containers.values() runs in
        // a stable alphabetical order.
        containers = new TreeMap<>();            // Map of the data objects
        // The key container map is replaced wholesale by closeSession and iterated while entries
        // are removed and re-added, hence a concurrent map.
        keyContainers = new ConcurrentHashMap<>();
        keyHistory = new KeyHistoryObjectContainer();  // Create empty Key History Object by default
        pinAlwaysRequired = false;
        pairingRequired = false;
        pinOncePerSession = false;

        // Chaining is set before any command is sent, so the first SELECT and all later long
        // commands go through the filter.
        this.channel.setChaining(new com.dramevik.mdw.ias.ExtendedLengthCheck());

        //--- CHANNEL INIT : Warning if failed
        try {
            // A failed SELECT is only logged, which leaves applicationProperties null.
            // getApplicationProperties then returns null.
            applicationProperties = new ApplicationPropertyTemplate(selectAid(KnownAids.seventhAid));
        } catch (GenericServiceException e) {
            logger.error("PIVSmartcard Contructor: Failed to init the Application Property Template");
        }

        //--- DATA OBJECTS INIT : Warning if failed
        try {
            // If discovery fails, the container map stays empty. Later lookups by alias then fail
            // with "Wrong alias" or are skipped.
            containers.putAll(SystemDataReader.readContainerDiscovery(this));  // Read information about enumerated containers
        } catch (GenericServiceException e) {
            logger.error("PIVSmartcard Contructor: Failed to init the PIV Data Object map", e);
        }

        // open secure messaging to read the keys
        ISecureMessaging sm = OpacitySecureMessaging.create(this);
        try {
            // The secure messaging layer is installed on the channel only when init reports
            // success. On false or an exception, the channel stays without secure messaging and
            // construction continues.
            if (sm.init(new AccessKeySpec(new byte[1], "OPACITY", "RAW"))) {
                this.channel.setSecureMessaging(sm);
            }
        } catch (SecureMessagingException e) {
            logger.error("PIVSmartcard Contructor: Failed to init the secure messaging", e);
        }

        // Read the PIN usage policy from the Discovery Object
        if (containers.containsKey(PivDataObject.DISCOVERY_OBJECT.name) && !containers.get(PivDataObject.DISCOVERY_OBJECT.name).isEmpty()) {
            try {
                DiscoveryObjectContainer discoveryObject = SystemDataReader.readDiscoveryObject(this);
                // The chained assignment makes pairingRequired start equal to pinAlwaysRequired.
                // openSession clears pairingRequired after a successful pairing, while
                // pinAlwaysRequired keeps the policy value.
                pinAlwaysRequired = pairingRequired = discoveryObject.getPinUsagePolicy().isPairingCodeSupported();
                pinOncePerSession = discoveryObject.getPinUsagePolicy().isVirtualContactInterfaceSupported();
            } catch (GenericServiceException e) {
                logger.error("PIVSmartcard Contructor: Failed to get the PIV Discovery Object", e);
            }
        }
    }

    /**
     * Create a Pair of Key Objects (Private + Public)
     * <p>
     * <pre>
     * (1) Find the alias of the Key Container holding the key reference (Key ID)
     * (2) Create the Public Key Record from the key components (RSA/ECC algorithm)
     * (3) Mark the Key Container as filled, set its algorithm and register it under the new alias
     * </pre>
     *
     * @param alias       the key record alias (friendly name)
     * @param importedKey the key record of the target container
     * @param keyContent  the key components
     * @return a private and public key record information (use to create certificate if necessary)
     * @throws DataException if key container map alias does not exist or operation failed
     */
    private KeyRecordPair createKeyPairRecord(String alias, KeyRecordInfo importedKey, KeyComponents keyContent) throws DataException {
        // Called only after the card operation succeeded. It updates local state to match the
        // card.
        logger.debug("createKeyPairRecord('" + alias + "', " + keyContent.getKeyAlgorithm().name + "', " + keyContent.getKeyAlgorithm().privBitLength + " bits)");

        if (keys.containsKey(alias)) {
            throw new DataException("Alias already exists");
        }
        // Add key to keyContainer Map
        String alias1 = "";
        // Containers are matched on the key reference byte. The first match wins.
        for (Map.Entry<String, KeyContainer> entry : keyContainers.entrySet()) {
            if (entry.getValue().getKey().getKeyRef() == importedKey.getKeyRef()) {
                alias1 = entry.getKey();
                break;
            }
        }

        // An empty alias1 means no container holds this reference. A filled container is refused
        // so an existing key is never replaced locally.
        if (alias1.isEmpty()) {
            throw new DataException("Error in Key Container Map. Cannot find key container for key ID 0x" + HexUtils.byteToHex(importedKey.getKeyRef()));
        } else if (!keyContainers.get(alias1).isFlagDisabled()) {
            throw new DataException("Key Container " + keyContainers.get(alias1) + " is already filled.");
        }

        PublicKeyRecord pubKeyRecord;
        // Public Key
        if (keyContent.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
            pubKeyRecord = new RsaPublicKeyRecord("RSA Public Key", (byte) 0x00, new RsaPublicKeyComponents(keyContent.getComponent(KeyComponents.KeySpecField.publicModulus), keyContent.getComponent(KeyComponents.KeySpecField.publicExponent)), this);
        } else if (keyContent.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            pubKeyRecord = new EccPublicKeyRecord("ECC Public Key", (byte) 0x00, new EccPublicPoint(keyContent.getComponent(KeyComponents.KeySpecField.eccPublicPoint)), this);
        } else {
            throw new DataException("Invalid key algorithm: " + keyContent.getKeyAlgorithm().name);
        }

        // Remove then put renames the container to the new alias. The flag is cleared and the
        // algorithm set on the same object that is returned in the pair.
        KeyContainer toFill = keyContainers.remove(alias1);
        toFill.clearFlag(false);
        // Change the key algorithm & re-add the container into the keyContainer Map
        toFill.getKey().setContainerFilter(keyContent.getKeyAlgorithm());
        keyContainers.put(alias, toFill);

        // The private half is the key record inside the renamed container. The public half is
        // built here and not stored in any map.
        return new KeyRecordPair(pubKeyRecord, keyContainers.get(alias).getKey());
    }

    /**
     * Create the private key import commands
     * <p>
     * <pre>
     * (1) Get Key Parameters
     * (2) Create one command per key component
     * </pre>
     *
     * @param keyInfo the Smartcard key container description
     * @param key     the key components to import
     * @return the list of APDU command to load key components in the smartcard
     * @throws GenericServiceException if the key algorithm is not supported
     */
    private static List<CommandAPDU> writePrivateKeyCommand(KeyRecordInfo keyInfo, final KeyComponents key) throws GenericServiceException {
        logger.debug("writePrivateKeyCommand");
        List<CommandAPDU> commands = new ArrayList<>();

        logger.debug("Known key ID = 0x" + HexUtils.byteToHex(keyInfo.getKeyRef()));

        PivAlgorithm algorithm = PivAlgorithm.fromRsaOrEccAlgorithm(key.getKeyAlgorithm());

        if (key.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
            RsaKeyImport rsaKeyImport = new RsaKeyImport(key);

            // One PUT DATA per component, in the enum's declaration order. Each is tagged with the
            // key reference and algorithm id.
            for (RsaKeyImport.RsaKeyImportTag tag : RsaKeyImport.RsaKeyImportTag.values()) {
                commands.add(PutDataApdu.create()
                        .withAlternateTag(true)
                        .setData(ApduTlvEncoder.encodeTagged(new byte[]{keyInfo.getKeyRef(), algorithm.id}, rsaKeyImport.encodeTag(tag)))
                        .setLe(0)
                        .build());
            }
        } else if (key.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            EccKeyImport eccKeyImport = new EccKeyImport(key);

            for (EccKeyImport.EccKeyImportTag tag : EccKeyImport.EccKeyImportTag.values()) {
                commands.add(PutDataApdu.create()
                        .withAlternateTag(true)
                        .setData(ApduTlvEncoder.encodeTagged(new byte[]{keyInfo.getKeyRef(), algorithm.id}, eccKeyImport.encodeTag(tag)))
                        .setLe(0)
                        .build());
            }
        } else {
            // Declared as GenericServiceException; the family check rejects anything but RSA or
            // ECC.
            throw new DataException("Invalid key algorithm: " + key.getKeyAlgorithm().name);
        }

        return commands;
    }

    /**
     * Get the key container alias
     *
     * @param alias the key records alias
     * @return the key container alias if alias is found. Empty string otherwise.
     */
    private String findKeyContainer(String alias) {
        logger.debug("findKeyContainer");

        // The first container whose key alias equals the argument wins. Containers without a key
        // are skipped. The empty string means not found.
        for (String dataObject : keyContainers.keySet()) {
            KeyContainer target = keyContainers.get(dataObject);
            if (target.getKey() != null && target.getKey().getAlias().equals(alias)) {
                return dataObject;
            }
        }

        return "";
    }

    /**
     * Authenticate as PIV Card Application Administrator with GENERAL AUTHENTICATE
     * <p>
     * <pre>
     * logic:
     *     - Get a challenge and cipher it with the administrator key
     *     - Create the operation and send it
     *     - Manage error
     * </pre>
     *
     * @param key the administrator key value
     * @return false if authentication fails
     * @throws DataException
     * @throws TransmitException
     * @throws GenericSWException
     */
    private boolean authenticateAdmin(byte[] key) throws DataException, TransmitException, GenericSWException {
        logger.debug("authenticateAdmin");
        Objects.requireNonNull(key, "Null key");
        // Admin authentication needs a visible key record for the card management alias, a filled
        // container, and a symmetric algorithm. If any is missing, false is returned without
        // contacting the card.
        if (!keys.containsKey(KeyReference.CARD_MANAGEMENT.keyAlias) || keyContainers.get(KeyReference.CARD_MANAGEMENT.keyAlias).isFlagDisabled() || !keyContainers.get(KeyReference.CARD_MANAGEMENT.keyAlias).getKey().getAlgorithm().type.isSymmetric) {
            logger.error("Cannot authenticate as PIV Card Application Administrator. " + KeyReference.CARD_MANAGEMENT.keyAlias + " is missing or wrong type.");
            return false;
        }

        // The challenge is enciphered with NoPadding, so its length must be a multiple of the
        // cipher block size. Otherwise the cipher throws IllegalBlockSizeException and the method
        // returns false.
        byte[] challenge = readRecord(0x20);

        // Cipher the challenge with the admin key
        byte[] macText;

        try {
            Cipher cipherCT = null;
            SecretKeySpec keySpec;

            if (keys.get(KeyReference.CARD_MANAGEMENT.keyAlias).getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.DES)) {
                cipherCT = Cipher.getInstance("DESEDE/ECB/NoPadding");
                // The key bytes are used as given. A length the cipher rejects surfaces as
                // InvalidKeyException and false, not as an exception to the caller.
                keySpec = new SecretKeySpec(key, "DESEDE");
            } else if (keys.get(KeyReference.CARD_MANAGEMENT.keyAlias).getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.AES)) {
                cipherCT = Cipher.getInstance("AES/ECB/NoPadding");
                keySpec = new SecretKeySpec(key, "AES");
            } else {
                logger.error("Cannot authenticate as PIV Card Application Administrator. Error with algorithm type " + keys.get(KeyReference.CARD_MANAGEMENT.keyAlias).getAlgorithm().name);
                return false;
            }

            cipherCT.init(Cipher.ENCRYPT_MODE, keySpec);
            // Output is sized before encryption. With NoPadding it equals the challenge length,
            // e.g. 16 bytes in, 16 bytes out for AES.
            macText = new byte[cipherCT.getOutputSize(challenge.length)];
            int ctLength = cipherCT.update(challenge, 0, challenge.length, macText, 0);
            // doFinal writes after the bytes already produced by update, so the two calls together
            // fill macText exactly.
            cipherCT.doFinal(macText, ctLength);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
            logger.error("Cannot cipher challenge for PIV Card Application Administrator authentifcation. " + e.toString());
            return false;
        }

        // Create operation
        ResponseAPDU rApdu;
        GeneralAuthenticateApdu adminAuthApdu = GeneralAuthenticateApdu.create().withPaddingIndicator(true);
        // P2 carries the key reference and P1 the algorithm id of the card management key. The
        // enciphered challenge goes in the Response element.
        adminAuthApdu.setP2(keys.get(KeyReference.CARD_MANAGEMENT.keyAlias).getKeyRef());
        adminAuthApdu.setP1(PivAlgorithm.fromAlgorithm(((KeyContainerKey) keys.get(KeyReference.CARD_MANAGEMENT.keyAlias)).getAlgorithm()).id);
        SetKeyReferenceApdu.ApduBuilder adminAuthRequest = adminAuthApdu.setData(new DynamicAuthenticationTemplate(null, null, new Response(macText), null, null, null, null).getBerElement()).setLe(0);

        try {
            rApdu = channel.transmit(adminAuthRequest.build());
            if (!rApdu.isOk()) {
                throw new GenericSWException(rApdu.getSW(), "Transmit error during admin auth operation");
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during admin auth operation", e);
        }

        // Set only after the card returned success. A non-OK status throws before the
        // authenticated identity changes.
        authenticatedId = "ADMINISTRATOR PIN";
        return true;
    }

    /**
     * Extract the response value from a Dynamic Authentication Template
     * <p>
     * <pre>
     * Data Object in Response     7C   L1   82    L2  XXXXXXXX
     *                             └template──────────────────┘
     * </pre>
     *
     * @param data the data
     * @return the extracted data, empty if the data is not valid
     */
    private static byte[] parseData(byte[] data) {
        logger.debug("parseData");
        // A null buffer, undecodable bytes or an unexpected structure all collapse to a
        // zero-length array, never null.
        if (data == null) {
            logger.error("Buffer Null");
            return new byte[0];
        }

        DataElement decodedData;
        try {
            decodedData = new DefaultElementDecoder().decode(data, 0, data.length);
        } catch (Exception ex) {
            logger.error("Invalid TLV encoding: " + ex.getMessage());
            return new byte[0];
        }

        if (!(decodedData instanceof ImplicitConstructedSequence)) {
            logger.error("Invalid TLV parsing");
            return new byte[0];   // Empty token
        }

        ImplicitConstructedSequence decodedDataConst = ((ImplicitConstructedSequence) decodedData);
        List<DataElement> decodedDataChildren = decodedDataConst.getElementList();

        // The outer tag must be the Dynamic Authentication Template tag. Any other tag yields an
        // empty array instead of an exception, so callers see an empty secret rather than an
        // error.
        if (((ImplicitConstructedSequence) decodedData).getTag().getValue() != DynamicAuthenticationTemplate.tag.getValue()) {   // Must be 0x7C
            logger.error("Invalid Tag. Must be 0x7C instead of (0x" + Integer.toHexString(((ImplicitConstructedSequence) decodedData).getTag().getValue()) + ")");
            return new byte[0]; // Empty token
        }
        // Exactly one child is accepted. A response that also echoes the exponential or challenge
        // is rejected with an empty result.
        if (decodedDataChildren.size() != 1) {  // Must contain one data element
            logger.error("Invalid data structure. Must be 1 instead of (" + decodedDataChildren.size() + ")");
            return new byte[0]; // Empty token
        }

        // The single child must be the Response element. Only its value bytes are returned,
        // without tag or length.
        if (decodedDataChildren.get(0).getTag().getValue() != Response.TAG.getValue()) {
            logger.error("Invalid tag . Must be 0x82 instead of (0x" + Integer.toHexString(decodedDataChildren.get(0).getTag().getValue()) + ")");
            return new byte[0];    // Empty token
        }
        return (decodedDataChildren.get(0)).getBerValue();
    }

    /**
     * Find an empty Security Object (add only asymmetric keys !!)
     *
     * @return the first free Key Record with asymmetric algorithm. NULL if all Asymmetric Security Objects are filled
     */
    private KeyRecordInfo findFirstFreeAsymKey() {
        logger.debug("findFirstFreeAsymKey");

        // Iteration order of the concurrent map decides which free container is chosen, so "first"
        // is not a fixed position.
        for (String keyContainer : keyContainers.keySet()) {
            KeyContainer target = keyContainers.get(keyContainer);
            if (target.isFlagDisabled() && (target.getKeyType().equals(KeyType.ASYMMETRIC_KEY_PAIR) || target.getKeyType().equals(KeyType.ASYMMETRIC))) {
                return target.getKey();
            }
        }

        return null;
    }

    /**
     * Get the credential associated with an operation
     *
     * @param control   the control to perform on the data object (read, write...)
     * @param name      the name of the data object
     * @param direction the type of the credential
     * @return the credential, null if none is needed
     */
    @Override
    public final Credential performOperation(CardOperation control, String name, Credential.CredentialType direction) throws DataException {
        // For reads, an unknown alias is an error, and a file without conditional access needs no
        // credential at all (null). Other operations always fall through to credential selection.
        if (control.equals(CardOperation.FILE_READ)) {
            if (!dataObjects.containsKey(name)) {
                throw new DataException("Alias Not Found: " + name);
            } else if (!((AccessControlledFile) dataObjects.get(name)).isConditional()) {
                return null;
            }
        }

        // A registered credential is preferred. Otherwise a default PIN description is built on
        // the fly, which is not added to credentials.
        if (direction.equals(Credential.CredentialType.Password)) {
            if (credentials.containsKey("APPLICATION PIN")) {
                return credentials.get("APPLICATION PIN");
            } else {
                // The static constant is read through a typed null reference. Java resolves static
                // members by type, so nothing is dereferenced.
                return new PinChvInfo("APPLICATION PIN", TlvReader.toPinId(((PivConstants.ReferenceKind) null).LOCAL_PIN), ValueFormat.ASCII_NUMERIC, (byte) 0x08, (byte) 0x04, (byte) 0x08, true, true, (byte) 0x00, (byte) 0x00);
            }
        } else {
            // Fingerprint credentials are offered only when an enrolled template exists. Otherwise
            // null means no biometric credential applies.
            if (isSecureMessagingActive()) {
                if (credentials.containsKey("LOCAL FINGERPRINT DATA")) {
                    return credentials.get("LOCAL FINGERPRINT DATA");
                } else {
                    // Same static access through a typed null as for the PIN default above.
                    return new FingerprintChvInfo("LOCAL FINGERPRINT DATA", TlvReader.toPinId(((PivConstants.ReferenceKind) null).LOCAL_FINGERPRINT), true, true, (byte) 0x00, (byte) 0x00);
                }
            } else {
                return null;
            }
        }
    }


    /**
     * Create an Asymmetric Key Pair
     *
     * <pre>
     * logic:
     * (1) Find the first free key on the card (or the container already bound to the alias)
     * (2) Generate the Asymmetric Key Pair on the card
     * (3) Extract the public components to create the public key record
     * (4) Return the pair of asymmetric keys
     * </pre>
     *
     * @param alias   the key record alias (friendly name)
     * @param keyAlgo the key algorithm
     * @return a pair of key records for public and private key records
     */
    @Override
    public final KeyRecordPair createSecurityObject(String alias, KeyAlgorithm keyAlgo) throws GenericServiceException {
        logger.debug("generateAsymetricKeyPair");

        Objects.requireNonNull(alias, "Null alias");

        if (keys.containsKey(alias)) {
            throw new DataException("Alias already exists");  // Alias already exists
        }

        // A free asymmetric container must exist even when the alias later maps to its own empty
        // container, so a full map fails first.
        KeyRecordInfo result = findFirstFreeAsymKey();     // Move to appropriate key description
        if (result == null) {
            throw new GenericServiceException("Key Container Map is full");
        }

        // If the alias already names an empty container, that container is reused instead of the
        // first free one. A filled one is an error.
        String keyContainer = findKeyContainer(alias);
        if (!keyContainer.isEmpty()) {
            if (keyContainers.get(keyContainer).isFlagDisabled()) {
                result = keyContainers.get(keyContainer).getKey();
            } else {
                throw new GenericServiceException("There is a key in the key container with alias [" + keyContainers.get(keyContainer).getKeyAlias() + "]");
            }
        }

        logger.debug("Generate Asymmetric Key Pair with ID 0x" + HexUtils.byteToHex(result.getKeyRef()));
        ResponseAPDU rApdu;
        GenerateKeyPairApdu generateKeyPairApdu = GenerateKeyPairApdu.create().withGenerateFlag(true);
        generateKeyPairApdu.setP2(result.getKeyRef());
        // P2 selects the target container and the data carries the algorithm id. The card keeps
        // the private key and returns only the public part.
        SetKeyReferenceApdu.ApduBuilder generateKeyPairRequest = generateKeyPairApdu.setData(ApduTlvEncoder.encodeKeyId(PivAlgorithm.fromRsaOrEccAlgorithm(keyAlgo))).setLe(0);

        try {
            rApdu = channel.transmit(generateKeyPairRequest.build());
            if (!rApdu.isOk()) {
                throw new CryptographicSWException(rApdu.getSW());
            }
            byte[] response = rApdu.getData();

            KeyComponents recordComponent;
            logger.debug("extractDataFromKeyGeneration");
            IsoPublicKey publicKey = new IsoPublicKey();
            publicKey.parse(response);

            // A parse with modulus and exponent is treated as RSA. Anything else is taken as an
            // ECC point.
            recordComponent = publicKey.isConsistent() ? new RsaPublicKeyComponents(publicKey.getModulus(), publicKey.getExponent()) : new EccPublicPoint(publicKey.getEcPoint());

            // The container is marked filled and renamed to alias only after the card succeeded. A
            // failed generation leaves the local maps unchanged.
            KeyRecordPair newKeyRecord = createKeyPairRecord(alias, result, recordComponent);
            keys.put(alias, newKeyRecord.getPrivateRecord());
            return newKeyRecord;
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate random operation", e);
        }
    }

    /**
     * Write/Import an Asymmetric Private Key into the card
     * <p>
     * <pre>
     * logic:
     *   (1) If a certificate is provided, find a free key container matching a certificate on the card
     *   (2) Write the private key in the selected key container
     *   (3) Register the key record under the alias
     *   (4) Associate the key with its certificate when found
     *   (5) Return the private key record
     * </pre>
     *
     * @param alias       the key record alias (friendly name)
     * @param keyMaterial the key record details
     * @param cert        the existing certificate
     * @return the private key record
     */
    @Override
    public final KeyRecordInfo createCredential(String alias, KeyComponents keyMaterial, Certificate cert) throws GenericServiceException {
        logger.debug("writeKey");

        Objects.requireNonNull(alias, "Null alias");

        if (keys.containsKey(alias)) {
            throw new GenericServiceException("Alias already exists");  // Alias already exists
        }

        // Only supported RSA or ECC algorithms can be imported. This is checked before any
        // container is reserved.
        if (!PivAlgorithm.isSupported(keyMaterial.getKeyAlgorithm()) ||
                !keyMaterial.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA) && !keyMaterial.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            throw new DataException("Invalid key algorithm: " + keyMaterial.getKeyAlgorithm().name);
        }

        boolean certIsKnown = false;
        KeyRecordInfo result = findFirstFreeAsymKey();
        if (result == null) {
            throw new GenericServiceException("Key Container Map is full");
        }

        String keyContainer = findKeyContainer(alias);
        if (!keyContainer.isEmpty()) {
            if (keyContainers.get(keyContainer).isFlagDisabled()) {
                result = keyContainers.get(keyContainer).getKey();
            } else {
                throw new GenericServiceException("There is a key in the key container with alias [" + keyContainers.get(keyContainer).getKeyAlias() + "]");
            }
        } else if (cert != null) {
            for (PivContainer twin : containers.values()) {
                if (twin.isEmpty() || !(twin instanceof CertificateContainer)) {
                    continue;
                }

                CertificateContainer dbCertificate = (CertificateContainer) twin;

                if (dbCertificate.getCertificate() == null) {
                    continue;
                }

                Certificate cardCertificate = dbCertificate.getCertificate().getX509Certificate();
                if (cardCertificate == null) {
                    continue;
                }

                if (cardCertificate.equals(cert)) {
                    boolean keyIsKnown = false;
                    // Certificates already bound to a known key are skipped so an import never
                    // targets a container already in use.
                    for (KeyRecordInfo keyRecord : keys.values()) {
                        if (dbCertificate.matchesKeyId(keyRecord)) {
                            keyIsKnown = true;
                            break;
                        }
                    }
                    if (!keyIsKnown) {
                        String aliasKeyContainer = "";  // Find an existing free key on the card
                        for (Map.Entry<String, KeyContainer> store : keyContainers.entrySet()) {
                            if (store.getValue().isFlagDisabled() && dbCertificate.matchesKeyId(store.getValue().getKey())) {
                                aliasKeyContainer = store.getKey();
                                break;
                            }
                        }
                        if (!aliasKeyContainer.isEmpty()) {
                            certIsKnown = true;
                            result = keyContainers.get(aliasKeyContainer).getKey();
                            break;
                        }
                    }
                }
            }
            // A certificate that matches nothing on the card aborts before any key bytes are sent.
            if (!certIsKnown) {
                throw new GenericServiceException("No certificate associated with private key is found on smartcard");
            }
        }

        logger.debug("Load private key into container ID 0x" + HexUtils.byteToHex(result.getKeyRef()));
        try {
            // All component commands are sent as one batch, and only the final status is checked.
            ResponseAPDU rApdu = channel.transmitAll(writePrivateKeyCommand(result, keyMaterial));
            if (!rApdu.isOk()) {
                throw new GenericSWException(rApdu.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during key loading operation", e);
        }

        KeyRecordPair newKeyRecord = createKeyPairRecord(alias, result, keyMaterial);
        keys.put(alias, newKeyRecord.getPrivateRecord());      // Move to Security Object List

        // Only the first certificate container matching the new key gets a security object,
        // replacing any previous entry for that name.
        for (PivContainer certContainer : containers.values()) {    // Add security object if matching certificate is found
            if (certContainer.isEmpty() || !(certContainer instanceof CertificateContainer)) {
                continue;
            }

            CertificateContainer twin = (CertificateContainer) certContainer;
            if (!twin.matchesKeyId(keys.get(alias))) {
                continue;
            }

            if (securityObjects.containsKey(twin.getNistCertificate().getName())) {
                securityObjects.remove(twin.getNistCertificate().getName());
            }
            securityObjects.put(twin.getNistCertificate().getName(), new ContainerCertificateKey(twin, keys.get(alias), this));
            break;
        }

        return newKeyRecord.getPrivateRecord();
    }

    /**
     * Load and populate an existing PIV Data Object
     *
     * <pre>
     * logic:
     * (1) Check existence
     * (2) Read on card the data object and populate the existing data object structure
     * (3) Otherwise return the certificate retrieved from the key history
     * </pre>
     *
     * @param alias the alias (friendly name)
     * @return the certificate corresponding to the alias, null if it is not available
     */
    @Override
    public final X509Certificate loadCertificate(String alias) throws GenericServiceException {
        logger.debug("readCertificate");
        Objects.requireNonNull(alias, "Null alias");

        // The alias must be both a registered certificate security object and a known certificate
        // container. An empty container returns null instead of throwing.
        if (!securityObjects.containsKey(alias)) {
            throw new DataException("No found certificate with alias: " + alias);
        } else if (!(securityObjects.get(alias) instanceof ContainerCertificateKey)) {
            throw new DataException("Wrong type of certificate with alias (" + alias + "): " + securityObjects.get(alias).getClass().getSimpleName());
        } else if (!containers.containsKey(alias)) {
            throw new GenericServiceException("Wrong alias");
        } else if (containers.get(alias).isEmpty()) {
            logger.error("PIV Container with alias " + alias + " [" + containers.get(alias).getDataObject().getName() + "] is empty");
            return null;
        } else if (!(containers.get(alias) instanceof CertificateContainer)) {
            throw new DataException("Wrong type of Data Object for certificate with alias (" + alias + "): " + containers.get(alias).getClass().getSimpleName());
        }

        // Read the certificate from the card unless it comes from the key history
        if (!TlvReader.isKeyInRange(keyHistory, ((ContainerCertificateKey) securityObjects.get(alias)).getKeyPair().getKeyReference())) {
            logger.info("Reading certificate in container: " + containers.get(alias).getDataObject().getName());
            try {
                containers.get(alias).load(readTaggedValue(containers.get(alias).getDataObject().getTag()));
            } catch (IOException e) {
                throw new DataException("An exception occurred while reading certificate", e);
            }
            return ((CertificateContainer) containers.get(alias)).getCertificate().getX509Certificate();
        } else if (((CertificateContainer) containers.get(alias)).getCertificate() != null) {
            return ((CertificateContainer) containers.get(alias)).getCertificate().getX509Certificate();
        }
        logger.error("Failed to retrieve online certificate " + alias);
        return null;
    }

    /**
     * Discover application content
     *
     * <pre>
     * (1) Load the credentials
     * (2) Load the keys
     * (3) Load the certificates
     * (4) Load the files on demand
     * </pre>
     *
     * @param endSession true if the file list has to be loaded
     */
    @Override
    public final void discoverContent(boolean endSession) throws GenericServiceException {
        // Order matters. Credentials are loaded first, then closeSession reloads keys, which
        // initialize needs to pair certificates with keys. Files are added last and only when
        // endSession is true.
        logger.info("Content Discovery Process -- Start");
        loadApplet();
        closeSession();
        initialize();

        if (endSession) {
            openSession();
        }
        logger.info("Content Discovery Process -- End");
    }

    /**
     * Check presence of 'Pin Always Required' flag
     *
     * @return true if the PIN is always required
     */
    @Override
    public final boolean isAuthenticationSupported() {
        // Authentication support is tied only to the PIN-always-required policy from the Discovery
        // Object, false if it could not be read.
        return pinAlwaysRequired;
    }

    /**
     * Check the credential status
     *
     * @param credential authentication data
     * @return true/false
     * @throws com.dramevik.mdw.exception.GenericServiceException
     */
    @Override
    public final boolean verifyCredential(Credential credential) throws GenericServiceException {
        logger.debug("isAuthenticated");

        Objects.requireNonNull(credential, "Null credential");
        boolean result;

        // VERIFY without data asks for the status only. A remaining-tries status means "not
        // verified" and becomes false instead of an exception.
        try {
            VerifyApdu apdu = VerifyApdu.create();
            apdu.setP2(credential.getId());
            result = executeCredentialOperation(apdu.build());
        } catch (RemainingTriesException e) {
            logger.warn("isAuthenticate: " + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Authenticate with a credential
     *
     * <pre>
     * logic:
     * (1) For PIV CARD APPLICATION ADMINISTRATOR PIN, authentication is performed with a ciphered challenge
     * (2) Other credentials are verified by the parent implementation
     * </pre>
     *
     * @param credential authentication data
     * @return false if authentication KO
     * @throws com.dramevik.mdw.exception.DataException
     * @throws com.dramevik.mdw.exception.CredentialValueException
     * @throws com.dramevik.mdw.exception.TransmitException
     * @throws com.dramevik.mdw.exception.GenericSWException
     */
    @Override
    public final boolean verifyCredentialSignature(Credential credential, byte[] signatureData) throws DataException, CredentialValueException, GenericSWException, TransmitException {
        logger.debug("authenticate");

        Objects.requireNonNull(credential, "Null credential");
        Objects.requireNonNull(signatureData, "Null buffer");

        // Only credentials found in this card's credential map are accepted. Equality is by value,
        // not by label.
        if (!credentials.containsValue(credential)) {
            logger.error("Authenticate: Credential (" + credential.getDescription() + ") not found");
            return false;
        }

        // The administrator label is routed to challenge/response authentication, where
        // signatureData is used as the symmetric key, not as a PIN.
        if (credential.getLabel().equals("ADMINISTRATOR PIN")) {
            return authenticateAdmin(signatureData);
        } else {
            return super.verifyCredentialSignature(credential, signatureData);
        }
    }

    /**
     * Write a certificate into the appropriate data container
     *
     * <pre>
     * logic:
     *   (1) Check null
     *   (2) Match certificate with the key record if provided
     *   (3) Check certificate consistency and write certificate
     *   (4) Associate a key record if none was provided
     *   (5) Register cert/key in the certificate map
     * </pre>
     *
     * @param alias       the certificate alias
     * @param certificate the certificate itself
     * @return true is certificate is stored
     */
    @Override
    public final boolean writeCertificate(String alias, CertificateEntry certificate) throws GenericServiceException {
        logger.debug("writeCertificate");
        Objects.requireNonNull(alias, "Null alias");

        // The target container must exist, be empty, and be a certificate container. A given key
        // record must match its key id.
        if (securityObjects.containsKey(alias)) {
            throw new GenericServiceException("Alias already exists");
        } else if (!containers.containsKey(alias)) {
            throw new GenericServiceException("Wrong alias");
        } else if (!containers.get(alias).isEmpty()) {
            throw new GenericServiceException("PIV Container " + containers.get(alias).getDataObject().getName() + " is already filled.");
        } else if (!(containers.get(alias) instanceof CertificateContainer)) {
            throw new DataException("Wrong type of Data Object for certificate with alias (" + alias + "): " + containers.get(alias).getClass().getSimpleName());
        }

        CertificateContainer dbCertificate = (CertificateContainer) containers.get(alias);

        if (certificate.getRecord().isPresent() && !dbCertificate.matchesKeyId(certificate.getRecord().getRecord())) {
            throw new DataException("Invalid data: the alias does not match with key record info in input certificate record");
        }

        try {
            // The certificate is loaded into the local container before the card write. If the
            // card then fails, the container stays loaded locally while no security object is
            // registered.
            dbCertificate.load(CertificateTemplate.encode(certificate.getCertificate()));
        } catch (CertificateEncodingException | IOException ex) {
            throw new DataException("An exception occurred while parsing certificate", ex);
        }

        if (dbCertificate.getCertificate() == null) {
            logger.error("Failed to parse certificate");
            return false;
        }

        // Write certificate in card
        SetKeyReferenceApdu.ApduBuilder writeCertApdu = PutDataApdu.create()
                .withAlternateTag(true)
                .setData(ApduTlvEncoder.encodeTagged(dbCertificate.getNistCertificate().getTag().getBytes(), dbCertificate.getCertificate().getBerValue()))
                .setLe(0);

        try {
            ResponseAPDU rApdu = channel.transmit(writeCertApdu.build());
            if (!rApdu.isOk()) {
                throw new GenericSWException(rApdu.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate random operation", e);
        }

        // Without a key record, the first known key matching the container is attached. Otherwise
        // the entry is stored as given.
        if (!certificate.getRecord().isPresent()) {   // Find associated key record
            for (KeyRecordInfo keyInfo : keys.values()) {
                if (dbCertificate.matchesKeyId(keyInfo)) {
                    certificate = new ContainerCertificateKey(dbCertificate, keyInfo, this);    // Replace existing certificate with certificate + key record
                    break;
                }
            }
        }
        securityObjects.put(alias, certificate);
        return true;
    }

    /**
     * Open the session
     * <p>
     * <pre>
     * logic:
     *   (1) Load the credentials
     *   (2) Pair the smartcard with the pairing code when the PIN is always required
     * </pre>
     *
     * @param accessKey  the access key
     * @return true if session is open
     * @throws com.dramevik.mdw.exception.GenericServiceException
     */
    @Override
    public final boolean openSession(Key accessKey) throws GenericServiceException{
        logger.debug("openSession");
        loadApplet();

        // If PinAlwaysRequired flag is set, the pairing has to be performed
        if (pinAlwaysRequired && this.credentials.containsKey("PAIRING CODE")) {
            logger.info("== Smartcard Pairing - Start ==");
            // The access key's format string must equal the pairing label. Any other key is
            // refused without sending anything to the card.
            if (!accessKey.getFormat().equals("PAIRING CODE")) {
                logger.error("Unsupported password type: " + accessKey.getFormat());
                logger.info("== Smartcard Pairing - End ==");
                return false;
            }
            try {
                if (!verifyCredentialSignature(this.credentials.get("PAIRING CODE"), accessKey.getEncoded())) {
                    logger.error("Fail to initialize security conditions");
                    logger.info("== Smartcard Pairing - End ==");
                    return false;
                }
            } catch (CredentialLockedException e) {
                throw new CredentialValueException(e);
            }
            // The key is stored only after the card accepted it, and pairingRequired is cleared so
            // isUninitialized reports false for the rest of the session.
            KeySealer.getInstance().storeKey(accessKey);
            pairingRequired = false;    // Pairing performed for current session
            logger.info("== Smartcard Pairing - End ==");
        }
        return true;
    }

    /**
     * Generate a Shared Secret from the public key and the private key stored in card for specified param
     *
     * <pre>
     *  Authentication Data Input    7C   L1   82   00    85    L2   XX…XX
     *                               └─template───────────────┘
     *  Data Object in Response      7C   M1   82   L2    XX…XX
     *                               └─template──────────────┘
     * </pre>
     *
     * @param privateKey private key informations
     * @param publicKey the associated public key
     * @return the shared secret byte array
     */
    @Override
    public final byte[] deriveSharedSecret(KeyRecordInfo privateKey, ECPublicKey publicKey) throws GenericServiceException {
        logger.debug("generateSharedSecret");

        // Both inputs must be non-null and the private key must be ECC. The algorithm id then
        // comes from the ECC-only lookup.
        if (privateKey == null || publicKey == null) {
            throw new NullPointerException("Null private key record or public key");
        } else if (!privateKey.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            throw new DataException("Invalid private key type: " + privateKey.getAlgorithm().type.name());
        }

        // The peer point is encoded without a tag and wrapped in the Exponential element. The
        // empty Response asks the card to return the shared secret.
        byte[] ecPointWithoutTag = EncodingUtils.encodePoint(publicKey.getW(), publicKey.getParams().getCurve());

        // Create operation
        ResponseAPDU rApdu;
        GeneralAuthenticateApdu keyAgreementApdu = GeneralAuthenticateApdu.create().withPaddingIndicator(true);
        keyAgreementApdu.setP2(privateKey.getKeyRef());
        keyAgreementApdu.setP1(PivAlgorithm.fromEccAlgorithm(privateKey.getAlgorithm()).id);
        SetKeyReferenceApdu.ApduBuilder keyAgreementRequest = keyAgreementApdu.setData(new DynamicAuthenticationTemplate(null, null, new Response(new byte[0]), null, null, new Exponential(ecPointWithoutTag), null).getBerElement()).setLe(0);

        try {
            rApdu = channel.transmit(keyAgreementRequest.build());
            if (!rApdu.isOk()) {
                throw new CryptographicSWException(rApdu.getSW());
            }
            // A malformed success response yields an empty array, not an exception.
            return parseData(rApdu.getData());
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate shared secret", e);
        }
    }

    /**
     * Extract the signature from the BER element contained inside the response APDU
     *
     * <pre>
     * Data Object in Response      7C   L1   82    L2   XX…XX
     *                              └template─────────────┘
     * </pre>
     *
     * @param data the buffer
     * @return the value of the first element nested in the first element
     */
    @Override
    protected final byte[] formatSignature(byte[] data, boolean doUnpad) {
        logger.debug("extractSignature");

        // The card wraps the result in two levels of TLV: the value of the outer template's first
        // child is decoded again, and that inner first child's value is returned. An empty
        // template at either level makes get(0) throw, so callers must only pass a successful
        // response. doUnpad is not used here.
        ConstructedSequence seq = new ConstructedSequence(data, 0, data.length);
        DataElement dataElement = seq.getDataElements().get(0);
        byte[] extractedData = dataElement.getBerValue();

        // Second decode over the inner bytes. With 7C L1 82 L2 XX…XX, the first pass yields "82 L2
        // XX…XX" and this pass yields XX…XX.
        seq = new ConstructedSequence(extractedData, 0, extractedData.length);
        dataElement = seq.getDataElements().get(0);
        return dataElement.getBerValue();
    }

    /**
     * Build GENERAL AUTHENTICATE used to request random data
     * <p>
     * <pre>
     *  Authentication Data Input    7C   L1       81    00
     *                               └template──────────┘
     * </pre>
     *
     * @param length the requested length
     * @return the command
     */
    @Override
    protected final CommandAPDU buildGenerateRandomCommand(int length) throws DataException, GenericSWException, TransmitException {
        logger.debug("generateRandomCommand");

        // Reload the key list if needed
        if (keyContainers.isEmpty()) {
            closeSession();
        }

        // Random generation depends on a filled card management container. Otherwise an unchecked
        // IllegalStateException is thrown, not a service exception.
        if (!keyContainers.containsKey(KeyReference.CARD_MANAGEMENT.keyAlias) || keyContainers.get(KeyReference.CARD_MANAGEMENT.keyAlias).isFlagDisabled()) {
            throw new IllegalStateException("Key Container with alias (" + KeyReference.CARD_MANAGEMENT.keyAlias + ") for random generation is not found");
        }

        // Create operation
        GeneralAuthenticateApdu randomApdu = GeneralAuthenticateApdu.create().withPaddingIndicator(true);
        // P2 is the fixed value 0x9B, not the reference of the container looked up above. The
        // algorithm in P1 still comes from that container.
        randomApdu.setP2((byte) 0x9B);      // Card management key
        randomApdu.setP1(PivAlgorithm.fromAlgorithm(keyContainers.get(KeyReference.CARD_MANAGEMENT.keyAlias).getKey().getAlgorithm()).id);
        // An empty Challenge element asks the card to return random data inside the template. The
        // length argument is not sent.
        return randomApdu.setData(new DynamicAuthenticationTemplate(null, new Challenge(new byte[0]), null, null, null, null, null).getBerElement()).setLe(0).build();
    }

    /**
     * Build GENERAL AUTHENTICATE used to perform decipher with a private key
     *
     * @param circuitReference the key circuit reference
     * @param encryptedData    the message to decrypt
     * @param paddingScheme    padding mechanism used
     * @return the decipher command
     */
    @Override
    protected final List<CommandAPDU> buildDecipherCommands(KeyRecordInfo circuitReference, byte[] encryptedData, SignatureScheme.PaddingScheme paddingScheme) throws DataException {
        logger.debug("decipherCommand");
        // Only raw and PKCS#1 v1.5 are accepted. Padding is removed afterwards through unpad, not
        // by the card.
        if (!paddingScheme.equals(SignatureScheme.PaddingScheme.NONE) && !paddingScheme.equals(SignatureScheme.PaddingScheme.RSA_PKCS1)) {
            throw new DataException("Invalid padding mechanism for smartcard: " + paddingScheme.name);
        }

        GeneralAuthenticateApdu decipherApdu = GeneralAuthenticateApdu.create().withPaddingIndicator(true);
        decipherApdu.setP2(circuitReference.getKeyRef());
        decipherApdu.setP1(PivAlgorithm.fromRsaOrEccAlgorithm(circuitReference.getAlgorithm()).id);
        // The ciphertext goes in the Challenge element and an empty Response requests the
        // plaintext. A single command is returned, and long data relies on the channel's chaining
        // filter.
        return Collections.singletonList(decipherApdu.setData(new DynamicAuthenticationTemplate(null, new Challenge(encryptedData), new Response(new byte[0]), null, null, null).getBerElement()).setLe(0).build());
    }

    /**
     * Build Command for signature operations
     * <p>
     * RSA input is padded to the key size, ECC input is trimmed to the key size.
     *
     * @param circuitReference the key
     * @param data             the initial data
     * @param keyUsage         the key usage
     * @param digestAlgorithm  hashing algorithm
     * @param paddingScheme    padding mechanism used
     * @param chaining         channel chaining mechanism
     * @return the signature command
     * @throws com.dramevik.mdw.exception.DataException if the input data has an invalid length
     */
    @Override
    protected final List<CommandAPDU> buildSignCommands(KeyRecordInfo circuitReference, byte[] data, SignatureScheme.KeyType keyUsage, SignatureScheme.HashAlgorithm digestAlgorithm, SignatureScheme.PaddingScheme paddingScheme, boolean chaining) throws GenericServiceException {
        logger.debug("signCommand");
        byte[] toSign = data;

        PivAlgorithm pivAlgorithm = PivAlgorithm.fromRsaOrEccAlgorithm(circuitReference.getAlgorithm());

        boolean valid = true;
        if (circuitReference.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
            // RSA input is PKCS#1 type 1 padded to the modulus size, e.g. 2048 bits >> 3 = 256
            // bytes. Any other resulting length is rejected.
            toSign = Padding.padType1(toSign, circuitReference.getAlgorithm().privBitLength >> 3);

            if (toSign.length != circuitReference.getAlgorithm().privBitLength >> 3) {
                valid = false;
            }
        } else if (circuitReference.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            // Trim input data to private component size
            if ((circuitReference.getAlgorithm().privBitLength >> 3) < toSign.length) {
                logger.warn("Trim hash to match private key size (" + circuitReference.getAlgorithm().privBitLength + ")");

                toSign = ByteUtils.copyRange(toSign, 0, circuitReference.getAlgorithm().privBitLength >> 3);
            }
        } else {
            // Any other algorithm family is rejected with the same invalid-length error.
            valid = false;
        }

        // pivAlgorithm was resolved before the checks, so an unsupported algorithm fails there
        // rather than reaching this message.
        if (!valid) {
            throw new DataException("Input data has invalid length " + toSign.length + " for algorithm " + pivAlgorithm.name);
        }

        GeneralAuthenticateApdu signApdu = GeneralAuthenticateApdu.create().withPaddingIndicator(true);
        signApdu.setP2(circuitReference.getKeyRef());
        signApdu.setP1(pivAlgorithm.id);
        // Challenge carries the data to sign and an empty Response asks the card to return the
        // result. keyUsage, digestAlgorithm, paddingScheme and chaining do not affect the command.
        return Collections.singletonList(signApdu.setData(new DynamicAuthenticationTemplate(null, new Challenge(toSign), new Response(new byte[0]), null, null, null, null).getBerElement()).setLe(0).build());
    }

    /**
     * Return card status. Check if card has to be paired.
     *
     * @return true if the application is present and the pairing is still required
     */
    @Override
    public final boolean isUninitialized() {
        // All three must hold. Without the PIN-always-required policy the card is never reported
        // uninitialized, whatever the pairing state.
        return hasApplication() && pinAlwaysRequired && pairingRequired;
    }

    /**
     * Deauthenticate a credential
     *
     * @param credential the credential
     * @return true if deauthentication is done
     * @throws com.dramevik.mdw.exception.DataException
     * @throws com.dramevik.mdw.exception.TransmitException
     * @throws com.dramevik.mdw.exception.GenericSWException
     */
    @Override
    public final boolean storeCredential(Credential credential) throws DataException, GenericSWException, TransmitException {
        logger.debug("deAuthenticate");
        Objects.requireNonNull(credential, "Null credential");

        if (!credentials.containsValue(credential)) {
            throw new DataException("Credential (" + credential.getDescription() + ") not found");
        }

        // The administrator credential cannot be reset with VERIFY, so false is returned and the
        // parent is not called.
        if (credential.getLabel().equals("ADMINISTRATOR PIN")) {
            logger.error("DeAuthenticate Credential (" + credential.getDescription() + "): Not Supported");
            return false;
        } else {
            logger.info("Deauthentication for credential: " + credential.getDescription());

            try {
                // A reset VERIFY for the credential's reference clears its verified state on the
                // card before the parent updates local state. A non-OK status stops before that
                // update.
                VerifyApdu presentPin = VerifyApdu.VerifyPinApdu.create2();
                presentPin.setP2(credential.getId());
                ResponseAPDU rApdu = channel.transmit(presentPin.build());
                if (!rApdu.isOk()) {
                    throw new GenericSWException(rApdu.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error while deauthenticate", e);
            }
        }
        return super.storeCredential(credential);
    }

    /**
     * Empty the Data Object content
     *
     * <pre>
     * logic:
     * (1) Check if empty
     * (2) Write on card an empty value in the container
     * (3) Reset the container content
     * (4) Remove the security object
     * </pre>
     *
     * @param alias the alias (friendly name)
     * @return true is successful
     * @throws com.dramevik.mdw.exception.GenericServiceException
     */
    @Override
    public final boolean removeKey(String alias) throws GenericServiceException {
        logger.debug("deleteCertificate");
        Objects.requireNonNull(alias, "Null alias");

        // An empty container returns false without writing to the card.
        if (!securityObjects.containsKey(alias)) {
            throw new GenericServiceException("No found certificate with alias: " + alias);
        } else if (!containers.containsKey(alias)) {
            throw new GenericServiceException("Wrong alias");
        } else if (containers.get(alias).isEmpty()) {
            logger.error("Nothing to delete : PIV Container with alias " + alias + " [" + containers.get(alias).getDataObject().getName() + "] is empty");
            return false;
        }

        logger.info("Deleting certificate in container: " + containers.get(alias).getDataObject().getName());

        // Delete certificate
        SetKeyReferenceApdu.ApduBuilder certificateDeleteApdu = PutDataApdu.create()
                .withAlternateTag(true)
                .setData(ApduTlvEncoder.encodeTagged(containers.get(alias).getDataObject().getTag().getBytes(), new byte[0]))
                .setLe(0);

        try {
            ResponseAPDU response = channel.transmit(certificateDeleteApdu.build());
            if (!response.isOk()) {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during delete certificate operation", e);
        }

        try {
            // The local container is reset to the empty encoding only after the card confirmed the
            // delete.
            containers.get(alias).load(ApduTlvEncoder.ENCODED_TAG);
        } catch (IOException e) {
            throw new GenericServiceException("An exception occurred while creating an empty certificate", e);
        }
        securityObjects.remove(alias);
        return true;
    }

    /**
     * Delete the key on the card
     *
     * <pre>
     * logic:
     * (1) Check if alias exists in the key containers list
     * (2) Delete the key on the card
     * (3) Replace the security object of the matching certificate with one without key
     * (4) Reload the key list
     * </pre>
     *
     * @param alias the key record alias (friendly name)
     * @return true if success
     * @throws com.dramevik.mdw.exception.GenericServiceException
     */
    @Override
    public final boolean createFile(String alias) throws GenericServiceException {
        logger.debug("deleteKey");
        Objects.requireNonNull(alias, "Null alias");

        // The alias must exist both as a key record and as a container name. An empty container
        // returns false without contacting the card.
        if (!keys.containsKey(alias)) {
            throw new GenericServiceException("No found key with alias: " + alias);
        } else if (!keyContainers.containsKey(alias)) {
            throw new GenericServiceException("Key Container Map does not contain alias: " + alias);
        } else if (keyContainers.get(alias).isFlagDisabled()) {
            logger.error("Nothing to delete : Key Container with alias " + alias + " [" + keyContainers.get(alias).getKeyAlias() + "] is empty");
            return false;
        }

        logger.info("Deleting key with label: " + keys.get(alias).getAlias());

        SetKeyReferenceApdu.ApduBuilder keyDeleteApdu = PutDataApdu.create()
                .withAlternateTag(true)
                .setLe(0);

        // The delete tag pairs the key reference with the symmetric or asymmetric type id,
        // matching how the key is stored. Empty data removes it.
        if (keys.get(alias).getAlgorithm().type.isSymmetric) {
            keyDeleteApdu.setData(ApduTlvEncoder.encodeTagged(new byte[]{keys.get(alias).getKeyRef(), KeyType.SYMMETRIC.id}, new byte[0]));
        } else {
            keyDeleteApdu.setData(ApduTlvEncoder.encodeTagged(new byte[]{keys.get(alias).getKeyRef(), KeyType.ASYMMETRIC.id}, new byte[0]));
        }

        try {
            ResponseAPDU response = channel.transmit(keyDeleteApdu.build());
            // Status 0x6982 is reported separately as a security violation, before the generic
            // status check.
            if (response.getSW() == 0x6982) {
                throw new SecurityViolationException(response.getSW());
            }

            if (!response.isOk()) {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during delete key operation", e);
        }

        // The first matching certificate keeps its security object but loses its key record.
        for (PivContainer wContainer : containers.values()) {   // Detach the key from the matching certificate
            if (wContainer.isEmpty() || !(wContainer instanceof CertificateContainer)) {
                continue;
            }

            CertificateContainer twin = (CertificateContainer) wContainer;
            if (!twin.matchesKeyId(keys.get(alias))) {
                continue;
            }

            if (securityObjects.containsKey(twin.getNistCertificate().getName())) {
                securityObjects.remove(twin.getNistCertificate().getName());
            }
            securityObjects.put(twin.getNistCertificate().getName(), new ContainerCertificateKey(twin, null, this));
            break;
        }
        // Keys are reloaded from the card, so the deleted key disappears and its container shows
        // as free.
        closeSession();
        return true;
    }

    /**
     * Extract the response from the APDU inside the response APDU
     *
     * @param data the response data
     * @return the extracted data
     */
    @Override
    protected final byte[] processResponse(byte[] data) {
        // Responses from GENERAL AUTHENTICATE share the 7C/82 nesting, so the same two-level
        // extraction applies.
        return formatSignature(data, false);
    }

    /**
     * Extract the random bytes from the response received from smartcard
     *
     * @param data the response data
     * @return the extracted data
     */
    @Override
    protected final byte[] processRandom(byte[] data) {
        // Random data comes back in the same nested template as a signature, so the same
        // extraction is reused.
        return formatSignature(data, false);
    }

    /**
     * Extract the data from an unciphering operation
     *
     * @param data the response from smartcard
     * @return the extracted data
     * @throws com.dramevik.mdw.exception.PaddingException
     */
    @Override
    protected final byte[] unpad(byte[] data) throws PaddingException {
        return Padding.unpad(data);
    }


    /**
     * Get the label of the pairing credential
     *
     * @return the pairing credential label
     */
    @Override
    public final String getCardType() {

        return "PAIRING CODE";
    }

    /**
     * File Control Parameters are not supported
     *
     * @param fcpValue the File Control Parameters
     * @return never returns
     */
    @Override
    protected final int parseFileControlParameters(byte[] fcpValue) throws FCPException {
        // This applet has no file control parameters, so any call fails.
        throw new FCPException("Not supported feature");
    }

    /**
     * Read certificates
     * <pre>
     * logic:
     * - Read the Key History Object and the off-card certificates
     * - Associate cert/key for each certificate container
     * </pre>
     */
    @Override
    protected final void initialize() throws GenericServiceException {
        logger.info("== Certificate List Init - Start ==");
        // The security object map is rebuilt from scratch, so entries added by writeCertificate or
        // createCredential are lost until re-associated here.
        securityObjects.clear();        // Remove existing records

        // The Key History Object is read over a contact interface, or over contactless only when
        // the PIN-once-per-session policy is set. Otherwise keyHistory keeps its previous value,
        // which is the empty object from the constructor on first use.
        if ((!channel.getChannel().isContactLess() || pinOncePerSession) && containers.containsKey(PivDataObject.KEY_HISTORY_OBJECT.name) && !containers.get(PivDataObject.KEY_HISTORY_OBJECT.name).isEmpty()) {
            keyHistory = SystemDataReader.readKeyHistoryObject(this);

            logger.info("There are " + keyHistory.getNbKeysWithOnCardCerts() + "  on-card retired certificates");
            logger.info("There are " + keyHistory.getNbKeysWithOffCardCerts() + " off-card retired certificates");
            logger.info("URL : " + keyHistory.getOffCardCertUrl());

            // Off-card certificates are fetched only when the count is non-zero and a URL is
            // present. A malformed URL is logged and the on-card certificates are still processed.
            if (keyHistory.getNbKeysWithOffCardCerts() != 0 && !keyHistory.getOffCardCertUrl().isEmpty()) {
                // Load the off-card certificates into their containers
                try {
                    Map<KeyReference, X509Certificate> remotes = KeyHistoryReader.readKeyHistory(new URL(keyHistory.getOffCardCertUrl()));
                    for (Map.Entry<KeyReference, X509Certificate> refIterator : remotes.entrySet()) {
                        // A remote certificate is loaded only if its key reference is within the
                        // history range and a container exists for its alias. Others are silently
                        // ignored.
                        if (TlvReader.isKeyInRange(keyHistory, refIterator.getKey()) && containers.containsKey(refIterator.getKey().certAlias)) {
                            try {
                                // An encoding failure for one certificate is logged and does not
                                // stop the others.
                                containers.get(refIterator.getKey().certAlias).load(CertificateTemplate.encode(refIterator.getValue()));
                            } catch (CertificateEncodingException | IOException ex) {
                                logger.error("An exception occurred while storing a container", ex);
                            }
                        }
                    }
                } catch (MalformedURLException ex) {
                    logger.error("Failed to retrieve off-card certificates", ex);
                }
            }
        }

        // Associate each visible certificate with its key
        for (String alias : containers.keySet()) {
            if (!(containers.get(alias) instanceof CertificateContainer)) {
                continue;
            }
            CertificateContainer certificate = (CertificateContainer) containers.get(alias);
            // Empty containers and containers whose key reference is not visible are never exposed
            // as security objects.
            if (certificate.isEmpty() || !certificate.getKeyReference().isVisible) {
                continue;
            }

            boolean isCertKnown = false;
            // Only the first matching key is associated with a certificate. Further keys with the
            // same key id are ignored.
            for (KeyRecordInfo keyCardReference : keys.values()) {     // Check if a key reference can be associated to the certificate
                if (!certificate.matchesKeyId(keyCardReference)) {
                    continue;
                }
                ContainerCertificateKey wCertificateKey = new ContainerCertificateKey(certificate, keyCardReference, this);
                // uniqueName avoids overwriting when two containers share a certificate name, so
                // an alias may differ from the container name.
                securityObjects.put(EncodingUtils.uniqueName(securityObjects.keySet(), certificate.getNistCertificate().getName()), wCertificateKey);
                logger.debug("Certificate found: " + certificate.getNistCertificate().getName() + " (isEmpty: " + certificate.isEmpty() + ", isOnline: " + TlvReader.isKeyInRange(keyHistory, wCertificateKey.getKeyPair().getKeyReference()) + ")");
                logger.debug("Association cert/key : " + certificate.getNistCertificate().getName() + " / " + keyCardReference.getAlias() + " (0x" + HexUtils.byteToHex(keyCardReference.getKeyRef()) + ")");
                isCertKnown = true;
                break;
            }
            // A certificate without a matching private key is still published, with a null key
            // record.
            if (!isCertKnown) {                  // Add certificate even if no private component
                ContainerCertificateKey wCertificateKey = new ContainerCertificateKey(certificate, null, this);
                securityObjects.put(EncodingUtils.uniqueName(securityObjects.keySet(), certificate.getNistCertificate().getName()), wCertificateKey);
                logger.debug("Certificate found: " + certificate.getNistCertificate().getName() + " (isEmpty: " + certificate.isEmpty() + ", isOnline: " + TlvReader.isKeyInRange(keyHistory, wCertificateKey.getKeyPair().getKeyReference()) + ")");
            }
        }
        logger.info("== Certificate List Init - End ==");
    }

    /**
     * Load the list of credentials if not loaded yet
     *
     * @throws com.dramevik.mdw.exception.GenericServiceException
     */
    @Override
    protected final void loadApplet() throws GenericServiceException {
        // Credentials are loaded once. A non-empty map means a previous load succeeded, and this
        // returns without touching the card.
        if (!credentials.isEmpty()) {
            return;
        }

        logger.info("== Credential List Init - Start ==");

        // Scan Credentials
        credentials.putAll(SystemDataReader.readChvContainers(this));

        // Add Administrator Credential (Password)
        SimplePasswordCredential pinCredential = new SimplePasswordCredential(
                "ADMINISTRATOR PIN", (byte) 0x00, ValueFormat.ASCII_NUMERIC, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, false, false);
        // The administrator entry is added locally after the card scan. An entry with the same
        // label from the card is overwritten.
        credentials.put(pinCredential.getLabel(), pinCredential);

        logger.info("== Credential List Init - End ==");
    }

    /**
     * Build the list of files from the non certificate data objects
     *
     * @throws com.dramevik.mdw.exception.GenericServiceException
     */
    @Override
    protected final void openSession() throws GenericServiceException {
        logger.info("== File List Init - Start ==");

        // Scan Data Objects
        for (PivContainer container : containers.values()) {

            // Discard empty or certificate containers
            if (container.isEmpty() || container instanceof CertificateContainer) {
                continue;
            }

            dataObjects.put(container.getDataObject().getName(), new AccessControlledFile(container, this));
        }

        logger.info("== File List Init - End ==");
    }

    /**
     * Reload the key containers and the key records from the card
     *
     * @throws com.dramevik.mdw.exception.DataException
     * @throws com.dramevik.mdw.exception.GenericSWException
     * @throws com.dramevik.mdw.exception.TransmitException
     */
    @Override
    protected final void closeSession() throws DataException, GenericSWException, TransmitException {
        // The scan is built into fresh maps and swapped in only after the card read finishes. A
        // failure while reading leaves keys and keyContainers unchanged.
        Map<String, KeyContainer> keyAliases = new ConcurrentHashMap<>();
        Map<String, KeyRecordInfo> keyRecords = new ConcurrentHashMap<>();

        logger.info("== Key List Init - Start ==");

        // Scan key containers
        for (KeyContainer container : SystemDataReader.readKeyContainers(this)) {
            String keyRecordAlias = container.getKey().getAlias();

            // Only filled, visible containers become key records. Empty or hidden containers are
            // still tracked as key containers so they can be allocated later.
            if (!container.isFlagDisabled() && container.getKey().getKeyRef2().isVisible) {    // Record key container is not empty and is shown in container map
                // When the card-provided alias is not already known, an existing record equal to
                // this key keeps its earlier user alias across reloads.
                if (!keys.containsKey(keyRecordAlias)) {
                    for (String tempAlias : keys.keySet()) {
                        if (container.getKey().equals(keys.get(tempAlias))) {
                            keyRecordAlias = tempAlias;  // Keep original alias
                            break;
                        }
                    }
                }
                // uniqueName prevents two containers with the same alias from overwriting each
                // other.
                keyRecords.put(EncodingUtils.uniqueName(keyRecords.keySet(), keyRecordAlias), container.getKey());
            }
            // Every container is registered, filled or not, under a name unique within keyAliases.
            keyAliases.put(EncodingUtils.uniqueName(keyAliases.keySet(), keyRecordAlias), container);
        }

        // Clear and refill happen back to back so the key and container maps are replaced
        // together.
        keys.clear();
        keys.putAll(keyRecords);
        keyContainers.clear();
        keyContainers.putAll(keyAliases);

        logger.debug("Key List Init - End : " + keys.size() + " keys are used / " + (keyContainers.size() - keys.size()) + " are free");
        logger.info("== Key List Init - End ==");
    }

    /**
     * Biometric Template Check
     *
     * @return true if fingerprint is enrolled
     */
    @Override
    public final boolean isSecureMessagingActive() {

        logger.debug("hasBioTemplate");

        boolean foundFingers = false;

        BiometricGroupContainer bioContent;
        try {
            // Each call reads the biometric group from the card, so this is an APDU round trip
            // every time.
            bioContent = SystemDataReader.readBiometricGroup(this);
        } catch (GenericServiceException e) {
            logger.error("Error while reading biometric template: ", e);
            return false;
        }

        // A zero finger count short-circuits before templates are inspected.
        if (bioContent.getFingerCount() == 0) {
            return false;
        }

        for (CardDataParser bioTemplate : bioContent.getFingerTemplates()) {
            // A template whose data is exactly the two bytes FF FF counts as not enrolled. Any
            // other content, including an empty array, counts as a finger.
            if (!Arrays.equals(bioTemplate.getData(), new byte[]{(byte) 0xFF, (byte) 0xFF})) {
                foundFingers = true;
                break;
            }
        }

        // No finger template found
        return foundFingers;
    }

    /**
     * Retrieve application properties
     *
     * @return information on the applet
     */
    public final ApplicationPropertyTemplate getApplicationProperties() {
        return applicationProperties;
    }

    /**
     * Get information on all containers
     *
     * @return the map of containers
     */
    public final Map<String, PivContainer> getContainers() {
        // A copy is returned, so callers cannot change the internal sorted map. The containers
        // themselves are shared.
        return new ConcurrentHashMap<>(this.containers);
    }
}
