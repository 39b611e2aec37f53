/*
 * Discovers and caches what an ISO 7816 / PKCS#15 card holds. setSecureMode selects the master
 * file, reads the directory records through CardFileReader and runs an ApplicationDiscovery for
 * each record. It then rebuilds the credential, key and certificate maps in that order, because
 * key access rules reference credentials and certificates are linked to keys, and it can also
 * register data containers. Finally it selects a default application. currentAppName holds the
 * application believed to be selected: selectDirectory and selectAid update it, and authenticate
 * and sign read it to decide whether the owning application must be selected before delegating to
 * AbstractCardSession.
 */
package smartcard.content;

import app.channel.secure.SecureChannel;
import app.credential.CredentialInfo;
import app.credential.p15.P15Credential;
import app.credential.p15.P15PasswordCredential;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardOperationException;
import app.card.exception.CredentialValueException;
import app.card.exception.StatusWordException;
import app.card.exception.io.TransportException;
import access.control.AccessControlMapper;
import access.control.Application;
import access.control.ApplicationDiscovery;
import access.control.ApplicationRegistry;
import access.control.CardFileReader;
import app.asn1.markers.Markers;
import app.asn1.model.ApplicationRecord;
import app.crypto.keys.CertificateKeyBinding;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.p15.P15CertificateRecord;
import app.p15.P15DataContainer;
import app.p15.P15ObjectRecord;
import app.p15.P15PrivateKeyRecord;
import app.p15.P15PublicKeyRecord;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TerminalType;
import app.smartcard.terminal.TransmitException;
import apdu.command.Select;
import app.card.iso7816.file.ResponseDataMode;
import app.card.iso7816.file.SelectMode;
import app.card.transport.ApduTransceiver;
import app.card.aid.AbstractCardSession;
import app.card.aid.Aid;
import app.crypto.util.EcUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.NullableBox;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.openmuc.jasn1.ber.types.BerOctetString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*- Main class ---------------------------------------------------------------*/

public abstract class CardContentManager extends AbstractCardSession {
    public static final Logger LOG = LoggerFactory.getLogger(CardContentManager.class);

    /**
     * Public key records gathered by initKeyList from each application's ciaEntries, keyed by a
     * unique name built from the record summary; filled directly rather than through a temporary
     * map.
     */
    public Map<String, KeyRecord> publicKeys = new ConcurrentHashMap<>();
    /**
     * Key into fileSystem.applications for the application assumed to be selected; authenticate
     * and sign throw IllegalStateException when it is not a key there.
     */
    public String currentAppName = "OT AWP";
    /**
     * Discovered applications: files maps names to ApplicationDiscovery results and applications
     * maps names to Application entries; both are cleared and refilled at the start of
     * setSecureMode.
     */
    public ApplicationRegistry fileSystem = new ApplicationRegistry();


    /**
     * Returns false, without touching the card, when the credential is not a value in the
     * credentials map. For a local credential it finds the owning application, checks that both
     * that application and currentAppName are registered, selects the owner when needed, then lets
     * the superclass verify the password.
     */
    @Override
    public boolean authenticate(final CredentialInfo credential, byte[] password) throws CardOperationException, CredentialValueException, StatusWordException, CardCauseException {
        LOG.debug("authenticate");

        // Check null
        Objects.requireNonNull(credential, "Null credential");
        Objects.requireNonNull(password, "Null buffer");

        // containsValue uses the credential's equals, so it must match an entry built by
        // initCredentialList.
        if (!credentials.containsValue(credential)) {
            LOG.error("Credential (" + credential.getDisplayName() + ") not found");
            return false;
        }

        // Non-local credentials skip all application checks and selection.
        if (credential.isLocal()) {
            Application appOwner;
            // Password credentials are read as P15PasswordCredential; any other type is cast to
            // P15Credential, and both expose appOwner.
            if (credential.getType().equals(CredentialInfo.CredentialType.Password)) {
                appOwner = ((P15PasswordCredential) credential).appOwner;
            } else {
                appOwner = ((P15Credential) credential).appOwner;
            }

            // Check if the corresponding application is present in CEF
            if (!fileSystem.applications.containsValue(appOwner)) {
                throw new CardOperationException("This credential is located in an unknown application - ADF = " + appOwner.name);
            }
            // Check if current application is present in CEF
            if (!fileSystem.applications.containsKey(currentAppName)) {
                throw new IllegalStateException("Current directory (ADF) \"" + currentAppName + "\" does not exist");
            }

            // Select the owner application if it is not the current one, and always on a microSD terminal
            if (!appOwner.equals(fileSystem.applications.get(currentAppName)) || cardChannel.connection.getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
                this.selectAid(appOwner.aid);
            }
        }

        return super.authenticate(credential, password);
    }


