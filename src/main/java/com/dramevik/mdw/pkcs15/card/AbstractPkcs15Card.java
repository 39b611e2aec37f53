/*
 * Keeps an in-memory model of the PKCS#15 applications on a smart card and keeps it in step with
 * the card as keys, certificates and key containers are created or deleted. discoverContent reads
 * EF.DIR and registers each application in cardDirectory. It then rebuilds credentials, keys,
 * certificates and optionally data objects, in that order, because later maps refer to earlier
 * ones. Write operations pick an application and select it when it is not current, or always on
 * microSD terminals. They send subclass-built APDUs, append to or rewrite directory files at
 * offsets tracked in EfDirectory, and bump CardCF. currentDirectory and the inherited maps keys,
 * securityObjects, credentials and dataObjects are shared by every operation.
 */
package com.dramevik.mdw.pkcs15.card;

import com.dramevik.mdw.acr.AccessControlMaps;
import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.AdfRegistry;
import com.dramevik.mdw.application.CardFiles;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.FileCommandType;
import com.dramevik.mdw.acr.Pkcs15Reader;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.card.BaseCardCommands;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.p15.P15BiometricCredential;
import com.dramevik.mdw.credential.p15.PinCredential;
import com.dramevik.mdw.data.security.SecurityData;
import com.dramevik.mdw.asn1.X509CertificateObject;
import com.dramevik.mdw.security.p15.PinRecord;
import com.dramevik.mdw.security.p15.KeyDescriptorEncoder;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.SecurityViolationException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.exception.pkcs15.Iso781615ParsingException;
import com.dramevik.mdw.pace.IsoPublicKey;
import com.dramevik.mdw.asn1.AccessControlObject;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.ApplicationDescriptor;
import com.dramevik.mdw.asn1.AuthExpression;
import com.dramevik.mdw.asn1.AccessMode;
import com.dramevik.mdw.asn1.KeyAccessFlags;
import com.dramevik.mdw.asn1.CertificateValueChoice;
import com.dramevik.mdw.asn1.RsaPublicKeyValue;
import com.dramevik.mdw.asn1.X509CertificateAttributes;
import com.dramevik.mdw.asn1.DataChoice;
import com.dramevik.mdw.asn1.DataObjectChoice;
import com.dramevik.mdw.asn1.KeyObjectInfo;
import com.dramevik.mdw.asn1.ECPoint;
import com.dramevik.mdw.asn1.EcParameterChoice;
import com.dramevik.mdw.asn1.PublicEcKeyObject;
import com.dramevik.mdw.asn1.ExtendedKeyRecord;
import com.dramevik.mdw.asn1.PathEntry;
import com.dramevik.mdw.asn1.FlagsBitString;
import com.dramevik.mdw.asn1.IntegerValue3;
import com.dramevik.mdw.asn1.KeyValue;
import com.dramevik.mdw.asn1.ObjectFlags;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.asn1.OpaqueDataObject;
import com.dramevik.mdw.asn1.OperationsOrReferenceChoice;
import com.dramevik.mdw.asn1.ParametersWithOperations;
import com.dramevik.mdw.asn1.PathOrUrlChoice;
import com.dramevik.mdw.asn1.PrivateKeyChoice;
import com.dramevik.mdw.asn1.PrivateKeyDescription;
import com.dramevik.mdw.asn1.PublicKeyType;
import com.dramevik.mdw.asn1.PublicKeyData;
import com.dramevik.mdw.asn1.RsaPublicKeyChoice;
import com.dramevik.mdw.asn1.RsaPublicKey;
import com.dramevik.mdw.asn1.UTF8Text;
import com.dramevik.mdw.file.FileIds;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.KeyRecordPair;
import com.dramevik.mdw.security.PrivateKeyRecord;
import com.dramevik.mdw.security.PublicKeyRecord;
import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;
import com.dramevik.mdw.security.SignatureScheme.PaddingScheme;
import com.dramevik.mdw.security.p15.P15KeyContainer;
import com.dramevik.mdw.security.p15.P15DataContainer;
import com.dramevik.mdw.security.p15.P15KeyContainer;
import com.dramevik.mdw.security.p15.P15PrivateKey;
import com.dramevik.mdw.security.p15.P15PrivateKeyRecord;
import com.dramevik.mdw.security.p15.P15PublicKeyRecord;
import com.dramevik.mdw.security.p15.PrivateKeyEncoder;
import com.dramevik.mdw.asn1.SecurityInfoEntry;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.apdu.ReadBinaryApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu;
import com.dramevik.mdw.smartcardio.apdu.UpdateBinaryApdu;
import com.dramevik.mdw.smartcardio.apdu.ResponseType;
import com.dramevik.mdw.smartcardio.apdu.SelectMode;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;
import org.openmuc.mdw.jasn1.ber.types.BerBoolean;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for PKCS#15 card applications. It reads and updates the PKCS#15 directories
 * (certificates, private and public keys, data containers) of the applications on the card;
 * subclasses build the card-specific APDUs.
 */
public abstract class AbstractPkcs15Card extends BaseCardCommands {

    final static private Logger logger = LoggerFactory.getLogger(AbstractPkcs15Card.class);

    /**
     * Registry key of the application believed to be selected on the card; it is looked up in both
     * getAdfs() and getCardDirectory(). Operations compare their target application with the entry
     * it names and skip the SELECT when they match, so it has to follow every select. selectAid
     * and selectDirectory update it when the AID or path is known, and discoverContent sets it
     * explicitly.
     */
    protected String currentDirectory;

    /**
     * Registry of applications found by discoverContent. getAdfs() maps names to access rule
     * records holding AID, description and read-only flag, and getCardDirectory() maps names to
     * parsed directory content (EfDirectory). It is cleared and refilled on every discovery.
     */
    protected AdfRegistry cardDirectory;

    /**
     * Public key records by unique name, filled by closeSession and createSecurityObject.
     * findNextAvailableP15Id and writeCertificate read it to avoid P15 ID clashes. As a
     * ConcurrentHashMap it rejects null names and values.
     */
    private Map<String, KeyRecordInfo> publicKeys;

    /**
     * Starts with an empty registry and "OT AWP" as the current directory, the same name
     * findWriteableApplication prefers. Most operations look up the registry, which stays empty
     * until discoverContent has run and made the real selection.
     */
    protected AbstractPkcs15Card(SecureCardStack channel) {
        super(channel);
        publicKeys = new ConcurrentHashMap<>();
        currentDirectory = "OT AWP";
        cardDirectory = new AdfRegistry();
    }

    /**
     * Splits data into UPDATE BINARY commands of at most 255 bytes, advancing the offset by 255
     * per chunk; up to 255 bytes go out as one command. Example: offset 0 and 600 bytes give nr =
     * 600 / 255 + 1 = 3 commands. They carry bytes 0-254 at offset 0, bytes 255-509 at offset 255,
     * and the last 600 % 255 = 90 bytes at offset 510.
     */
    protected static List<CommandAPDU> buildUpdateBinaryApdus(short offset, byte[] data) {
        logger.debug("updateBinaryEF");

        List<CommandAPDU> cmdApdus = new ArrayList<>();

        short currentOffset = offset;

        if (data.length <= 255) {
            cmdApdus.add(UpdateBinaryApdu.create()
                    .setOffset(currentOffset)
                    .setData(data)
                    .build());

        } else {
            int nr = (data.length / 255) + 1;
            int index = 0;

            for (int i = 1; i <= nr; i++) {
                byte[] tmp;

                if (i != nr) {
                    tmp = new byte[255];

                    System.arraycopy(data, index, tmp, 0, 255);

                    cmdApdus.add(UpdateBinaryApdu.create()
                            .setOffset(currentOffset)
                            .setData(tmp)
                            .build());

                    // The offset is a short, so the whole write must end at or below
                    // Short.MAX_VALUE (32767). The check runs before each advance and throws
                    // instead of letting the short wrap negative. Example: offset 32000 with 1000
                    // bytes gives 33000 and fails on the first chunk.
                    if (Short.MAX_VALUE < (data.length + currentOffset)) {
                        throw new IllegalStateException("An error occurred while updating binary",
                                new ArithmeticException("Maximum offset value is reached"));
                    }

                    currentOffset += 255;
                    index += 255;

                } else {
                    // The last chunk holds the remainder of the data length modulo 255, copied
                    // from where the full chunks stopped.
                    tmp = new byte[data.length % 255];

                    System.arraycopy(data, index, tmp, 0, tmp.length);

                    cmdApdus.add(UpdateBinaryApdu.create()
                            .setOffset(currentOffset)
                            .setData(tmp)
                            .build());
                }
            }
        }
        return cmdApdus;
    }

    /**
     * Wraps each certificate descriptor in a P15PrivateKey and stores it in map under its label
     * made unique against names already there, so two certificates with one label both survive. A
     * certificate is paired with the first private key in keys, in that map's iteration order,
     * whose P15 ID equals the certificate's identifier; with no match the entry has no key. keys
     * must therefore be filled by closeSession first, which initialize ensures.
     */
    private void addCertificates(Map<String, CertificateEntry> map, List<P15KeyContainer> certs) {
        logger.debug("updateCertList");

        for (P15KeyContainer cert : certs) {
            P15PrivateKey certificateEntry;

            logger.debug("Cert: " + cert.getLabel());

            boolean found = false;
            String name = null;

            // Only P15PrivateKeyRecord entries can be paired; other key types in keys are passed
            // over.
            for (String keyName : keys.keySet()) {
                if (keys.get(keyName) instanceof P15PrivateKeyRecord) {
                    P15PrivateKeyRecord key = (P15PrivateKeyRecord) keys.get(keyName);

                    // MessageDigest.isEqual compares the two byte arrays by length and content.
                    if (MessageDigest.isEqual(key.getP15Id(), cert.getIdentifier())) {
                        found = true;
                        name = keyName;
                        break;
                    }
                }
            }

            if (found) {
                // The certificate object argument is null here; the entry gets only the
                // descriptor, the linked key record and this card.
                certificateEntry = new P15PrivateKey(cert, null, (P15PrivateKeyRecord) keys.get(name), this);
            } else {
                certificateEntry = new P15PrivateKey(cert, null, null, this);
            }
            String uniqueCertName = EncodingUtils.uniqueName(map.keySet(), cert.getLabel());

            map.put(uniqueCertName, certificateEntry);

            logger.debug("Certificate Alias: " + uniqueCertName + ", P15 ID = 0x" + HexUtils.bytesToHex(certificateEntry.getIdentifier()));

            if (found) {
                logger.debug("Association cert/key : " + cert.getLabel() + " / " + keys.get(name).getAlias() +
                        " (0x" + HexUtils.toHex(keys.get(name).getKeyRef()) + ")");
            }
        }
    }