    /***************** IO FUNCTIONS WRAPPER ***************************/

    public final byte[] selectDirectory(final byte[] efId) throws CardCauseException {
        // Sends a SELECT child DF with no response data requested, or a master file select when
        // efId is 3F00. It then looks for a discovered application whose directory path ends in
        // efId and makes it current. The response data is returned without checking the status
        // word; on no match currentAppName is left as it was.
        LOG.debug("selectDirectory");

        Select.SelectChildDf select = new Select.SelectChildDf();
        // Guard on the default reference control of a fresh SelectChildDf; only the two listed
        // modes are accepted.
        if (!select.referenceControl.equals(SelectMode.SELECT_CHILD_DF) && !select.referenceControl.equals(SelectMode.SELECT_MF_DF_OR_EF)) {
            throw new IllegalStateException("Invalid reference control:" + select.referenceControl.name());
        }
        select.setData(efId);
        select.setP2(ResponseDataMode.RETURN_NONE.code);
        // Arrays.equals compares contents, so any array holding 3F 00 triggers the master file
        // mode and its P1 code.
        if (Arrays.equals(Markers.id3f00, efId)) {
            LOG.info("Selecting Master File ...");
            select.referenceControl = SelectMode.SELECT_MF_DF_OR_EF;
            select.setP1(select.referenceControl.code);
        }

        byte[] out;
        try {
            // Only transmit failures become CardCauseException; an error status word still returns
            // its (possibly empty) data.
            out = cardChannel.transmit(select.build()).getData();
        } catch (TransmitException e) {
            throw new CardCauseException("Error during directory select DF (EFID = " + HexUtil.bytesToHex(efId) + ")", e);
        }

        // Try to find the application instance OD the selected directory
        boolean isDirectoryFound = false;
        for (ApplicationDiscovery app : fileSystem.files.values()) {
            NullableBox tab = NullableBox.of(app.efDirFile.path);
            // Applications without an EF.DIR path are skipped.
            if (tab.value != null && tab != NullableBox.EMPTY) {
                // Keep the 2 bytes used for file indexing only
                tab = NullableBox.of(Arrays.copyOfRange(NullableBox.of(app.efDirFile.path).getValue().value, 2, 4));
                // Compare the bytes
                if (Arrays.equals((byte[]) tab.getValue(), efId)) {
                    currentAppName = app.name;
                    LOG.info("Current application is now \"" + currentAppName + "\"");
                    isDirectoryFound = true;
                    break;
                }
            }
        }

        if (!isDirectoryFound) {
            LOG.warn("Unknown directory: current application is not updated");
        }

        return out;
    }

    /**
     * Collects the authentication entries (aodEntries) of every discovered application into a
     * temporary map. Each entry gets a unique name from its display name through
     * EcUtils.generateUniqueName, checked against the names already taken. The credentials map is
     * then replaced, and an access control map is built for each credential.
     */
    public final void initCredentialList() throws CardException2 {
        ConcurrentHashMap<String, CredentialInfo> tmp = new ConcurrentHashMap<>();
        String displayName;

        LOG.info("== Credential List Init - Start ==");

        // get all the credentials readable
        for (Map.Entry<String, ApplicationDiscovery> entry : fileSystem.files.entrySet()) {
            // give each credential a unique alias
            for (CredentialInfo cred : new ArrayList<>(entry.getValue().aodEntries)) {
                displayName = cred.getDisplayName();
                tmp.put(EcUtils.generateUniqueName(tmp.keySet(), displayName), cred);
            }
        }

        // update credential list
        credentials.clear();
        // The credentials map is complete before the loop below, so each access control map can
        // resolve references to any other credential.
        credentials.putAll(tmp);

        for (Map.Entry<String, CredentialInfo> e : credentials.entrySet()) {
            // Log each credential and build its access control map
            if (e.getValue().getType().equals(CredentialInfo.CredentialType.Password)) {
                LOG.debug("Cred: " + e.getKey() + " / ScId = 0x" + HexUtil.bytesToHex(e.getValue().getId()) + " / AuthId = 0x" + HexUtil.bytesToHex(((P15PasswordCredential) e.getValue()).authId) + " / Type = PIN");
                P15PasswordCredential tmpPin = (P15PasswordCredential) e.getValue();
                Objects.requireNonNull(tmpPin);
                tmpPin.accessControlMap = AccessControlMapper.createSdoAcrMap(new ArrayList<>(tmpPin.accessControlList), tmpPin.protectingAuthId, credentials, tmpPin);
            } else {
                LOG.debug("Cred: " + e.getKey() + " / ScId = 0x" + HexUtil.bytesToHex(e.getValue().getId()) + " / AuthId = 0x" + HexUtil.bytesToHex(((P15Credential) e.getValue()).authId) + " / Type = BIO");
                P15Credential tmpBio = (P15Credential) e.getValue();
                Objects.requireNonNull(tmpBio);
                tmpBio.accessControlMap = AccessControlMapper.createSdoAcrMap(new ArrayList<>(tmpBio.accessControlList), tmpBio.protectingAuthId, credentials, tmpBio);

            }
        }

        LOG.info("== Credential List Init - End ==");
    }

    /**
     * Fills credentials first when empty, because access control maps resolve against them. Each
     * private key gets an alias of the form "alias - ALG size bits [app]"; for example alias Sign,
     * algorithm RSA, size 2048 and application X give "Sign - RSA 2048 bits [X]". A record already
     * in keyPairs keeps its earlier alias, and the result replaces keyPairs. Public keys are added
     * to publicKeys.
     */
    public final void initKeyList() throws CardException2 {
        ConcurrentHashMap<String, KeyRecord> tmp = new ConcurrentHashMap<>();
        String keyAlias;
        LOG.info("== Key List Init - Start ==");

        // Check necessary variables
        if (credentials.isEmpty()) {
            initCredentialList();
        }

        for (Map.Entry<String, ApplicationDiscovery> entry : fileSystem.files.entrySet()) {
            LOG.debug("Private Keys " + entry.getKey() + ":");
            for (P15PrivateKeyRecord hCurKeyI : entry.getValue().prkdEntries) {
                keyAlias = hCurKeyI.alias + " - " + hCurKeyI.algorithm.name() + " " + hCurKeyI.algorithm.keySize + " bits [" + hCurKeyI.appOwner.name + "]";
                LOG.debug("Key : " + keyAlias + " / KeyRef = 0x" + HexUtil.bytesToHex(hCurKeyI.keyRef));
                hCurKeyI.accessControlMap = AccessControlMapper.createSdoAcrMap(new ArrayList<>(hCurKeyI.accessControlList), hCurKeyI.protectingAuthId, credentials, hCurKeyI);

                // Check if keys are already in list
                for (String keyss : keyPairs.keySet()) {
                    if (hCurKeyI.equals(keyPairs.get(keyss))) {
                        keyAlias = keyss;
                        break;
                    }
                }

                // Names are made unique within the new map, so two identical aliases become
                // distinct keys.
                tmp.put(EcUtils.generateUniqueName(tmp.keySet(), keyAlias), hCurKeyI);
            }
            LOG.debug("Public Keys " + entry.getKey() + ":");

            for (P15PublicKeyRecord pub : entry.getValue().ciaEntries) {
                LOG.debug("Key : " + pub.getSummary() + " / KeyRef = 0x" + HexUtil.bytesToHex(pub.keyRef));
                pub.accessControlMap = AccessControlMapper.createSdoAcrMap(new ArrayList<>(pub.accessControlList), pub.protectingAuthId, credentials, pub);
                publicKeys.put(EcUtils.generateUniqueName(tmp.keySet(), pub.getSummary()), pub);
            }
        }

        // Replaced only after all applications are processed, so readers never see a half-filled
        // map built from new records.
        keyPairs.clear();
        keyPairs.putAll(tmp);

        LOG.info("== Key List Init - End ==");
    }