    /**
     * Reads the bytes of a file addressed by a PKCS#15 path after navigating to the directory
     * named by parent. parent holds either an AID, which must belong to a registered application,
     * or a master-file path walked two bytes at a time. The file is then read through readFile
     * using the path's own path, or else the EFID or path of its application file reference; if
     * both are missing a DataException is thrown.
     */
    private byte[] readP15DataObject(BerOctetString parent, PathEntry path) throws GenericServiceException {
        byte[] data;

        logger.debug("readP15DataObject");

        // Null arguments fail at once with NullPointerException, and an empty parent value is a
        // data error since no directory could be selected.
        if (path == null || parent == null) {
            throw new NullPointerException("Null paths");
        }

        if (parent.value == null || parent.value.length == 0) {
            throw new DataException("Parent path for P15 data object is empty");
        }

        byte[] p15Path = parent.value;

        boolean found = false;

        // A path that does not start with the master file is an application identifier
        if (!(2 < p15Path.length && (p15Path.length & 1) == 0 && p15Path[0] == FileIds.masterFileId[0] && p15Path[1] == FileIds.masterFileId[1])) {
            // Example: a 2-byte parent is taken as an AID even when it equals the master file ID,
            // because the path branch needs more than two bytes and an even length.
            Aid aid = new Aid(p15Path);

            // The AID must match one registered ADF by equals; an unknown AID raises DataException
            // rather than selecting an application outside the registry.
            for (AccessRule rule : cardDirectory.getAdfs().values()) {
                if (rule.getAid().equals(aid)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // currentDirectory must name a registered ADF, since its AID decides below whether
                // a select is needed.
                if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
                    throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
                }

                // The select is skipped only when the wanted AID is already current and the
                // terminal is not a microSD reader; on microSD terminals the application is
                // selected every time.
                if (!cardDirectory.getAdfs().get(currentDirectory).getAid().equals(aid) ||
                        this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
                    selectAid(aid);
                }
            } else {
                throw new DataException("This certificate is located in an unknown application - ADF = " + aid.toString());
            }
        } else {
            // Example: a 6-byte path selects the directories at bytes 0-1, 2-3 and 4-5 in turn,
            // starting with the master file. Odd lengths were excluded above, so p15Path[i + 1]
            // stays in range.
            for (int i = 0; i < p15Path.length; i += 2) {
                selectDirectory(new byte[]{p15Path[i], p15Path[i + 1]});
            }
        }

        // An explicit path in the choice takes priority over the application file reference.
        if (path.getEfidOrTagChoice().getPath() != null) {
            data = readFile(path.getEfidOrTagChoice().getPath().value);
        } else if (path.getEfidOrTagChoice().getAppFileRef().getEfidOrPath() == null) {
            throw new DataException("Failed to retrieve file identifier (EFID)");
        } else {
            data = readFile(path.getEfidOrTagChoice().getAppFileRef().getEfidOrPath().value);
        }
        return data;
    }

    /**
     * Returns the lowest non-negative integer, written big-endian by BigInteger.toByteArray and
     * left-aligned in a zero-filled 20-byte array, that no in-memory certificate, private key or
     * public key uses as its P15 ID. Example: id 1 gives 0x01 then 19 zero bytes, and id 300 gives
     * 0x01 0x2C then 18 zero bytes. Every entry must be of the P15 record types, or the casts
     * throw ClassCastException.
     */
    private byte[] findNextAvailableP15Id() {
        logger.debug("findNextAvailableP15Id");

        byte[] obtainedId = new byte[20];
        boolean found = false;

        for (int id = 0; !found && id < Integer.MAX_VALUE; id++) {
            byte[] ib = BigInteger.valueOf(id).toByteArray();
            // The array is cleared on each try so bytes of a longer earlier candidate do not
            // linger in the next one.
            Arrays.fill(obtainedId, (byte) 0);
            System.arraycopy(ib, 0, obtainedId, 0, Math.min(20, ib.length));
            found = true;
            // Each collection is scanned in full; a single match sets found back to false and the
            // outer loop moves to the next candidate.
            for (CertificateEntry pk : securityObjects.values()) {
                if (Arrays.equals(obtainedId, ((P15PrivateKey) pk).getIdentifier())) {
                    found = false;
                }
            }
            for (KeyRecordInfo k : keys.values()) {
                if (Arrays.equals(obtainedId, ((P15PrivateKeyRecord) k).getP15Id())) {
                    found = false;
                }
            }
            for (KeyRecordInfo k : publicKeys.values()) {
                if (Arrays.equals(obtainedId, ((P15PublicKeyRecord) k).getP15Id())) {
                    found = false;
                }
            }
        }
        return obtainedId;
    }

    /**
     * Chooses the application for new objects in three passes over getAdfs(). The first pass takes
     * one whose description contains "OT AWP" ignoring case, the second the first not marked
     * read-only, and the last the first entry of all. Order within each pass follows the map's
     * iteration. The last pass can return a read-only application, which callers check. An empty
     * registry makes iterator().next() throw NoSuchElementException.
     */
    private String findWriteableApplication() {
        logger.debug("findWriteableApplication");

        for (Map.Entry<String, AccessRule> entry : cardDirectory.getAdfs().entrySet()) {
            if (entry.getValue().getDescription().toUpperCase().contains("OT AWP".toUpperCase())) {
                return entry.getKey();
            }
        }

        for (Map.Entry<String, AccessRule> entry : cardDirectory.getAdfs().entrySet()) {
            if (!entry.getValue().isReadOnly()) {
                return entry.getKey();
            }
        }
        return cardDirectory.getAdfs().entrySet().iterator().next().getKey();
    }