    /***************** PKCS#15 Content Discovery Process ***************************/


    @Override
    public void setSecureMode(boolean bool) throws CardException2 {
        // Despite its name, runs the full content discovery. It clears fileSystem, selects the
        // master file, discovers every EF.DIR application, rebuilds credentials, keys and
        // certificates, and, only when bool is true, registers each data container as a
        // SecureChannel. It then selects a default application. Throws CardException2 when no
        // application is found or one fails to parse.
        ApplicationDiscovery app;
        Aid aid;

        LOG.info("Content Discovery Process -- Start");
        long startTime = System.nanoTime();

        /**** Parse the Directory File******************************************************************************************** */
        fileSystem.files.clear();
        fileSystem.applications.clear();

        // The master file is selected by path 3F00; a non-success status word raises
        // StatusWordException and a transmit failure becomes CardCauseException.
        try {
            Select.SelectWithData select = new Select.SelectWithData().setPath(Markers.id3f00);
            select.referenceControl = SelectMode.SELECT_MF_DF_OR_EF;
            select.setP1(select.referenceControl.code);
            ResponseApdu outHermesSelect = cardChannel.transmit(select.build());
            if (!outHermesSelect.isSuccess()) {
                throw new StatusWordException(outHermesSelect.getSw());
            }
        } catch (TransmitException e) {
            throw new CardCauseException("Transmit error during select Master File", e);
        }

        // Parse content to find application(s)
        List<ApplicationRecord> items = CardFileReader.readEfDir(this);
        // Each directory record gives an AID and a new ApplicationDiscovery; parse or transport
        // errors are rethrown with the record label, stopping the whole discovery.
        for (ApplicationRecord item : items) {
            app = new ApplicationDiscovery(new Aid(item.aid.value), this);

            try {
                app.discover(item);
            } catch (CardException2 e) {
                throw new CardException2("Fail to parse ciaInfo for application : " + item.label.toString(), e);
            } catch (TransportException e) {
                throw new CardException2("Fail to parse DirRecord  : " + item.label, e);
            }
            fileSystem.addApplication(app);
        }

        // At least one application must have been discovered.
        if (fileSystem.files.isEmpty()) {
            throw new CardException2("No Cryptographic Information Application (CIA) Found");
        }
        // Credentials must come before keys, since key access control maps look credentials up.
        this.initCredentialList();
        this.initKeyList();

        /**** Certificates ************************************************************************************************ */
        ConcurrentHashMap<String, CertificateKeyBinding> tmp2 = new ConcurrentHashMap<>();

        LOG.info("== Certificate List Init - Start ==");

        // Check dependencies
        if (credentials.isEmpty()) {
            initCredentialList();
        }
        if (keyPairs.isEmpty()) {
            initKeyList();
        }

        // Parse certs objects
        for (Map.Entry<String, ApplicationDiscovery> entry : fileSystem.files.entrySet()) {
            // Objects from all three lists share tmp2, so certificate names are unique across
            // signature, decryption and authentication entries.
            updateCertificates(tmp2, entry.getValue().signatureKeys);
            updateCertificates(tmp2, entry.getValue().decryptKeys);
            updateCertificates(tmp2, entry.getValue().authObjects);
        }

        // keyReferences is swapped wholesale, in the same way as credentials and keyPairs.
        keyReferences.clear();
        keyReferences.putAll(tmp2);

        LOG.info("== Certificate List Init - End ==");

        // Build the file list if requested
        if (bool) {
            LOG.info("== File List Init - Start ==");
            // Check necessary variables
            if (credentials.isEmpty()) {
                initCredentialList();
            }

            for (ApplicationDiscovery entry : fileSystem.files.values()) {
                for (P15DataContainer item : new ArrayList<>(entry.dataObjects)) {
                    // Each data container is named "label [application]" and made unique against
                    // names already registered.
                    secureChannelStates.put(EcUtils.generateUniqueName(secureChannelStates.keySet(), item.label + " [" + item.appDescriptor.name + "]"), new SecureChannel(item, entry));
                }
            }

            LOG.info("== File List Init - End ==");
        }

        LOG.debug("findWriteableApplication");
        // Go to the default signature application if it exists,
        // else to the first writable one, else to the first available.
        String currentApp = null;
        // The first application, in map iteration order, whose name contains OT AWP in any letter
        // case is preferred.
        for (Map.Entry<String, Application> entry : fileSystem.applications.entrySet()) {
            if (entry.getValue().name.toUpperCase().contains("OT AWP".toUpperCase())) {
                currentApp = entry.getKey();
                break;
            }
        }

        // Take the first application whose flag is not set
        if (currentApp == null) {
            for (Map.Entry<String, Application> entry : fileSystem.applications.entrySet()) {
                // Fallback: the first application whose flag is false.
                if (!entry.getValue().flag) {
                    currentApp = entry.getKey();
                    break;
                }
            }
        }

        // Else take the first one
        if (currentApp == null) {
            // Last resort: the first registered application.
            currentApp = fileSystem.applications.entrySet().iterator().next().getKey();
        }

        // do select application on directory and select default application for signature
        currentAppName = "";
        aid = fileSystem.applications.get(currentApp).aid;
        selectAid(aid);
        // Set to the map key after the select succeeds, overriding the Application name that
        // selectAid may have stored.
        currentAppName = currentApp;

        // Print Execution Time
        long estimatedTime = System.nanoTime() - startTime;
        // Nanoseconds are divided by 1,000,000, so 250,000,000 ns logs as 250 ms.
        LOG.debug("Discovery Card Content - Execution Time : " + (estimatedTime / 1000000) + " ms");
        LOG.info("Content Discovery Process -- End");
    }