    /**
     * Reads the whole CardCF file, increments two counters in it and writes it back from offset 0.
     * The file must hold at least 10 bytes, since bytes 6 to 9 are accessed. Every operation that
     * changes directory files calls this as its last card step.
     */
    private void updateCardCf() throws GenericServiceException {
        logger.debug("updateCardCF");
        logger.info("== Update CardCF ==");

        byte[] data;

        // selectFile returns the file size, used as the READ BINARY length so the full content is
        // read in one command.
        int fileSize = selectFile(CardFiles.CARD_CF);

        try {
            ResponseAPDU response = channel.transmit(new ReadBinaryApdu()
                    .setLength(fileSize)
                    .build());

            if (response.isOk()) {
                data = response.getData();
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during read binary cardcf", e);
        }

        // Two 16-bit little-endian counters, each byte compared as unsigned
        if (((data[6] & 0xFF) + 1) <= 255) {
            ++data[6];
        } else {
            if (((data[7] & 0xFF) + 1) <= 255) {
                ++data[7];
                data[6] = 0;
            } else {
                data[6] = 0;
                data[7] = 0;
            }
        }

        // The second counter, bytes 8-9, is incremented the same way and independently of the
        // first.
        if (((data[8] & 0xFF) + 1) <= 255) {
            ++data[8];
        } else {
            if (((data[9] & 0xFF) + 1) <= 255) {
                ++data[9];
                data[8] = 0;
            } else {
                data[8] = 0;
                data[9] = 0;
            }
        }

        try {
            // The counters are written back over the whole file, and only the single response
            // returned for the command list is checked.
            ResponseAPDU response = channel.transmit(buildUpdateBinaryApdus((short) 0, data));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during update binary cardcf", e);
        }
    }

    /**
     * Returns the credential of the requested type that protects operation on the object named
     * alias. Creation operations ignore the alias and use the writeable application's user
     * credential. Otherwise alias is looked up in keys, then securityObjects, then dataObjects, so
     * an alias in several maps resolves by the first. Returns null when no matching credential is
     * listed or when alias names a credential; an alias found nowhere throws DataException.
     */
    @Override
    public Credential performOperation(CardOperation operation, String alias, Credential.CredentialType credentialType) throws DataException {
        logger.debug("findCredential");

        if (operation.equals(CardOperation.FILE_CREATE) ||
                operation.equals(CardOperation.KEY_CREATE) ||
                operation.equals(CardOperation.KEY_PAIR_GENERATE)) {
            if (credentialType.equals(Credential.CredentialType.Password)) {
                return findPasswordCredential();
            }
            return findBiometricCredential();
        } else if (keys.containsKey(alias)) {
            // The SDO command type depends on whether the key's application is read-only, so one
            // operation can map to different access rule entries.
            SdoCommandType type = SdoCommandType.fromSecurityOperation(operation,
                    ((P15PrivateKeyRecord) keys.get(alias)).getApplication().isReadOnly());

            if (((P15PrivateKeyRecord) keys.get(alias)).getAccessControlMap().containsKey(type)) {
                // The first credential of the wanted type in the rule list is returned, so list
                // order decides among several.
                for (Credential c : ((P15PrivateKeyRecord) keys.get(alias)).getAccessControlMap().get(type)) {
                    if (c.getType().equals(credentialType)) {
                        return c;
                    }
                }
            }
        } else if (securityObjects.containsKey(alias)) {
            FileCommandType type = FileCommandType.fromFileOperation(operation);

            if (((P15PrivateKey) securityObjects.get(alias)).getAccessRules().containsKey(type)) {
                for (Credential c : ((P15PrivateKey) securityObjects.get(alias)).getAccessRules().get(type)) {
                    if (c.getType().equals(credentialType)) {
                        return c;
                    }
                }
            }

            // Certificates fall back to the application's user credential when their rules list
            // none of the wanted type, unlike keys and data objects, which return null.
            if (credentialType.equals(Credential.CredentialType.Password)) {
                return findPasswordCredential();
            } else {
                return findBiometricCredential();
            }
        } else if (dataObjects.containsKey(alias)) {
            FileCommandType type = FileCommandType.fromFileOperation(operation);

            if (((SecurityData) dataObjects.get(alias)).getAccessMap().containsKey(type)) {
                for (Credential c : ((SecurityData) dataObjects.get(alias)).getAccessMap().get(type)) {
                    if (c.getType().equals(credentialType)) {
                        return c;
                    }
                }
            }
        } else if (!credentials.containsKey(alias)) {
            throw new DataException("Alias Not Found: " + alias);
        }
        return null;
    }

    /**
     * Subclasses decode the data of the final generate APDU into modulus and exponent for RSA, or
     * an EC point for ECC. requestPrivKeySize receives the value from nextFreeIndex, not a bit
     * length.
     */
    protected abstract IsoPublicKey parseKeyPairResponse(KeyAlgorithm algorithm, int requestPrivKeySize, byte[] data) throws GenericServiceException;

    /**
     * Generates a key pair on the card in the writeable application. It then writes a PrKD entry,
     * a PuKD entry, a DCOD entry and the CardCF counters, in that order. Each step transmits
     * before the next starts, so an exception leaves earlier card writes in place. A directory's
     * in-memory offset advances only after its own write succeeds. Only R1024, R2048, P256 and
     * P384 are accepted, and the authenticated credential must verify, otherwise
     * IllegalStateException is thrown.
     */
    @Override
    public final KeyRecordPair createSecurityObject(String alias, KeyAlgorithm algorithm) throws GenericServiceException {
        logger.debug("generateAsymetricKeyPair");

        List<CommandAPDU> apdus = new ArrayList<>();

        List<KeyAlgorithm> supportedAlgorithm = new ArrayList<>();
        supportedAlgorithm.add(KeyAlgorithm.R1024);
        supportedAlgorithm.add(KeyAlgorithm.R2048);
        supportedAlgorithm.add(KeyAlgorithm.P256);
        supportedAlgorithm.add(KeyAlgorithm.P384);

        Objects.requireNonNull(alias, "Null alias");

        if (keys.containsKey(alias)) {
            throw new DataException("Alias already exists");
        }
        if (!supportedAlgorithm.contains(algorithm)) {
            throw new DataException("The algorithm " + algorithm.name + " is not supported");
        }

        // authenticatedId comes from the superclass. verifyCredential may select the credential's
        // owning application, which is why the target application is selected only afterwards.
        if (!credentials.containsKey(authenticatedId) || !verifyCredential(credentials.get(authenticatedId))) {
            throw new IllegalStateException("Not authenticated");
        }

        String aid = findWriteableApplication();

        if (!cardDirectory.getCardDirectory().containsKey(aid)) {
            throw new IllegalStateException("Selected directory (ADF) \"" + aid +
                    "\" does not contain a cryptographic information application (CIA)");
        } else if (cardDirectory.getCardDirectory().get(aid).isReadOnly()) {
            throw new IllegalStateException("Selected directory (ADF) \"" + aid + "\" is read only");
        }

        // The target is reselected when it differs from currentDirectory or on microSD terminals.
        // selectAid then updates currentDirectory, which is checked again below.
        if (!aid.equals(currentDirectory) || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(cardDirectory.getCardDirectory().get(aid).getAid());
        }

        if (!cardDirectory.getCardDirectory().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory +
                    "\" does not contain an cryptographic information application (CIA)");
        }

        EfDirectory currentApplication = cardDirectory.getCardDirectory().get(currentDirectory);

        // The offsets are cast to short below, so each directory's fill level must not exceed
        // Short.MAX_VALUE (32767).
        if (Short.MAX_VALUE < currentApplication.getKeyRefCount()) {
            throw new IllegalStateException("Private Key Directory size " + currentApplication.getKeyRefCount() + " is greater than 65535.");
        } else if (Short.MAX_VALUE < currentApplication.getAidCount()) {
            throw new IllegalStateException("Public Key Directory size " + currentApplication.getAidCount() + " is greater than 65535.");
        } else if (Short.MAX_VALUE < currentApplication.getEntryCount()) {
            throw new IllegalStateException("Data Container Object Directory size " + currentApplication.getEntryCount() + " is greater than 65535.");
        }

        logger.info("Generating key pair with label " + alias + " on " + currentDirectory);

        // The three directory files are addressed by their explicit paths, and each offset is the
        // number of bytes already used, so new entries are appended right after the existing ones.
        byte[] prkDPath = currentApplication.getKeyRefPath().getEfidOrTagChoice().getPath().value;
        short prkDOffset = (short) (currentApplication.getKeyRefCount());

        byte[] pbkDPath = currentApplication.getAidPath().getEfidOrTagChoice().getPath().value;
        short pbkDOffset = (short) (currentApplication.getAidCount());

        byte[] cdPath = currentApplication.getEntryPath().getEfidOrTagChoice().getPath().value;
        short cdOffset = (short) (currentApplication.getEntryCount());

        // nextFreeIndex supplies the key slot; OR-ing 0x80 forms the key reference, so index 3
        // gives 0x83. Comparisons elsewhere mask with 0x7f to recover the slot.
        int actualKeySize = currentApplication.nextFreeIndex();
        // The discovery tag links the key to its DCOD entry and is also handed to the generate
        // APDUs.
        byte[] dodId = currentApplication.buildDiscoveryTag();

        // The P15 ID is chosen before any write, so the private key, public key and their
        // descriptors all carry the same ID.
        OctetStringValue p15Id = new OctetStringValue(findNextAvailableP15Id());

        byte[] modulus = null, exponent = null, ecPoint = null;

        List<CommandAPDU> cmdApdus = buildGenerateKeyPairApdus(currentApplication, algorithm,
                actualKeySize, p15Id, dodId);

        // The last APDU generates the key pair and returns the public key
        CommandAPDU apdu = cmdApdus.remove(cmdApdus.size() - 1);

        try {
            // The setup commands go out as one batch and only its returned response is checked.
            // The final command is sent alone so its response data can be parsed.
            ResponseAPDU response = channel.transmit(cmdApdus);

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate asymmetric keypair operation", e);

        }

        IsoPublicKey isoPublicKey = new IsoPublicKey();

        try {
            ResponseAPDU response = channel.transmit(apdu);

            if (response.isOk()) {
                // The response must decode for the given algorithm: RSA fills modulus and
                // exponent, ECC fills the EC point, and the unused fields stay null.
                isoPublicKey = parseKeyPairResponse(algorithm, actualKeySize, response.getData());

                if (algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
                    modulus = isoPublicKey.getModulus();
                    exponent = isoPublicKey.getExponent();
                } else if (algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
                    ecPoint = isoPublicKey.getEcPoint();
                }
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate asymmetric key pair", e);
        }

        // The private key descriptor carries the alias as label, the key reference, the P15 ID and
        // the algorithm. The last argument is true here and false for imported keys in
        // createCredential.
        PrivateKeyChoice privKeyItem = PrivateKeyEncoder.encodePrivateKey(new UTF8Text(alias.getBytes()),
                new IntegerValue3(actualKeySize | 0x80),
                p15Id,
                algorithm,
                true);

        int index;
        byte[] lst;

        // ReverseByteArrayOutputStream encodes BER from the end backwards, and getArray returns
        // just the encoded bytes, so index is the entry length.
        try (ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(1_000, true)) {
            privKeyItem.encode(os);

            index = os.getArray().length;
            lst = os.getArray();
        } catch (IOException e) {
            IOException exception = e;
            throw new GenericServiceException("Error when encoding P15 PrivateKeyChoice", exception);
        }

        // selectFile makes the PrKD the current file for the update commands and returns its size,
        // which the subclass builder receives.
        int entryLength = selectFile(prkDPath);

        try {
            ResponseAPDU response = channel.transmit(buildUpdateBinaryApdu(prkDPath, prkDOffset, entryLength, index, lst));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate asymmetric keypair operation", e);
        }

        // The stored fill level advances by the entry length, so the next entry is written right
        // after this one.
        currentApplication.setKeyRefCount(prkDOffset + index);

        UTF8Text prkDLabel = new UTF8Text(alias.getBytes());
        IntegerValue3 prkDKeyId = new IntegerValue3(actualKeySize | 0x80);

        PublicKeyType pubKeyItem = new PublicKeyType();

        // The public key descriptor built below reuses this label, flags and access rules, and
        // also the private key's class attributes, including P15 ID and key reference.
        AccessControlObject prkDAccessControl = new AccessControlObject(); // Common Object Attributes

        ObjectFlags prkDFlags = new ObjectFlags(new byte[]{0x40}, 2); // Flags

        // Auth object 0x01 is the fixed condition of the rule sets named use and decipher, while
        // those named read and sign carry the always condition.
        OctetStringValue authObjectId = new OctetStringValue(new byte[]{0x01});

        AccessRuleSet prkDAccVecRead = new AccessRuleSet();
        AccessMode prkDAccModeRead = new AccessMode(new byte[]{(byte) 0x80}, 1);
        AuthExpression prkDSecuCondRead = new AuthExpression();
        BerNull always = new BerNull();
        prkDSecuCondRead.setAlways(always);
        prkDAccVecRead.setAccessMode(prkDAccModeRead);
        prkDAccVecRead.setSecurityCondition(prkDSecuCondRead);

        AccessRuleSet prkDAccVecUse = new AccessRuleSet();
        AccessMode prkDAccModeUse = new AccessMode(new byte[]{0x40}, 2);
        AuthExpression prkDSecuCondUse = new AuthExpression();
        prkDSecuCondUse.setAuthId(authObjectId);
        prkDAccVecUse.setAccessMode(prkDAccModeUse);
        prkDAccVecUse.setSecurityCondition(prkDSecuCondUse);

        AccessRuleSet prkDAccVecDecipher = new AccessRuleSet();
        AccessMode prkDAccModeDecipher = new AccessMode(new byte[]{0x10}, 4);
        AuthExpression prkDSecuCondDecipher = new AuthExpression();
        prkDSecuCondDecipher.setAuthId(authObjectId);
        prkDAccVecDecipher.setAccessMode(prkDAccModeDecipher);
        prkDAccVecDecipher.setSecurityCondition(prkDSecuCondDecipher);

        AccessRuleSet prkDAccVecSign = new AccessRuleSet();
        AccessMode prkDAccModeSign = new AccessMode(new byte[]{0x00, (byte) 0x80}, 9);
        AuthExpression prkDSecuCondSign = new AuthExpression();
        BerNull always2 = new BerNull();
        prkDSecuCondSign.setAlways(always2);
        prkDAccVecSign.setAccessMode(prkDAccModeSign);
        prkDAccVecSign.setSecurityCondition(prkDSecuCondSign);

        AccessControlObject.AccessRules prkDAccRules = new AccessControlObject.AccessRules();
        List<AccessRuleSet> prkDAccRulesEntries = prkDAccRules.getEntries();

        prkDAccRulesEntries.add(prkDAccVecRead);
        prkDAccRulesEntries.add(prkDAccVecUse);
        prkDAccRulesEntries.add(prkDAccVecDecipher);
        prkDAccRulesEntries.add(prkDAccVecSign);

        prkDAccessControl.setLabel(prkDLabel); // Label
        prkDAccessControl.setFlags(prkDFlags); // Flags
        prkDAccessControl.setAccessControlRules(prkDAccRules);

        PrivateKeyDescription prkDClassAttr = new PrivateKeyDescription(); // Common Key Attributes
        FlagsBitString prkDClassUsage = new FlagsBitString(new byte[]{(byte) 0x8B}, 8);

        BerBoolean prkDClassNative = new BerBoolean(false); // Native

        KeyAccessFlags prkDClassAccess = new KeyAccessFlags(new byte[]{0x48}, 5);

        prkDClassAttr.setIdentifier(p15Id); // Identifier
        prkDClassAttr.setUsage(prkDClassUsage); // Usage
        prkDClassAttr.setNativeBool(prkDClassNative); // Native
        prkDClassAttr.setAccessFlags(prkDClassAccess); // Access Flags
        prkDClassAttr.setKeyReference(prkDKeyId); // Key Reference

        // For RSA, the modulus and exponent returned by the card are stored directly, and the
        // modulus length is taken from algorithm.privBitLength.
        if (algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
            KeyValue value = new KeyValue();
            RsaPublicKeyValue type = new RsaPublicKeyValue();
            RsaPublicKeyChoice inf = new RsaPublicKeyChoice();
            RsaPublicKey raw = new RsaPublicKey();

            raw.setModulus(new BerInteger(new BigInteger(modulus)));
            raw.setPublicExponent(new BerInteger(new BigInteger(exponent)));

            inf.setRaw(raw);
            type.setDirect(inf);
            value.setValue(type);
            value.setModulusLength(new BerInteger(algorithm.privBitLength));

            KeyObjectInfo pubKeyRsa = new KeyObjectInfo();
            pubKeyRsa.setCommonObjectAttributes(prkDAccessControl);
            pubKeyRsa.setClassAttributes(prkDClassAttr);
            pubKeyRsa.setTypeAttributes(value);

            pubKeyItem.setRsaKey(pubKeyRsa);
        } else if (algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            // For ECC, the EC point is stored raw and the curve is named by algorithm.oid, whose
            // id list is turned into the int array BerObjectIdentifier expects.
            ExtendedKeyRecord value = new ExtendedKeyRecord();
            DataChoice data = new DataChoice();
            PublicKeyData type = new PublicKeyData();
            ECPoint raw = new ECPoint(ecPoint);

            type.setRaw(raw);
            data.setDirect(type);

            OperationsOrReferenceChoice key = new OperationsOrReferenceChoice();
            ParametersWithOperations valueRaw = new ParametersWithOperations();
            EcParameterChoice opsOid = new EcParameterChoice();
            opsOid.setNamedCurve(new BerObjectIdentifier(algorithm.oid.getIdList().stream().mapToInt(Integer::intValue).toArray()));
            valueRaw.setParameters(opsOid);
            key.setParamsAndOps(valueRaw);

            value.setValue(data);
            value.setKeyInfo(key);

            PublicEcKeyObject pubKeyEc = new PublicEcKeyObject();
            pubKeyEc.setCommonAttributes(prkDAccessControl);
            pubKeyEc.setClassAttributes(prkDClassAttr);
            pubKeyEc.setTypeAttributes(value);

            pubKeyItem.setEcKey(pubKeyEc);
        } else {
            // Any other algorithm family throws here, after the key has been generated and its
            // PrKD entry written.
            throw new DataException("Invalid key algorithm: " + algorithm.name);
        }

        int indexP;
        byte[] lstP;

        try (ReverseByteArrayOutputStream osP = new ReverseByteArrayOutputStream(1_000, true)) {
            pubKeyItem.encode(osP);

            indexP = osP.getArray().length;
            lstP = osP.getArray();
        } catch (IOException e) {
            IOException exception = e;
            throw new GenericServiceException("Error when encoding P15 PublicKeyChoice", exception);
        }

        // The PuKD entry is appended at the public key directory's fill level, which getAidCount
        // and setAidCount track.
        int entryLengthP = selectFile(pbkDPath);

        try {
            ResponseAPDU response = channel.transmit(buildUpdateBinaryApdu(pbkDPath, pbkDOffset, entryLengthP, indexP, lstP));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate asymmetric keypair operation", e);
        }

        currentApplication.setAidCount(pbkDOffset + indexP);

        // buildCspAttributes wraps the discovery tag into the opaque DCOD entry that ties the key
        // slot to a container.
        OpaqueDataObject referencedValue = KeyDescriptorEncoder.buildCspAttributes(dodId);

        int indexA;
        byte[] lstA;

        try (ReverseByteArrayOutputStream osA = new ReverseByteArrayOutputStream(1_000, true)) {
            referencedValue.encode(osA);

            indexA = osA.getArray().length;
            lstA = osA.getArray();
        } catch (IOException e) {
            IOException exception = e;
            throw new GenericServiceException("Error when encoding P15 DataObjectOpaqueDO", exception);
        }

        int entryLengthA = selectFile(cdPath);

        try {
            ResponseAPDU response = channel.transmit(buildUpdateBinaryApdu(cdPath, cdOffset, entryLengthA, indexA, lstA));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate asymmetric keypair operation", e);
        }

        currentApplication.setEntryCount(cdOffset + indexA);

        DataObjectChoice value = new DataObjectChoice();
        value.setOpaqueDO(referencedValue);

        // The DCOD entry is also kept in memory so a later key delete can find it and re-encode
        // the others.
        currentApplication.getDiscoveryEntries().add(new P15DataContainer(value, currentApplication));

        // CardCF is bumped only after all three directory files have been written.
        updateCardCf();

        // The in-memory record gets an access control map built from the current credentials, just
        // like keys loaded by closeSession.
        P15PrivateKeyRecord privKey = new P15PrivateKeyRecord(privKeyItem, currentApplication, currentApplication);
        privKey.setAccessControlMap(AccessControlMaps.buildSdoAcrMap(privKey.getAccessControlList(),
                privKey.getProtectingAuthId(), credentials, privKey));

        currentApplication.getKeyRefs().add(privKey);
        currentApplication.getAidRefs().add(new P15PublicKeyRecord(pubKeyItem, currentApplication, currentApplication));

        // The private key is stored under the caller's alias as given, while the public key gets a
        // name made unique among existing public key names.
        keys.put(alias, privKey);
        publicKeys.put(EncodingUtils.uniqueName(publicKeys.keySet(), alias), currentApplication.getAidRefs().get(currentApplication.getAidRefs().size() - 1));

        // The pair is read back from the ends of the two lists, which are the records appended
        // just above.
        return new KeyRecordPair((PublicKeyRecord) currentApplication.getAidRefs().get(currentApplication.getAidRefs().size() - 1),
                (PrivateKeyRecord) currentApplication.getKeyRefs().get(currentApplication.getKeyRefs().size() - 1));
    }

    /**
     * Imports given key components into the writeable application. It writes the key through
     * subclass APDUs, then a PrKD entry, a DCOD entry and CardCF, in that order; no public key
     * entry is written. Returns null without touching the card if the authenticated credential
     * does not verify. With a certificate, the key takes the P15 ID of a matching certificate, and
     * that certificate entry is relinked to the new key.
     */
    @Override
    public final KeyRecordInfo createCredential(String alias, KeyComponents components, Certificate certificate) throws GenericServiceException {
        logger.debug("writeKey");

        Objects.requireNonNull(alias, "Null alias");

        if (keys.containsKey(alias)) {
            throw new DataException("Alias already exists");
        }

        if (!credentials.containsKey(authenticatedId) || !verifyCredential(credentials.get(authenticatedId))) {
            logger.error("User is not authenticated");
            return null;
        }

        String aid = findWriteableApplication();

        if (!cardDirectory.getCardDirectory().containsKey(aid)) {
            throw new IllegalStateException("Selected directory (ADF) \"" + aid +
                    "\" does not contain a cryptographic information application (CIA)");
        } else if (cardDirectory.getCardDirectory().get(aid).isReadOnly()) {
            throw new IllegalStateException("Selected directory (ADF) \"" + aid + "\" is read only");
        }

        if (!aid.equals(currentDirectory) || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(cardDirectory.getCardDirectory().get(aid).getAid());
        }

        if (!cardDirectory.getCardDirectory().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory +
                    "\" does not contain an cryptographic information application (CIA)");

        }

        EfDirectory currentApplication = cardDirectory.getCardDirectory().get(currentDirectory);

        if (Short.MAX_VALUE < currentApplication.getKeyRefCount()) {
            throw new IllegalStateException("Private Key Directory size " + currentApplication.getKeyRefCount() + " is greater than 65535.");
        } else if (Short.MAX_VALUE < currentApplication.getEntryCount()) {
            throw new IllegalStateException("Data Container Object Directory size " + currentApplication.getEntryCount() + " is greater than 65535.");
        }

        logger.info("Writing key with label " + alias + " on " + currentDirectory);

        byte[] prkDPath = currentApplication.getKeyRefPath().getEfidOrTagChoice().getPath().value;
        short prkDOffset = (short) (currentApplication.getKeyRefCount());

        byte[] cdPath = currentApplication.getEntryPath().getEfidOrTagChoice().getPath().value;
        short cdOffset = (short) (currentApplication.getEntryCount());

        int actualKeySize = currentApplication.nextFreeIndex();
        byte[] dodId = currentApplication.buildDiscoveryTag();

        byte[] p15Id = findNextAvailableP15Id();

        String certAlias = "";

        // A candidate lies in this application, has no key holder and equals the given
        // certificate. It is passed over if some key of this application already uses its P15 ID.
        // The loop does not stop at a match, so with several candidates the last one in
        // securityObjects' iteration order wins.
        if (certificate != null) {
            // The key takes the P15 ID of a matching certificate that has no key yet
            for (Map.Entry<String, CertificateEntry> entry : securityObjects.entrySet()) {
                P15PrivateKey csEntry = (P15PrivateKey) entry.getValue();

                if (csEntry.getContainer().getDescription().equals(currentApplication) && !csEntry.getKeyHolder().isPresent() && certificate.equals(csEntry.getCertificate())) {
                    boolean exists = false;

                    for (KeyRecordInfo k : keys.values()) {
                        P15PrivateKeyRecord key = (P15PrivateKeyRecord) k;

                        if (key.getDirectory().equals(currentApplication) && Arrays.equals(csEntry.getIdentifier(), key.getP15Id())) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        p15Id = csEntry.getIdentifier();
                        certAlias = entry.getKey();
                    }
                }
            }

            // certAlias stays empty when no candidate passed, and at that point nothing has been
            // written to the card yet.
            if (certAlias.isEmpty()) {
                throw new DataException("No certificate associated with private key is found on smartcard");
            }
        }

        logger.info("Writing key with alias: " + alias + " on " + currentDirectory);

        PrivateKeyChoice privKeyItem = PrivateKeyEncoder.encodePrivateKey(new UTF8Text(alias.getBytes()),
                new IntegerValue3(actualKeySize | 0x80),
                new OctetStringValue(p15Id),
                components.getKeyAlgorithm(),
                false);

        try {
            // The key material is sent before its descriptor, so a failed load leaves no PrKD
            // entry pointing at an empty slot.
            ResponseAPDU response = channel.transmit(buildWriteKeyApdus(currentApplication, components,
                    actualKeySize, dodId, p15Id));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during load private key operation", e);
        }

        int index;
        byte[] lst;

        try (ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(1_000, true)) {
            privKeyItem.encode(os);

            index = os.getArray().length;
            lst = os.getArray();
        } catch (IOException e) {
            IOException exception = e;
            throw new GenericServiceException("Error when encoding P15 PrivateKeyChoice", exception);
        }

        int entryLength = selectFile(prkDPath);

        try {
            ResponseAPDU response = channel.transmit(buildUpdateBinaryApdu(prkDPath, prkDOffset, entryLength, index, lst));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during load private key operation", e);
        }

        currentApplication.setKeyRefCount(prkDOffset + index);

        OpaqueDataObject referencedValue = KeyDescriptorEncoder.buildCspAttributes(dodId);

        int indexA;
        byte[] lstA;

        try (ReverseByteArrayOutputStream osA = new ReverseByteArrayOutputStream(1_000, true)) {
            referencedValue.encode(osA);

            indexA = osA.getArray().length;
            lstA = osA.getArray();
        } catch (IOException e) {
            IOException exception = e;
            throw new GenericServiceException("Error when encoding P15 DataObjectOpaqueDO", exception);
        }

        int entryLengthA = selectFile(cdPath);

        try {
            ResponseAPDU response = channel.transmit(buildUpdateBinaryApdu(cdPath, cdOffset, entryLengthA, indexA, lstA));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during load private key operation", e);
        }

        currentApplication.setEntryCount(cdOffset + indexA);

        DataObjectChoice value = new DataObjectChoice();
        value.setOpaqueDO(referencedValue);

        currentApplication.getDiscoveryEntries().add(new P15DataContainer(value, currentApplication));

        updateCardCf();

        P15PrivateKeyRecord privKey = new P15PrivateKeyRecord(privKeyItem, currentApplication, currentApplication);
        privKey.setAccessControlMap(AccessControlMaps.buildSdoAcrMap(privKey.getAccessControlList(),
                privKey.getProtectingAuthId(), credentials, privKey));

        currentApplication.getKeyRefs().add(privKey);

        keys.put(alias, privKey);

        // The certificate entry is replaced rather than changed: the same descriptor and
        // certificate are paired with the new private key under the same alias.
        if (!certAlias.isEmpty()) {
            P15PrivateKey cert = (P15PrivateKey) securityObjects.get(certAlias);

            securityObjects.remove(certAlias);

            securityObjects.put(certAlias, new P15PrivateKey(cert.getContainer(),
                    cert.getCertificate(), privKey, this));
        }
        return privKey;
    }