    /**
     * Finds the registered application whose AID equals the given one to log its name, then
     * delegates the SELECT. currentAppName changes only if the superclass returns normally and the
     * AID is known; an unknown AID leaves it untouched.
     */
    @Override
    public byte[] selectAid(Aid aid) throws StatusWordException, CardCauseException {
        byte[] tmp;

        // App name for application currently selected. Find in the map.
        String selectedAppName = "";
        LOG.debug("selectAID");
        for (Application e : fileSystem.applications.values()) {
            if (e.aid.equals(aid)) {
                selectedAppName = e.name;
                break;
            }
        }
        if (selectedAppName.isEmpty()) {
            LOG.info("Select unknown AID {}", HexUtil.bytesToHex(aid.bytes));
        } else {
            LOG.info("Select \"{}\"", selectedAppName);
        }
        // Select the application
        tmp = super.selectAid(aid);

        if (!selectedAppName.isEmpty()) {
            currentAppName = selectedAppName;
        }
        return tmp;
    }

    /**
     * Rejects null key or data, and any key that is not a P15PrivateKeyRecord. It applies the same
     * owner-application checks and selection as authenticate, then delegates signing to the
     * superclass with all arguments unchanged.
     */
    @Override
    public final byte[] sign(final KeyRecord keyRecord, final byte[] data, final KeyAlgorithm algId, final HashAlgorithm hashId, final PaddingScheme paddingMode, final boolean locally) throws CardException2 {
        LOG.debug("sign");
        byte[] signature;
        Application appOwner;

        if ((keyRecord == null) || (data == null)) {
            throw new NullPointerException("Null data or key or algorithm");
        }
        if (!(keyRecord instanceof P15PrivateKeyRecord)) {
            throw new CardOperationException("Invalid data type: keyRecord is not an instance of P15PrivateKeyRecord");
        }

        // Application owning the key
        appOwner = ((P15PrivateKeyRecord) keyRecord).appOwner;

        // Check if the corresponding application is present in CEF
        if (!fileSystem.applications.containsValue(appOwner)) {
            throw new CardOperationException("This key is located in an unknown application - ADF = " + appOwner.name);
        }
        // Check if current application is present in CEF
        if (!fileSystem.applications.containsKey(currentAppName)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentAppName + "\" does not exist");
        }

        // Select the owner application if it is not the current one, and always on a microSD terminal
        if (!appOwner.equals(fileSystem.applications.get(currentAppName)) || cardChannel.connection.getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            this.selectAid(appOwner.aid);
        }

        signature = super.sign(keyRecord, data, algId, hashId, paddingMode, locally);
        return (signature);
    }

    /**
     * Wraps each certificate object in a P15CertificateRecord and stores it in tmp2 under a unique
     * name from its label. The record is linked to the first keyPairs entry that is a
     * P15PrivateKeyRecord whose p15Id equals the object's identifier, or to no key when there is
     * none. keyPairs must be filled first or no link is made.
     */
    public final void updateCertificates(Map<String, CertificateKeyBinding> tmp2, List<P15ObjectRecord> objects) {
        LOG.debug("updateCertList");
        String keyAlias = null;
        String certAlias;
        boolean keyPresent;
        P15CertificateRecord currentCert;

        for (P15ObjectRecord pub : objects) {
            LOG.debug("Cert: " + pub.getLabel());

            // Reset for each object; keyAlias is only read when this is true, so a value left over
            // from an earlier object is never used.
            keyPresent = false;

            // Check if there is a corresponding key
            for (String keyss : keyPairs.keySet()) {
                // MessageDigest.isEqual compares the two identifier arrays by content.
                if (keyPairs.get(keyss) instanceof P15PrivateKeyRecord && MessageDigest.isEqual(((P15PrivateKeyRecord) keyPairs.get(keyss)).p15Id, pub.getIdentifier())) {
                    keyAlias = keyss;
                    keyPresent = true;
                    break;
                }
            }

            // Add certificate and associate it to existing key, if it exists
            currentCert = new P15CertificateRecord(pub, null, (keyPresent ? ((P15PrivateKeyRecord) keyPairs.get(keyAlias)) : null), this);
            certAlias = EcUtils.generateUniqueName(tmp2.keySet(), pub.getLabel());
            tmp2.put(certAlias, currentCert);
            LOG.debug("Certificate Alias: " + certAlias + ", P15 ID = 0x" + HexUtil.bytesToHex(currentCert.keyRecord.getIdentifier()));
            if (keyPresent) {
                LOG.debug("Association cert/key : " + pub.getLabel() + " / " + keyPairs.get(keyAlias).alias + " (0x" + HexUtil.bytesToHex(keyPairs.get(keyAlias).keyRef) + ")");
            }
        }
    }


    /**
     * Maps start empty and currentAppName starts as OT AWP until setSecureMode runs discovery.
     */
    public CardContentManager(ApduTransceiver coupling) {
        super(coupling);
    }
}

/*- End of file --------------------------------------------------------------*/