    /**
     * Builds the command that removes the key object itself. createFile sends it after the key
     * container file and DCOD updates and before the PrKD is rewritten.
     */
    protected abstract CommandAPDU buildDeleteKeyApdu(KeyRecordInfo keyRecord) throws DataException;

    /**
     * Reads and parses the X.509 certificate stored under alias. If the entry's read rule lists
     * credentials, at least one must verify, else null is returned; an empty or absent list means
     * no check. The bytes come directly from the descriptor, or from a file read through
     * readP15DataObject when the value is indirect.
     */
    @Override
    public final X509Certificate loadCertificate(String alias) throws GenericServiceException {
        logger.debug("readCertificate");

        CertificateFactory certFactory;
        byte[] cert;

        Objects.requireNonNull(alias, "Null alias");

        if (!securityObjects.containsKey(alias)) {
            throw new DataException("No found certificate with alias: " + alias);
        } else if (!(securityObjects.get(alias) instanceof P15PrivateKey)) {
            throw new DataException("Wrong type for certificate with alias (" + alias + "): " +
                    securityObjects.get(alias).getClass().getSimpleName());
        }

        P15PrivateKey certEntry = (P15PrivateKey) securityObjects.get(alias);

        EfDirectory currentApplication = certEntry.getContainer().getDescription();
        AccessRule aid = certEntry.getContainer().getFilePath();

        if (certEntry.getAccessRules().containsKey(FileCommandType.fromFileOperation(CardOperation.FILE_READ)) &&
                !certEntry.getAccessRules().get(FileCommandType.fromFileOperation(CardOperation.FILE_READ)).isEmpty()) {
            boolean authenticated = false;
            // Every listed credential is tried even after one succeeds, and each verifyCredential
            // call may select that credential's application.
            for (Credential credential : certEntry.getAccessRules().get(FileCommandType.fromFileOperation(CardOperation.FILE_READ))) {
                if (verifyCredential(credential)) {
                    authenticated = true;
                }
            }
            if (!authenticated) {
                logger.error("User is not authenticated");
                return null;
            }
        }

        // The entry's access rule record must be one of the registered ADFs, compared by equals.
        if (!cardDirectory.getAdfs().containsValue(aid)) {
            throw new DataException("This certificate description is located in an unknown application - ADF = " +
                    currentApplication.getDescription());
        }

        if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
        } else if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory)) || this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(aid.getAid());
        }

        // Fails only when all three certificate lists of the application are empty.
        if (currentApplication.getPathRefs().isEmpty() &&
                currentApplication.getTrustedCertificates().isEmpty() &&
                currentApplication.getUsefulCertificates().isEmpty()) {
            throw new IllegalStateException("Certificate Directory is empty");
        }

        logger.info("Reading certificate with alias " + alias + " on " + currentDirectory);

        if (certEntry.getContainer().getKeyRecord().getTypeAttributes().getValue().getDirect() != null) {
            cert = certEntry.getContainer().getKeyRecord().getTypeAttributes().getValue().getDirect().value;
        } else if (certEntry.getContainer().getKeyRecord().getTypeAttributes().getValue().getIndirect() != null) {

            PathEntry path = certEntry.getContainer().getKeyRecord().getTypeAttributes().getValue().getIndirect().getPath();

            BerOctetString parent = new BerOctetString();

            // The parent directory is chosen in this order: the file reference's own application
            // reference, the application's AID attribute, its directory info path, and finally the
            // bytes of the ADF's AID.
            if (path.getEfidOrTagChoice().getAppFileRef() != null &&
                    path.getEfidOrTagChoice().getAppFileRef().getAppFileRef() != null) {
                parent = path.getEfidOrTagChoice().getAppFileRef().getAppFileRef();
            } else if (currentApplication.getAidAttr().isPresent()) {
                parent = currentApplication.getAidAttr().get();
            } else if (currentApplication.getDirectoryInfo().isPresent() &&
                    currentApplication.getDirectoryInfo().get().getPath() != null) {
                parent = currentApplication.getDirectoryInfo().get().getPath();
            } else {
                parent = new BerOctetString(aid.getAid().getBytes());
            }

            cert = readP15DataObject(parent, path);
        } else {
            throw new DataException("Missing path in P15 structure of the certificate");
        }

        X509Certificate c;

        try {
            // The X.509 CertificateFactory accepts DER or PEM input; any other bytes raise
            // CertificateException, which is rethrown as GenericServiceException.
            certFactory = CertificateFactory.getInstance("X.509");
            c = (X509Certificate) certFactory.
                    generateCertificate(new ByteArrayInputStream(cert));
        } catch (CertificateException e) {
            throw new GenericServiceException("Fail to parse X.509 Certificate", e);
        }
        return c;
    }

    /**
     * Must return a mutable, non-empty list. createSecurityObject removes the last command, sends
     * the rest as one batch, then sends the last alone and parses its response as the public key.
     */
    protected abstract List<CommandAPDU> buildGenerateKeyPairApdus(EfDirectory dirRecord, KeyAlgorithm algorithm, int requestPrivKeySize, OctetStringValue p15Id, byte[] dodId) throws GenericServiceException;

    /**
     * Builds the commands that load the key components into slot requestPrivKeySize; destination
     * receives the discovery tag from buildDiscoveryTag.
     */
    protected abstract List<CommandAPDU> buildWriteKeyApdus(EfDirectory dirRecord, KeyComponents components, int requestPrivKeySize, byte[] destination, byte[] p15Id) throws GenericServiceException;

    /**
     * destination is the application's path tag, the same value stored in the certificate's CD
     * entry as its indirect path.
     */
    protected abstract List<CommandAPDU> buildWriteCertificateApdus(EfDirectory dirRecord, Certificate certificate, byte[] destination) throws GenericServiceException;

    /**
     * fileId is the certificate file's key ID in removeKey and the key container's data in
     * createFile.
     */
    protected abstract List<CommandAPDU> buildDeleteFileApdu(EfDirectory dirRecord, byte[] fileId);

    /**
     * Called with the directory file already selected by selectFile. It receives that file's path,
     * the byte offset to write at, the size selectFile reported, and the encoded entry with its
     * length.
     */
    protected abstract List<CommandAPDU> buildUpdateBinaryApdu(byte[] id, short offset, int entryLength, int index, byte[] apdu);

    /**
     * Rebuilds everything from the card. It selects the master file, reads EF.DIR, parses and
     * registers each listed application, then rebuilds credentials, keys and certificates. Data
     * objects are loaded only when preloadFileSystem is true. It throws GenericServiceException
     * when no application yields a CIA directory. It ends by selecting the writeable application,
     * so later operations start from a known current directory.
     */
    @Override
    public void discoverContent(boolean preloadFileSystem) throws GenericServiceException {
        logger.info("Content Discovery Process -- Start");

        long start = System.nanoTime();

        // Clearing first makes the registry reflect only this run; the other maps are replaced by
        // the rebuild steps below.
        cardDirectory.clear();
        ResponseAPDU response;

        try {
            response = channel.transmit(SelectApdu.SelectFileApdu.create()
                    .setPath(FileIds.masterFileId)
                    .setReferenceControl(SelectMode.SELECT_MF_DF_OR_EF)
                    .build());

            if (!response.isOk()) {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during select Master File", e);
        }

        for (ApplicationDescriptor entry : Pkcs15Reader.readEfDir(this)) {

            Aid aid = new Aid(entry.getAid().value);

            EfDirectory ad = new EfDirectory(aid, this);

            try {
                // One parse failure aborts the whole discovery, and the error is wrapped with the
                // application label.
                ad.parseEfDir(entry);
            } catch (GenericServiceException e) {
                throw new GenericServiceException("Fail to parse ciaInfo for application : " + entry.getLabel(), e);
            } catch (Iso781615ParsingException e) {
                throw new GenericServiceException("Fail to parse DirRecord  : " + entry.getLabel(), e);
            }
            cardDirectory.register(ad);

        }

        if (cardDirectory.getCardDirectory().isEmpty()) {
            throw new GenericServiceException("No Cryptographic Information Application (CIA) Found");
        }

        // Order matters: credentials come first because key access maps refer to them, keys next
        // because certificates are paired with keys by P15 ID, and certificates last.
        loadApplet();
        closeSession();
        initialize();

        if (preloadFileSystem) {
            openSession();
        }

        String app = findWriteableApplication();

        // currentDirectory is blanked before the select and set to the chosen name afterwards, so
        // it ends up naming that name whatever selectAid stored.
        currentDirectory = "";

        selectAid(cardDirectory.getAdfs().get(app).getAid());

        currentDirectory = app;

        long stop = System.nanoTime() - start;

        logger.debug("Discovery Card Content - Execution Time : " + (stop / 1000000) + " ms");

        logger.info("Content Discovery Process -- End");
    }

    /**
     * For a local credential, selects the owning application (the PIN owner or the biometric app
     * owner) before delegating to the superclass check. Non-local credentials are checked without
     * a select. The owner must be a registered ADF, and currentDirectory must name one.
     */
    @Override
    public final boolean verifyCredential(Credential credential) throws GenericServiceException {
        logger.debug("isAuthenticated");

        AccessRule aid;

        Objects.requireNonNull(credential, "Null credential");

        if (credential.isLocal()) {
            if (credential.getType().equals(Credential.CredentialType.Password)) {
                aid = ((PinCredential) credential).getOwner();
            } else {
                aid = ((P15BiometricCredential) credential).getAppOwner();
            }

            if (!cardDirectory.getAdfs().containsValue(aid)) {
                throw new DataException("This credential is located in an unknown application - ADF = " +
                        aid.getDescription());
            }

            if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
                throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
            }

            if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory))
                    || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
                selectAid(aid.getAid());
            }
        }
        return super.verifyCredential(credential);
    }

    /**
     * Like verifyCredential, selects the owning application of a local credential, then lets the
     * superclass present credentialValue. A credential that is not a value in credentials gets
     * false before any card access.
     */
    @Override
    public boolean verifyCredentialSignature(Credential credential, byte[]
            credentialValue) throws DataException, CredentialValueException, GenericSWException, TransmitException {
        logger.debug("authenticate");

        AccessRule aid;

        Objects.requireNonNull(credential, "Null credential");
        Objects.requireNonNull(credentialValue, "Null buffer");

        if (!credentials.containsValue(credential)) {
            logger.error("Credential (" + credential.getId() + ") not found");
            return false;
        }

        if (credential.isLocal()) {
            if (credential.getType().equals(Credential.CredentialType.Password)) {
                aid = ((PinCredential) credential).getOwner();
            } else {
                aid = ((P15BiometricCredential) credential).getAppOwner();
            }

            if (!cardDirectory.getAdfs().containsValue(aid)) {
                throw new DataException("This credential is located in an unknown application - ADF = " +
                        aid.getDescription());
            }

            if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
                throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
            }

            if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory))
                    || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
                selectAid(aid.getAid());
            }
        }
        return super.verifyCredentialSignature(credential, credentialValue);
    }

    /**
     * Writes a certificate file, appends its CD entry and bumps CardCF. With a private key, the
     * entry takes that key's P15 ID, provided no certificate, or public key with another key
     * reference, in the application already uses it.
     */
    @Override
    public final boolean writeCertificate(String alias, CertificateEntry certificate) throws GenericServiceException {
        logger.debug("writeCertificate");

        // Only alias is null-checked here; certificate is dereferenced just below.
        Objects.requireNonNull(alias, "Null alias or certificate");

        if (securityObjects.containsKey(alias)) {
            throw new DataException("Alias already exists");
        } else if (certificate.getPrivateKey().isPresent()) {
            if (!(certificate.getPrivateKey().get() instanceof P15PrivateKeyRecord)) {
                throw new DataException("Wrong type of private key for certificate with alias ("
                        + alias + "): " + certificate.getPrivateKey().get().getClass().getSimpleName());
            }
        }

        // Unlike createSecurityObject, a failed authentication returns false instead of throwing.
        if (!credentials.containsKey(authenticatedId) || !verifyCredential(credentials.get(authenticatedId))) {
            logger.error("User is not authenticated");
            return false;
        }

        String app = findWriteableApplication();

        if (!cardDirectory.getCardDirectory().containsKey(app)) {
            throw new IllegalStateException("Selected directory (ADF) \"" + app +
                    "\" does not contain a cryptographic information application (CIA)");
        } else if (cardDirectory.getCardDirectory().get(app).isReadOnly()) {
            throw new IllegalStateException("Selected directory (ADF) \"" + app + "\" is read only");
        }

        if (!app.equals(currentDirectory) || this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(cardDirectory.getCardDirectory().get(app).getAid());
        }

        if (!cardDirectory.getCardDirectory().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory +
                    "\" does not contain an cryptographic information application (CIA)");
        }

        EfDirectory currentDir = cardDirectory.getCardDirectory().get(currentDirectory);

        // The offset is cast to short below, so the CD fill level must stay at or below 32767.
        if (Short.MAX_VALUE < currentDir.getCertRefCount()) {
            throw new IllegalStateException("Certificate Directory size " + currentDir.getCertRefCount() + " is greater than 65535.");
        }

        logger.info("Writing certificate with label " + alias + " on " + currentDirectory);

        byte[] destination = currentDir.getCertificatePath().getEfidOrTagChoice().getPath().value;

        short offset = (short) (currentDir.getCertRefCount());

        // The path tag is both where the certificate file is written and the EFID in the CD
        // entry's indirect path, so the entry points at that file.
        byte[] somePathTag = currentDir.getPathTag();
        // Default P15 ID for a certificate without a key; it is replaced by the key's ID when one
        // is linked and usable.
        byte[] generatedId = findNextAvailableP15Id();

        if (certificate.getPrivateKey().isPresent()) {
            // The certificate takes the P15 ID of its private key, unless that ID is already in use
            boolean found = false;

            // Only the private key equal to the given one and located in this application is
            // considered.
            for (KeyRecordInfo k : keys.values()) {
                P15PrivateKeyRecord key = (P15PrivateKeyRecord) k;

                if (!key.getDirectory().equals(currentDir) || !key.equals(certificate.getPrivateKey().get())) {
                    continue;
                }

                boolean exists = false;

                for (CertificateEntry csEntry : securityObjects.values()) {
                    P15PrivateKey someCert = (P15PrivateKey) csEntry;
                    if (someCert.getContainer().getDescription().equals(currentDir) && Arrays.equals(someCert.getIdentifier(), key.getP15Id())) {
                        exists = true;
                        break;
                    }
                }

                // A public key with the same P15 ID but another key reference also blocks the ID.
                // References are compared on their low 7 bits, so 0x83 and 0x03 count as the same.
                for (KeyRecordInfo k2 : publicKeys.values()) {
                    P15PublicKeyRecord pubKey = (P15PublicKeyRecord) k2;
                    if (pubKey.getAppDescriptor().equals(currentDir) && Arrays.equals(pubKey.getP15Id(), key.getP15Id()) &&
                            (pubKey.getKeyRef() & 0x7f) != (key.getKeyRef() & 0x7f)) {
                        exists = true;
                        break;
                    }
                }

                if (exists) {
                    continue;
                }

                generatedId = key.getP15Id();
                found = true;
                break;
            }

            // Thrown when the key lies in another application or its ID is blocked as above.
            if (!found) {
                throw new DataException("Private key associated with the certificate is not found");
            }
        }

        UTF8Text cd1CommonAttrLabel = new UTF8Text(alias.getBytes());
        OctetStringValue peid = new OctetStringValue(generatedId);

        // The authenticated credential's auth ID becomes the condition of the use and delete
        // rules, while the read rule is always allowed.
        Credential credential = credentials.get(authenticatedId);

        X509CertificateObject cdItem = new X509CertificateObject(); // X.509 Certificate's Item

        OctetStringValue authObjectId;

        if (credential.getType().equals(Credential.CredentialType.Password)) {
            authObjectId = new OctetStringValue(((PinCredential) credential).getAuthObjectId());
        } else {
            authObjectId = new OctetStringValue(((P15BiometricCredential) credential).getAuthId());
        }

        AccessControlObject cd1Common = new AccessControlObject(); // Common Object Attributes
        ObjectFlags cd1CommonAttrFlags = new ObjectFlags(new byte[]{0x40}, 2); // Common Attribute Flags

        AccessRuleSet cd1AccVecRead = new AccessRuleSet();
        AccessMode cd1AccModeRead = new AccessMode(new byte[]{(byte) 0x80}, 1);
        AuthExpression cd1SecuCondRead = new AuthExpression();
        BerNull always = new BerNull();
        cd1SecuCondRead.setAlways(always);
        cd1AccVecRead.setAccessMode(cd1AccModeRead);
        cd1AccVecRead.setSecurityCondition(cd1SecuCondRead);

        AccessRuleSet cd1AccVecUse = new AccessRuleSet();
        AccessMode cd1AccModeUse = new AccessMode(new byte[]{0x40}, 2);
        AuthExpression cd1SecuCondUse = new AuthExpression();

        cd1SecuCondUse.setAuthId(authObjectId);
        cd1AccVecUse.setAccessMode(cd1AccModeUse);
        cd1AccVecUse.setSecurityCondition(cd1SecuCondUse);

        AccessRuleSet cd1AccVecDelete = new AccessRuleSet();
        AccessMode cd1AccModeDelete = new AccessMode(new byte[]{0x10}, 4);
        cd1AccVecDelete.setAccessMode(cd1AccModeDelete);
        // The delete rule shares the same AuthExpression object as the use rule.
        cd1AccVecDelete.setSecurityCondition(cd1SecuCondUse);

        AccessControlObject.AccessRules cd1CommonAccessControlRules = new AccessControlObject.AccessRules();

        List<AccessRuleSet> cd1AccessVectors = cd1CommonAccessControlRules.getEntries();
        cd1AccessVectors.add(cd1AccVecRead);
        cd1AccessVectors.add(cd1AccVecUse);
        cd1AccessVectors.add(cd1AccVecDelete);

        cd1Common.setLabel(cd1CommonAttrLabel); // Label
        cd1Common.setFlags(cd1CommonAttrFlags); // Flags
        cd1Common.setAccessControlRules(cd1CommonAccessControlRules);

        com.dramevik.mdw.asn1.CertificateEntry cd1Class = new com.dramevik.mdw.asn1.CertificateEntry();

        cd1Class.setSubjectId(peid);

        X509CertificateAttributes cd1Type = new X509CertificateAttributes();
        CertificateValueChoice cd1TypeValChoice = new CertificateValueChoice();
        PathOrUrlChoice cd1TypeValIndirect = new PathOrUrlChoice();
        PathEntry.FileRefChoice cd1TypeValIndirectImpliedPath = new PathEntry.FileRefChoice();
        cd1TypeValIndirectImpliedPath.setEfidOrPath(new BerOctetString(somePathTag));
        PathEntry cd1TypeValIndirectImpliedPathTmp = new PathEntry();
        cd1TypeValIndirectImpliedPathTmp.setEfidOrTagChoice(cd1TypeValIndirectImpliedPath);
        cd1TypeValIndirect.setPath(cd1TypeValIndirectImpliedPathTmp);
        cd1TypeValChoice.setIndirect(cd1TypeValIndirect);
        cd1Type.setValue(cd1TypeValChoice);

        cdItem.setCommonObjectAttributes(cd1Common);
        cdItem.setClassAttributes(cd1Class);
        cdItem.setTypeAttributes(cd1Type);

        logger.info("Writing certificate with alias: " + alias + " on " + currentDirectory);

        ResponseAPDU response = null;

        try {
            List<CommandAPDU> cmdApdus = buildWriteCertificateApdus(currentDir, certificate.getCertificate(), somePathTag);

            response = channel.transmit(cmdApdus);

            // SW 0x6982 is reported as SecurityViolationException, and any other non-OK status as
            // GenericSWException.
            if (response.getSW() == 0x6982) {
                throw new SecurityViolationException(response.getSW(), "Security status not satisfied");
            }
            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during write certificate operation", e);
        }

        // The certificate file is written before its CD entry, so the entry appears only once its
        // file exists.
        ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(2_000, true);
        try {
            cdItem.encode(os);
        } catch (IOException e) {
            IOException exception = e;
            throw new GenericServiceException("Error when encoding P15 X.509 Certificate", exception);
        }

        int entryLength = selectFile(destination);

        try {
            response = channel.transmit(buildUpdateBinaryApdu(destination, offset, entryLength, os.getArray().length, os.getArray()));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during write certificate operation", e);
        }

        // The CD fill level advances by the encoded entry length, ready for the next append.
        currentDir.setCertRefCount(offset + os.getArray().length);

        updateCardCf();

        P15KeyContainer cd = new P15KeyContainer(cdItem, currentDir, currentDir);

        currentDir.getCertificates().add(cd);

        // The in-memory entry keeps the certificate object and the linked key record, if any.
        securityObjects.put(alias, new P15PrivateKey(cd, certificate.getCertificate(),
                certificate.getPrivateKey().isPresent() ? ((P15PrivateKeyRecord) certificate.getPrivateKey().get()) :
                        null, this));
        return true;
    }

    /**
     * Selects an application and, when its AID matches a registered ADF, sets currentDirectory to
     * that ADF's description. An unknown AID is still selected but leaves currentDirectory
     * unchanged. A failed select throws before currentDirectory is touched.
     */
    @Override
    public byte[] selectAid(Aid aid) throws GenericSWException, TransmitException {
        byte[] returnedDO;

        logger.debug("selectAID");

        String aidName = "";

        for (AccessRule entry : cardDirectory.getAdfs().values()) {
            if (entry.getAid().equals(aid)) {
                aidName = entry.getDescription();
                break;
            }
        }
        if (aidName.isEmpty()) {
            logger.info("Select unknown AID {}", aid.toString());
        } else {
            logger.info("Select \"{}\"", aidName);
        }

        returnedDO = super.selectAid(aid);

        if (!aidName.isEmpty()) {
            currentDirectory = aidName;
        }
        return returnedDO;
    }

    /**
     * Makes sure the key's application is selected, then delegates to the superclass with the same
     * arguments. The key must be a P15PrivateKeyRecord whose application is registered, and
     * currentDirectory must name a registered ADF.
     */
    @Override
    public final byte[] encryptData(KeyRecordInfo keyRecord, byte[] buffer, PaddingScheme algorithm) throws GenericServiceException {
        logger.debug("decipher");

        AccessRule aid;

        if (keyRecord == null || buffer == null) {
            throw new NullPointerException("Null data or key");
        }

        if (!(keyRecord instanceof P15PrivateKeyRecord)) {
            throw new DataException("Invalid data type: keyRecord is not an instance of P15PrivateKeyRecord");
        }
        aid = ((P15PrivateKeyRecord) keyRecord).getApplication();

        if (!cardDirectory.getAdfs().containsValue(aid)) {
            throw new DataException("This key is located in an unknown application - ADF = " +
                    aid.getDescription());
        }

        if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
        }

        if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory))
                || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(aid.getAid());
        }
        return super.encryptData(keyRecord, buffer, algorithm);
    }

    /**
     * Same selection steps as encryptData, then the superclass call with key type, hash, padding
     * and reset flag. algorithm must not be null, while hash and pad are passed on as given.
     */
    @Override
    public final byte[] encryptDataWithOptions(KeyRecordInfo keyRecord, byte[] buffer, KeyType algorithm, HashAlgorithm hash, PaddingScheme pad, boolean reset) throws GenericServiceException {
        logger.debug("sign");

        AccessRule aid;

        if (keyRecord == null || buffer == null || algorithm == null) {
            throw new NullPointerException("Null data or key or algorithm");
        }

        if (!(keyRecord instanceof P15PrivateKeyRecord)) {
            throw new DataException("Invalid data type: keyRecord is not an instance of P15PrivateKeyRecord");
        }
        aid = ((P15PrivateKeyRecord) keyRecord).getApplication();

        if (!cardDirectory.getAdfs().containsValue(aid)) {
            throw new DataException("This key is located in an unknown application - ADF = " +
                    aid.getDescription());
        }

        if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
        }

        if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory))
                || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(aid.getAid());
        }
        return super.encryptDataWithOptions(keyRecord, buffer, algorithm, hash, pad, reset);
    }

    /**
     * Selects a child DF by its identifier, or the master file when id equals the master file ID,
     * and returns the response data as received. If id equals the AID suffix of an application
     * with an AID attribute, that application becomes currentDirectory. Otherwise currentDirectory
     * is left as is and a warning is logged.
     */
    @Override
    public final byte[] selectDirectory(byte[] id) throws TransmitException {
        logger.debug("selectDirectory");

        SelectApdu apdu = SelectApdu.SelectChildDfApdu.create()
                .setPath(id)
                .setResponseMode(ResponseType.RETURN_NONE);

        byte[] data;

        if (Arrays.equals(FileIds.masterFileId, id)) {
            logger.info("Selecting Master File ...");

            apdu.setReferenceControl(SelectMode.SELECT_MF_DF_OR_EF);
        }

        try {
            ResponseAPDU response = channel.transmit(apdu.build());

            data = response.getData();
        } catch (CardException e) {
            throw new TransmitException("Error during directory select DF (EFID = " + HexUtils.bytesToHex(id) + ")", e);
        }

        boolean found = false;

        for (EfDirectory ad : cardDirectory.getCardDirectory().values()) {
            if (ad.getAidAttr().isPresent()) {
                if (Arrays.equals(ad.getAidSuffix().get(), id)) {
                    found = true;
                    currentDirectory = ad.getDescription();
                    logger.info("Current application is now \"" + currentDirectory + "\"");
                    break;
                }
            }
        }

        if (!found) {
            logger.warn("Unknown directory: current application is not updated");
        }
        return data;
    }

    /**
     * Deletes the certificate stored under alias. It checks that the certificate lies in a
     * registered, writable application and applies the FILE_DELETE rule as loadCertificate applies
     * the read rule. It then deletes the certificate file, rewrites the CD without its entry,
     * bumps CardCF and drops the alias from securityObjects. Returns false when credentials are
     * listed but none verifies.
     */
    @Override
    public final boolean removeKey(String alias) throws GenericServiceException {
        logger.debug("deleteCertificate");

        P15PrivateKey certEntry;
        EfDirectory currentApplication;
        AccessRule aid;

        Objects.requireNonNull(alias, "Null alias");

        if (!securityObjects.containsKey(alias)) {
            throw new DataException("No found certificate with alias: " + alias);
        } else if (!(securityObjects.get(alias) instanceof P15PrivateKey)) {
            throw new DataException("Wrong type for certificate with alias (" + alias + "): " +
                    securityObjects.get(alias).getClass().getSimpleName());
        }
        certEntry = (P15PrivateKey) securityObjects.get(alias);

        currentApplication = certEntry.getContainer().getDescription();
        aid = certEntry.getContainer().getFilePath();

        if (!cardDirectory.getAdfs().containsValue(aid)) {
            throw new DataException("This certificate is located in an unknown application - ADF = " +
                    aid.getDescription());
        }

        if (!cardDirectory.getCardDirectory().containsValue(currentApplication)) {
            throw new DataException("This certificate description is located in an unknown application - ADF = " +
                    currentApplication.getDescription());
        }

        if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
        }

        if (aid.isReadOnly()) {
            throw new DataException("This certificate is located in a QSCD (Read Only) application");
        }

        if (currentApplication.getCertificates().isEmpty()) {
            throw new IllegalStateException("Certificate Directory is empty");
        }

        if (certEntry.getAccessRules().containsKey(FileCommandType.fromFileOperation(CardOperation.FILE_DELETE)) &&
                !certEntry.getAccessRules().get(FileCommandType.fromFileOperation(CardOperation.FILE_DELETE)).isEmpty()) {
            boolean authenticated = false;
            for (Credential credential : certEntry.getAccessRules().get(FileCommandType.fromFileOperation(CardOperation.FILE_DELETE))) {
                if (verifyCredential(credential)) {
                    authenticated = true;
                }
            }
            if (!authenticated) {
                logger.error("User is not authenticated");
                return false;
            }
        }

        if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory)) || this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(aid.getAid());
        }
        logger.info("Deleting certificate with alias " + alias + " on " + currentDirectory);

        // The container's key ID is the certificate file's identifier and also identifies its CD
        // entry below.
        byte[] fileId = certEntry.getContainer().getKeyId();

        ResponseAPDU response = null;

        try {
            List<CommandAPDU> cmdApdus = buildDeleteFileApdu(currentApplication, fileId);

            response = channel.transmit(cmdApdus);

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during delete EF during delete certificate operation", e);
        }

        if (!currentApplication.equals(cardDirectory.getAdfs().get(currentDirectory))) {
            selectAid(currentApplication.getAid());
        }

        // The CD's full size from selectFile is used so the rewrite covers the whole file.
        int certLength = selectFile(currentApplication.getCertificatePath().getEfidOrTagChoice().getPath().value);

        // With a single entry, that entry is taken to be the deleted one and the whole file is
        // overwritten with 0xFF.
        if (currentApplication.getCertificates().size() == 1) {
            byte[] emptyData = new byte[certLength];
            Arrays.fill(emptyData, (byte) 0xff);

            try {
                response = channel.transmit(buildUpdateBinaryApdus((short) 0, emptyData));
                if (response.isOk()) {
                } else {
                    throw new GenericSWException(response.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error during update binary EF.CD", e);
            }
            currentApplication.setCertRefCount(0);
            currentApplication.getCertificates().clear();
        }

        // With several entries, the kept ones are re-encoded from offset 0 and the rest of the
        // file is padded with 0xFF. Example: a 1000-byte CD whose kept entries encode to 300 bytes
        // is written as those 300 bytes followed by 700 bytes of 0xFF. The fill level drops by the
        // length of the removed entry.
        if (1 < currentApplication.getCertificates().size()) {
            ReverseByteArrayOutputStream remainingCerts = new ReverseByteArrayOutputStream(2_000, true);

            Iterator<P15KeyContainer> it = currentApplication.getCertificates().iterator();

            while (it.hasNext()) {
                final P15KeyContainer cd = it.next();
                // An entry is removed when its key ID equals the deleted file's ID; several
                // entries sharing that ID are all removed.
                if (Arrays.equals(cd.getKeyId(), fileId)) {
                    ReverseByteArrayOutputStream somethingToDelete = new ReverseByteArrayOutputStream(2_000, true);
                    try {
                        cd.getKeyRecord().encode(somethingToDelete);
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding P15 X.509 Certificate", exception);
                    }
                    currentApplication.setCertRefCount(currentApplication.getCertRefCount() - somethingToDelete.getArray().length);
                    it.remove();
                } else {
                    try {
                        cd.getKeyRecord().encode(remainingCerts);
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding P15 X.509 Certificate", exception);
                    }
                }
            }
            byte[] emptyData = new byte[certLength - remainingCerts.getArray().length];
            Arrays.fill(emptyData, (byte) 0xff);

            try {
                response = channel.transmit(buildUpdateBinaryApdus((short) 0, ByteUtils.concat(remainingCerts.getArray(), emptyData)));

                if (response.isOk()) {
                } else {
                    throw new GenericSWException(response.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error during update binary EF.CD", e);
            }
        }

        updateCardCf();

        securityObjects.remove(alias);
        return true;
    }

    /**
     * Deletes the private key stored under alias: its key container file, its DCOD entry, the key
     * object and its PrKD entry. It then bumps CardCF and drops the alias from keys. The key
     * container is found by the key's P15 ID. Returns false when the delete rule lists credentials
     * but none verifies; other failed checks throw.
     */
    @Override
    public final boolean createFile(String alias) throws GenericServiceException {
        logger.debug("deleteKey");

        P15PrivateKeyRecord keyRecord;

        EfDirectory currentApplication;
        AccessRule aid;

        Objects.requireNonNull(alias, "Null alias");

        if (!keys.containsKey(alias)) {
            throw new DataException("No found key with alias: " + alias);
        } else if (!(keys.get(alias) instanceof P15PrivateKeyRecord)) {
            throw new GenericServiceException("Wrong type for key with alias (" + alias + "): " +
                    keys.get(alias).getClass().getSimpleName());
        }

        keyRecord = (P15PrivateKeyRecord) keys.get(alias);

        currentApplication = keyRecord.getDirectory();
        aid = keyRecord.getApplication();

        if (!cardDirectory.getAdfs().containsValue(aid)) {
            throw new DataException("This key is located in an unknown application - ADF = " +
                    aid.getDescription());
        }

        if (!cardDirectory.getCardDirectory().containsValue(currentApplication)) {
            throw new DataException("This key description is located in an unknown application - ADF = " +
                    currentApplication.getDescription());
        }

        if (!cardDirectory.getAdfs().containsKey(currentDirectory)) {
            throw new IllegalStateException("Current directory (ADF) \"" + currentDirectory + "\" does not exist");
        }

        if (aid.isReadOnly()) {
            throw new DataException("This key is located in a QSCD (Read Only) application");
        }

        // All three lists must be non-empty, since the key has an entry in each.
        if (currentApplication.getEntries().isEmpty()) {
            throw new IllegalStateException("Data Container Object Directory is empty");
        }

        if (currentApplication.getKeys().isEmpty()) {
            throw new IllegalStateException("Key Container List is empty");
        }

        if (currentApplication.getKeyRefs().isEmpty()) {
            throw new IllegalStateException("Private Key Directory is empty");
        }

        PinRecord container = null;

        byte[] fileId = keyRecord.getP15Id();

        if (fileId == null || fileId.length == 0) {
            throw new DataException("No found key ID in Private Key Directory for key with alias (" + alias + ")");
        }

        // A container matches when its value equals the key's P15 ID; the first match wins.
        for (PinRecord cke : currentApplication.getKeys()) {
            if (Arrays.equals(cke.getValue().value, fileId)) {
                container = cke;
                break;
            }
        }

        if (container == null) {
            throw new DataException("No found key container for key with alias (" + alias + ")");
        }

        // The SDO command type for KEY_DELETE also depends on the application's read-only flag,
        // which must already be false by the check above.
        if (keyRecord.getAccessControlMap().containsKey(SdoCommandType.fromSecurityOperation(CardOperation.KEY_DELETE, aid.isReadOnly())) &&
                !keyRecord.getAccessControlMap().get(SdoCommandType.fromSecurityOperation(CardOperation.KEY_DELETE, aid.isReadOnly())).isEmpty()) {
            boolean authenticated = false;
            for (Credential c : keyRecord.getAccessControlMap().get(SdoCommandType.fromSecurityOperation(CardOperation.KEY_DELETE, aid.isReadOnly()))) {
                if (verifyCredential(c)) {
                    authenticated = true;
                }
            }
            if (!authenticated) {
                logger.error("User is not authenticated");
                return false;
            }
        }

        if (!aid.equals(cardDirectory.getAdfs().get(currentDirectory)) ||
                this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            selectAid(aid.getAid());
        }
        logger.info("Deleting key with label " + keys.get(alias).getAlias() + " on " + currentDirectory);

        ResponseAPDU response;

        try {
            // container.getData() is the container file's identifier, and the same value finds its
            // DCOD entry below.
            List<CommandAPDU> cmdApdus = buildDeleteFileApdu(currentApplication, container.getData());

            response = channel.transmit(cmdApdus);

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during delete key container file during delete key operation", e);
        }

        if (!currentApplication.equals(cardDirectory.getAdfs().get(currentDirectory))) {
            selectAid(currentApplication.getAid());
        }

        // Rewrite the first other key container when the deleted one was the default
        if (container.isDeactivated() && 1 < currentApplication.getKeys().size()) {
            for (PinRecord cke : currentApplication.getKeys()) {
                if (!cke.equals(container)) {
                    List<CommandAPDU> cmdApdus = new ArrayList<>();
                    // The status is set on the first other container before encoding, and the loop
                    // stops after the first successful write.
                    cke.setStatus(3);

                    try (ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(1_000, true)) {
                        cke.getRecord().encode(os);
                        // Each rewrite selects the container EF under the current DF and then
                        // overwrites it from offset 0.
                        cmdApdus.add(SelectApdu.SelectFileApdu.create()
                                .setPath(cke.getData())
                                .setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF)
                                .setResponseMode(ResponseType.RETURN_NONE)
                                .build());

                        cmdApdus.addAll(buildUpdateBinaryApdus((short) 0, os.getArray()));
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding CSPKeyContainerIdsExtended", exception);
                    }

                    try {
                        response = channel.transmit(cmdApdus);

                        if (response.isOk()) {
                            break;
                        } else {
                            throw new GenericSWException(response.getSW());
                        }
                    } catch (CardException e) {
                        throw new TransmitException("Transmit error during update binary key container file", e);
                    }
                }
            }
        }

        // The container leaves the in-memory list only after its file was deleted and the handover
        // above was done.
        currentApplication.getKeys().remove(container);

        int containerLength = selectFile(currentApplication.getEntryPath().getEfidOrTagChoice().getPath().value);

        // The DCOD is rewritten by the same rules as the CD in removeKey: one entry left clears
        // the file with 0xFF, while several keep the others and pad the rest.
        if (currentApplication.getDiscoveryEntries().size() == 1) {
            byte[] emptyData = new byte[containerLength];
            Arrays.fill(emptyData, (byte) 0xff);

            try {
                response = channel.transmit(buildUpdateBinaryApdus((short) 0, emptyData));

                if (response.isOk()) {
                } else {
                    throw new GenericSWException(response.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error during update binary EF.DCOD", e);
            }
            currentApplication.setEntryCount(0);
            currentApplication.getDiscoveryEntries().clear();
        }

        if (1 < currentApplication.getDiscoveryEntries().size()) {
            ReverseByteArrayOutputStream remainingContainers = new ReverseByteArrayOutputStream(2_000, true);

            Iterator<P15DataContainer> it = currentApplication.getDiscoveryEntries().iterator();

            while (it.hasNext()) {
                P15DataContainer entry = it.next();
                // A DCOD entry is removed when its EF ID equals the deleted container's
                // identifier.
                if (Arrays.equals(entry.getEfId(), container.getData())) {
                    try (ReverseByteArrayOutputStream somethingToDelete = new ReverseByteArrayOutputStream(1000, true)) {
                        entry.getDescription().encode(somethingToDelete);
                        currentApplication.setEntryCount(currentApplication.getEntryCount() - somethingToDelete.getArray().length);
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding P15 Data Container", exception);
                    }
                    it.remove();
                } else {
                    try {
                        entry.getDescription().encode(remainingContainers);
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding P15 Data container", exception);
                    }
                }
            }
            byte[] remainingData = new byte[containerLength - remainingContainers.getArray().length];
            Arrays.fill(remainingData, (byte) 0xff);

            try {
                response = channel.transmit(buildUpdateBinaryApdus((short) 0, ByteUtils.concat(remainingContainers.getArray(), remainingData)));

                if (response.isOk()) {
                } else {
                    throw new GenericSWException(response.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error during update binary EF.DCOD", e);
            }
        }

        try {
            // keys.get(alias) is still valid here because the alias is removed only at the very
            // end.
            response = channel.transmit(buildDeleteKeyApdu(keys.get(alias)));

            if (response.isOk()) {
            } else {
                throw new GenericSWException(response.getSW());
            }
        } catch (CardException e) {
            throw new TransmitException("Transmit error during delete key", e);
        }

        int keyRefLength = selectFile(currentApplication.getKeyRefPath().getEfidOrTagChoice().getPath().value);

        // The PrKD is rewritten last, following the same one-entry and several-entry rules.
        if (currentApplication.getKeyRefs().size() == 1) {
            byte[] emptyData = new byte[keyRefLength];
            Arrays.fill(emptyData, (byte) 0xff);

            try {
                response = channel.transmit(buildUpdateBinaryApdus((short) 0, emptyData));

                if (response.isOk()) {
                } else {
                    throw new GenericSWException(response.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error during update binary EF.prKD", e);
            }
            currentApplication.setKeyRefCount(0);
            currentApplication.getKeyRefs().clear();
        }

        if (1 < currentApplication.getKeyRefs().size()) {
            ReverseByteArrayOutputStream remainingPrivateKeys = new ReverseByteArrayOutputStream(2_000, true);

            Iterator<P15PrivateKeyRecord> it = currentApplication.getKeyRefs().iterator();

            while (it.hasNext()) {
                P15PrivateKeyRecord entry = it.next();
                // Entries match on the low 7 bits of the key reference, so 0x83 and 0x03 denote
                // the same key. Both RSA and EC descriptors are checked.
                if ((entry.getPrivateKey().getRsaKey() != null &&
                        (entry.getPrivateKey().getRsaKey().getClassAttributes().getKeyReference().intValue() & 0x7f) == (keys.get(alias).getKeyRef() & 0x7f)) ||
                        (entry.getPrivateKey().getEcKey() != null &&
                                (entry.getPrivateKey().getEcKey().getClassAttributes().getKeyReference().intValue() & 0x7f) == (keys.get(alias).getKeyRef() & 0x7f))) {
                    try (ReverseByteArrayOutputStream somethingToDelete = new ReverseByteArrayOutputStream(1000, true)) {
                        entry.getPrivateKey().encode(somethingToDelete);
                        currentApplication.setKeyRefCount(currentApplication.getKeyRefCount() - somethingToDelete.getArray().length);
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding P15 private key", exception);
                    }
                    it.remove();
                } else {
                    try {
                        entry.getPrivateKey().encode(remainingPrivateKeys);
                    } catch (IOException e) {
                        IOException exception = e;
                        throw new GenericServiceException("Error when encoding P15 private key", exception);
                    }
                }
            }
            byte[] remainingData = new byte[keyRefLength - remainingPrivateKeys.getArray().length];
            Arrays.fill(remainingData, (byte) 0xff);

            try {
                response = channel.transmit(buildUpdateBinaryApdus((short) 0, ByteUtils.concat(remainingPrivateKeys.getArray(), remainingData)));

                if (response.isOk()) {
                } else {
                    throw new GenericSWException(response.getSW());
                }
            } catch (CardException e) {
                throw new TransmitException("Transmit error during update binary EF.prKD", e);
            }
        }

        updateCardCf();

        // The alias leaves keys only after every card step succeeded; any earlier exception keeps
        // it in the map.
        keys.remove(alias);
        return true;
    }

    /**
     * Rebuilds securityObjects from the path-ref, trusted and useful certificate lists of every
     * application. Credentials and keys are loaded first when their maps are empty, because keys
     * need credentials for their access maps and certificates are paired with keys. The new map is
     * built aside, then swapped in with clear and putAll.
     */
    @Override
    protected final void initialize() throws GenericServiceException {
        Map<String, CertificateEntry> newCerts = new ConcurrentHashMap<>();

        logger.info("== Certificate List Init - Start ==");

        if (credentials.isEmpty()) {
            loadApplet();
        }

        if (keys.isEmpty()) {
            closeSession();
        }

        for (Map.Entry<String, EfDirectory> entry : cardDirectory.getCardDirectory().entrySet()) {
            addCertificates(newCerts, entry.getValue().getPathRefs());
            addCertificates(newCerts, entry.getValue().getTrustedCertificates());
            addCertificates(newCerts, entry.getValue().getUsefulCertificates());
        }

        securityObjects.clear();
        securityObjects.putAll(newCerts);

        logger.info("== Certificate List Init - End ==");
    }

    /**
     * Rebuilds credentials from each application's credential list, naming each by its description
     * made unique, so two credentials with one description both appear. Access control maps are
     * built in a second pass, once the whole map is filled, because a credential's rules can refer
     * to other credentials.
     */
    @Override
    protected final void loadApplet() throws GenericServiceException {
        Map<String, Credential> newCredentials = new ConcurrentHashMap<>();

        logger.info("== Credential List Init - Start ==");

        for (Map.Entry<String, EfDirectory> entry : cardDirectory.getCardDirectory().entrySet()) {
            for (Credential c : entry.getValue().getEntries()) {
                newCredentials.put(EncodingUtils.uniqueName(newCredentials.keySet(), c.getDescription()), c);
            }
        }
        credentials.clear();
        credentials.putAll(newCredentials);

        for (Map.Entry<String, Credential> entry : credentials.entrySet()) {
            if (entry.getValue().getType().equals(Credential.CredentialType.Password)) {
                logger.debug("Cred: " + entry.getKey() + " / ScId = 0x"
                        + HexUtils.toHex(entry.getValue().getId()) + " / AuthId = 0x"
                        + HexUtils.bytesToHex(((PinCredential) entry.getValue()).getAuthObjectId())
                        + " / Type = PIN");

                PinCredential item = (PinCredential) entry.getValue();
                item.setAccessControlMap(AccessControlMaps.buildSdoAcrMap(item.getAccessControlList(),
                        item.getProtectingObjectId(), credentials, item));
            } else {
                logger.debug("Cred: " + entry.getKey() + " / ScId = 0x"
                        + HexUtils.toHex(entry.getValue().getId()) + " / AuthId = 0x"
                        + HexUtils.bytesToHex(((P15BiometricCredential) entry.getValue()).getAuthId())
                        + " / Type = BIO");

                P15BiometricCredential item = (P15BiometricCredential) entry.getValue();
                item.setAccessControlMap(AccessControlMaps.buildSdoAcrMap(item.getAccessControlList(),
                        item.getProtectingAuthId(), credentials, item));
            }
        }
        logger.info("== Credential List Init - End ==");
    }

    /**
     * Registers each application's data containers in dataObjects under "name [application
     * description]", made unique against existing names. Credentials are loaded first when that
     * map is empty.
     */
    @Override
    protected final void openSession() throws GenericServiceException {
        logger.info("== File List Init - Start ==");

        if (credentials.isEmpty()) {
            loadApplet();
        }

        for (EfDirectory appItem : cardDirectory.getCardDirectory().values()) {
            for (P15DataContainer dataObject : appItem.getDiscoveryEntries()) {
                dataObjects.put(EncodingUtils.uniqueName(dataObjects.keySet(), dataObject.getName() + " [" + dataObject.getAppOwner().getDescription() + "]"),
                        new SecurityData(dataObject, appItem));
            }
        }
        logger.info("== File List Init - End ==");
    }

    /**
     * Rebuilds keys from each application's private key list and adds each public key to
     * publicKeys, building every record's access control map from the current credentials. A
     * private key equal to one already in keys keeps its old alias, so aliases set by
     * createSecurityObject or createCredential survive a reload. Other keys are named by
     * describe(), made unique.
     */
    @Override
    protected final void closeSession() throws GenericServiceException {
        Map<String, KeyRecordInfo> newKeys = new ConcurrentHashMap<>();

        logger.info("== Key List Init - Start ==");

        if (credentials.isEmpty()) {
            loadApplet();
        }

        for (Map.Entry<String, EfDirectory> entry : cardDirectory.getCardDirectory().entrySet()) {
            String prKeyAlias = null;

            logger.debug("Private Keys " + entry.getKey() + ":");

            for (P15PrivateKeyRecord prKey : entry.getValue().getKeyRefs()) {
                prKeyAlias = prKey.describe();

                logger.debug("Key : " + prKeyAlias + " / KeyRef = 0x"
                        + HexUtils.toHex(prKey.getKeyRef()));

                prKey.setAccessControlMap(AccessControlMaps.buildSdoAcrMap(prKey.getAccessControlList(),
                        prKey.getProtectingAuthId(), credentials, prKey));

                // Keep the alias of a key that is already known
                for (String key : keys.keySet()) {
                    if (prKey.equals(keys.get(key))) {
                        prKeyAlias = key;
                        break;
                    }
                }
                newKeys.put(EncodingUtils.uniqueName(newKeys.keySet(), prKeyAlias), prKey);
            }

            logger.debug("Public Keys " + entry.getKey() + ":");

            for (P15PublicKeyRecord pubKey : entry.getValue().getAidRefs()) {
                logger.debug("Key : " + pubKey.describe() + " / KeyRef = 0x"
                        + HexUtils.toHex(pubKey.getKeyRef()));

                pubKey.setAccessControlMap(AccessControlMaps.buildSdoAcrMap(pubKey.getAccessControlList(),
                        pubKey.getProtectingAuthId(), credentials, pubKey));

                // Public key names are made unique against the new private key names collected so
                // far.
                publicKeys.put(EncodingUtils.uniqueName(newKeys.keySet(), pubKey.describe()), pubKey);
            }
        }

        keys.clear();
        keys.putAll(newKeys);
        logger.info("== Key List Init - End ==");
    }

    /**
     * Returns the first non-local user biometric credential owned by the writeable application, in
     * credentials' iteration order, or null when there is none.
     */
    public Credential findBiometricCredential() {
        String appName = findWriteableApplication();

        for (Credential c : credentials.values()) {
            if (c.getType().equals(Credential.CredentialType.Biometric) &&
                    !c.isLocal() && c.isUser() &&
                    ((P15BiometricCredential) c).getAppOwner().equals(cardDirectory.getAdfs().get(appName))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the first non-local user PIN credential owned by the writeable application, in
     * credentials' iteration order, or null when there is none.
     */
    public Credential findPasswordCredential() {
        String appName = findWriteableApplication();

        for (Credential c : credentials.values()) {
            if (c.getType().equals(Credential.CredentialType.Password) && !c.isLocal() &&
                    c.isUser() && ((PinCredential) c).getOwner().equals(cardDirectory.getAdfs().get(appName))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the registry object itself, so callers share the same instance that every operation
     * here reads and updates.
     */
    public final AdfRegistry getCardDirectory() {
        return cardDirectory;
    }

}
