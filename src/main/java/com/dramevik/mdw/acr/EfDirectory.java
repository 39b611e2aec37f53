package com.dramevik.mdw.acr;

import com.dramevik.mdw.asn1.ApplicationDescriptor;
import com.dramevik.mdw.asn1.AuthObjectChoice;
import com.dramevik.mdw.asn1.CardInfo;
import com.dramevik.mdw.asn1.PathEntry;
import com.dramevik.mdw.asn1.ObjectDirectoryChoice;
import com.dramevik.mdw.asn1.SecurityInfoEntry;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.p15.CredentialFactory;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.codec.Maybe;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.pkcs15.Iso781615ParsingException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.p15.P15DataContainer;
import com.dramevik.mdw.security.p15.P15KeyContainer;
import com.dramevik.mdw.security.p15.P15PrivateKeyRecord;
import com.dramevik.mdw.security.p15.P15PublicKeyRecord;
import com.dramevik.mdw.security.p15.PinRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application entry of EF.DIR together with the object directories discovered beneath it
 */
public class EfDirectory extends AccessRule {
    private static final Logger log = LoggerFactory.getLogger(EfDirectory.class);
    private List<P15KeyContainer> certificates;
    private List<P15KeyContainer> certRefs;
    private List<P15PublicKeyRecord> aidList;
    private List<P15DataContainer> discoveryEntries, cspEntries;
    private List<PinRecord> cspKeys;
    private List<P15KeyContainer> pathRefs;
    private List<Credential> entries;
    private List<P15PrivateKeyRecord> keyRefs;
    private List<KeyRecordInfo> keys;
    private List<P15PublicKeyRecord> aidRefs;
    private PathEntry keyRefPath, aidPath, pathRef, certPath, certRefPath, entryPath, entriesPath,
            dirPath, ddoRef;
    private ApplicationDescriptor ddo;
    private int keyRefCount, aidCount, entryCount, certCount, dirCount, fileCount, pathCount,
            certRefCount;
    private CardInfo fileInfo;

    /**
     * EF.DIR objects initialization
     */
    public EfDirectory(Aid aid, AbstractPkcs15Card card) {
        super(aid, card);
        this.certificates = new ArrayList<>();
        this.certRefs = new ArrayList<>();
        this.aidList = new ArrayList<>();
        this.discoveryEntries = new ArrayList<>();
        this.cspEntries = new ArrayList<>();
        this.cspKeys = new ArrayList<>();
        this.pathRefs = new ArrayList<>();
        this.entries = new ArrayList<>();
        this.keyRefs = new ArrayList<>();
        this.keys = new ArrayList<>();
        this.aidRefs = new ArrayList<>();
        this.certPath = new PathEntry();
        this.certRefPath = new PathEntry();
        this.dirPath = new PathEntry();
        this.entryPath = new PathEntry();
        this.pathRef = new PathEntry();
        this.entriesPath = new PathEntry();
        this.keyRefPath = new PathEntry();
        this.aidPath = new PathEntry();
        this.ddoRef = new PathEntry();
        this.ddo = new ApplicationDescriptor();
        this.fileInfo = new CardInfo();
    }

    /**
     * Build a two-byte identifier starting with 0xCC that is not yet used by any data container
     * entry.
     *
     * @return free data container identifier
     */
    public final byte[] buildDiscoveryTag() {
        // Identifiers are compared by content through ByteUtils, because byte arrays in a list
        // only compare by reference.
        List<byte[]> ids = new ArrayList<>();
        byte[] tag = {(byte) 0xCC, 0x00};

        if (discoveryEntries.isEmpty())
            return tag;

        for (P15DataContainer discovery : discoveryEntries)
            ids.add(discovery.getEfId());

        // The second byte wraps after 0xFF back to 0x00, so if all 256 values are taken this loop
        // never ends. Example: with CC00 and CC01 in use, CC02 is returned.
        while (ByteUtils.containsBytes(ids, tag))
            tag[1]++;

        return tag;
    }

    /**
     * @return next free key reference (lower seven bits) among the private keys, starting at 1
     */
    public final int nextFreeIndex() {
        // Only the low seven bits of each key reference are compared, so 0x81 and 0x01 both block
        // index 1. Example: with references 0x81 and 0x02 in use, 3 is returned.
        List<Integer> idList = new ArrayList<>();
        int next = 1;
        if (keyRefs.isEmpty())
            return next;

        for (P15PrivateKeyRecord key : keyRefs)
            idList.add(key.getKeyRef() & 0x7F);

        while (idList.contains(next))
            next++;
        return next;
    }

    /**
     * Set count of entries in the certificate directory
     *
     * @param pathCount certificate entries counter
     */
    public final void setPathCount(int pathCount) {
        this.pathCount = pathCount;
    }

    /**
     * Parse the application descriptor of EF.DIR and read every object directory found for this
     * application.
     *
     * @param ddo application descriptor read from EF.DIR
     * @throws Iso781615ParsingException when reading on definition file is disrupted
     * @throws GenericServiceException   when the AID of the DDO does not match the application AID
     */
    public final void parseEfDir(ApplicationDescriptor ddo) throws Iso781615ParsingException,
            GenericServiceException {
        log.debug("discovery");
        // With no path, or one shorter than four bytes, the application is selected by AID. The
        // DDO AID, when present, must then equal this application's AID.
        if (ddo.getPath() == null || 4 > ddo.getPath().value.length) {
            if (ddo.getDdo() != null && ddo.getDdo().getAid() != null)
                if (!new Aid(ddo.getDdo().getAid().value).equals(operation))
                    throw new GenericServiceException(
                            "Invalid EF.DIR file: CIO.DDO.AID attribute does not match AID attribute");

            accessMode.selectAid(operation);
        } else {
            // The first four path bytes are appended as two separate two-byte file identifiers,
            // prefix first and then suffix. Any further bytes are ignored.
            byte[] path = {ddo.getPath().value[0], ddo.getPath().value[1]};
            accessMode.selectDirectory(path);
            path = new byte[]{ddo.getPath().value[2], ddo.getPath().value[3]};
            accessMode.selectDirectory(path);
        }

        // Each object directory entry fills exactly one group of fields. If a directory type
        // appears twice, the later entry replaces the earlier one's list, path and count.
        List<ObjectDirectoryChoice> odf = Pkcs15Reader.readObjectDirectory(this);
        for (ObjectDirectoryChoice object : odf) {
            if (object.getPrivateKeys() != null) {
                Map.Entry<List<P15PrivateKeyRecord>, Integer> privateKeyData =
                        Pkcs15Reader.readPrivateKeyDirectory(this, object.getPrivateKeys().getReference());
                keyRefPath = object.getPrivateKeys().getReference();
                keyRefs = privateKeyData.getKey();
                keyRefCount = privateKeyData.getValue();
            } else if (object.getPublicKeys() != null) {
                Map.Entry<List<P15PublicKeyRecord>, Integer> publicKeys =
                        Pkcs15Reader.readPublicKeyDirectory(this, object.getPublicKeys().getReference());
                aidPath = object.getPublicKeys().getReference();
                aidRefs = publicKeys.getKey();
                aidCount = publicKeys.getValue();
            } else if (object.getTrustedPublicKeys() != null) {
                Map.Entry<List<P15PublicKeyRecord>, Integer> tokenInfo =
                        Pkcs15Reader.readPublicKeyDirectory(this, object.getTrustedPublicKeys().getReference());
                dirPath = object.getTrustedPublicKeys().getReference();
                aidList = tokenInfo.getKey();
                dirCount = tokenInfo.getValue();
            } else if (object.getSecretKeys() != null) {
                // Only the path of the secret key directory is kept. Its entries are not read.
                ddoRef = object.getSecretKeys().getReference();
            } else if (object.getCertificates() != null) {
                Map.Entry<List<P15KeyContainer>, Integer> fileList =
                        Pkcs15Reader.readCertificateDirectory(this, object.getCertificates().getReference());
                pathRef = object.getCertificates().getReference();
                pathRefs = fileList.getKey();
                pathCount = fileList.getValue();
            } else if (object.getTrustedCertificates() != null) {
                Map.Entry<List<P15KeyContainer>, Integer> objectList =
                        Pkcs15Reader.readCertificateDirectory(this, object.getTrustedCertificates().getReference());
                certPath = object.getTrustedCertificates().getReference();
                certificates = objectList.getKey();
                // Trusted certificates store their count in certRefCount, while useful
                // certificates store theirs in certCount. These names are crossed, so check before
                // reusing either field.
                certRefCount = objectList.getValue();
            } else if (object.getUsefulCertificates() != null) {
                Map.Entry<List<P15KeyContainer>, Integer> publicKeys =
                        Pkcs15Reader.readCertificateDirectory(this, object.getUsefulCertificates().getReference());
                certRefPath = object.getUsefulCertificates().getReference();
                certRefs = publicKeys.getKey();
                certCount = publicKeys.getValue();
            } else if (object.getDataContainerObjects() != null) {
                Map.Entry<List<P15DataContainer>, Integer> dataContainers =
                        Pkcs15Reader.readDcod(this, object.getDataContainerObjects().getReference());
                entryPath = object.getDataContainerObjects().getReference();
                discoveryEntries = dataContainers.getKey();
                entryCount = dataContainers.getValue();

                // Data containers whose usage is "CSP" are each read in full and turned into a
                // PinRecord. The equals call assumes usage is never null.
                List<PinRecord> pinFiles = new ArrayList<>();
                for (P15DataContainer discovery : discoveryEntries)
                    if (discovery.getUsage().equals("CSP"))
                        pinFiles.add(
                                new PinRecord(Pkcs15Reader.readDataContainerObject(discovery.getAppOwner(),
                                        discovery.getPath()), discovery.getEfId(), discovery.getAppOwner()));

                cspKeys = pinFiles;
                // cspEntries is derived from discoveryEntries by CrtTemplate, so it must run after
                // discoveryEntries has been replaced above.
                cspEntries = CrtTemplate.removeCspEntries(discoveryEntries);

            } else if (object.getAuthObjects() != null) {
                Map.Entry<List<AuthObjectChoice>, Integer> authObjectData =
                        Pkcs15Reader.readAod(this, object.getAuthObjects().getReference());
                entriesPath = object.getAuthObjects().getReference();
                entries = CredentialFactory.createCredentials(authObjectData.getKey(), this);
                fileCount = authObjectData.getValue();
            }
        }

        // CIA info is read only after the object directory has been processed and accessMode has
        // been set, since the reader works from this instance's state.
        fileInfo = Pkcs15Reader.readCiaInfo(this);
        // The label is optional. It becomes the description, which is also the key under
        // which AdfRegistry stores this directory. An absent label keeps the AID text set by the
        // constructor.
        if (ddo.getLabel() != null)
            description = ddo.getLabel().toString();

        // Enabled is only ever switched on here: a label containing "QSCD" or "SSCD" sets it, and
        // no branch clears it.
        for (String type : QualifiedSignatureTypes.SIGNATURE_TYPES)
            enabled |= description.contains(type);

        // The descriptor is stored last, so if parsing throws part-way, getters like getAidPrefix
        // still see the previous descriptor.
        this.ddo = ddo;
    }

    /**
     * Set count of available discovery entries
     *
     * @param entryCount discovery entries counter
     */
    public final void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    /**
     * Set count of available private keys
     *
     * @param keyRefCount private keys counter
     */
    public final void setKeyRefCount(int keyRefCount) {
        this.keyRefCount = keyRefCount;
    }

    /**
     * Set count of entries in the public key directory
     *
     * @param aidCount public keys counter
     */
    public final void setAidCount(int aidCount) {
        this.aidCount = aidCount;
    }

    /**
     * @return copy of the credentials built from the authentication objects
     */
    public final List<Credential> getEntries() {
        // A copy is returned, so callers cannot change the stored credentials. By contrast, the
        // list getters that return fields directly hand out the live lists.
        return new ArrayList<>(entries);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // super.equals runs first and must reject a null argument, since o.getClass() below is
        // called without a null check.
        if (!super.equals(o))
            return false;
        if (getClass() != o.getClass())
            return false;

        EfDirectory fileList = (EfDirectory) o;
        // Every parsed list, path and count takes part in equality. This class defines no hashCode
        // of its own, so a new field must be added here to be compared.
        return fileCount == fileList.fileCount && Objects.equals(entries, fileList.entries) &&
                Objects.equals(entriesPath, fileList.entriesPath) && pathCount == fileList.pathCount &&
                Objects.equals(pathRefs, fileList.pathRefs) && Objects.equals(pathRef, fileList.pathRef) &&
                Objects.equals(fileInfo, fileList.fileInfo) && entryCount == fileList.entryCount &&
                Objects.equals(discoveryEntries, fileList.discoveryEntries) &&
                Objects.equals(entryPath, fileList.entryPath) && Objects.equals(ddo, fileList.ddo) &&
                Objects.equals(cspEntries, fileList.cspEntries) &&
                Objects.equals(cspKeys, fileList.cspKeys) && keyRefCount == fileList.keyRefCount &&
                Objects.equals(keyRefs, fileList.keyRefs) &&
                Objects.equals(keyRefPath, fileList.keyRefPath) && aidCount == fileList.aidCount &&
                Objects.equals(aidRefs, fileList.aidRefs) && Objects.equals(aidPath, fileList.aidPath) &&
                Objects.equals(keys, fileList.keys) && Objects.equals(ddoRef, fileList.ddoRef) &&
                certRefCount == fileList.certRefCount &&
                Objects.equals(certificates, fileList.certificates) &&
                Objects.equals(certPath, fileList.certPath) && dirCount == fileList.dirCount &&
                Objects.equals(aidList, fileList.aidList) && Objects.equals(dirPath, fileList.dirPath) &&
                certCount == fileList.certCount && Objects.equals(certRefs, fileList.certRefs) &&
                Objects.equals(certRefPath, fileList.certRefPath);
    }

    /**
     * @return number of entries in the certificate directory
     */
    public final int getPathCount() {
        return pathCount;
    }

    /**
     * @return entries of the certificate directory
     */
    public final List<P15KeyContainer> getPathRefs() {
        return pathRefs;
    }

    /**
     * @return path of the certificate directory
     */
    public final PathEntry getPathRef() {
        return pathRef;
    }

    /**
     * @return DDO attribute of EF.DIR file
     */
    /** The application's record of EF.DIR (AID, label, path and discretionary data). */
    public final Maybe<ApplicationDescriptor> getDirectoryInfo() {
        return Maybe.of(ddo);
    }

    public final Maybe<SecurityInfoEntry> getDdo() {
        return Maybe.of(ddo.getDdo());
    }

    /**
     * @return entries of the data container directory
     */
    public final List<P15DataContainer> getDiscoveryEntries() {
        return discoveryEntries;
    }

    /**
     * @return path of the data container directory
     */
    public final PathEntry getEntryPath() {
        return entryPath;
    }

    /**
     * @return number of discovery entries visible for context
     */
    public final int getEntryCount() {
        return entryCount;
    }

    /**
     * @return last two bytes of the application path
     */
    public final Maybe<byte[]> getAidSuffix() {
        // This fails when the descriptor has no path, as happens when the application is selected
        // by AID. It expects a path of at least four bytes, for example 3F00 5015 gives 5015.
        return Maybe.of(ByteUtils.copyRange(Maybe.of(ddo.getPath()).
                        get().value, 2,
                2));
    }

    /**
     * @return copy of the filtered data container entries
     */
    public final List<P15DataContainer> getCspEntries() {
        return new ArrayList<>(cspEntries);
    }

    /**
     * @return records built from the data containers used by the CSP
     */
    public final List<PinRecord> getCspKeys() {
        return cspKeys;
    }

    /**
     * @return first two bytes of the application path
     */
    public final Maybe<byte[]> getAidPrefix() {
        // For a path of 3F00 5015 this returns 3F00. The same missing-path condition as
        // getAidSuffix applies.
        return Maybe.of(ByteUtils.copyRange(Maybe.of(ddo.getPath()).
                        get().value, 0,
                2));
    }

    /**
     * @return path attribute of the application descriptor
     */
    public final Maybe<BerOctetString> getAidAttr() {
        return Maybe.of(ddo.getPath());
    }

    /**
     * @return entries of the private key directory
     */
    public final List<P15PrivateKeyRecord> getKeyRefs() {
        return keyRefs;
    }

    /**
     * @return path of the private key directory
     */
    public final PathEntry getKeyRefPath() {
        return keyRefPath;
    }

    /**
     * @return number of private keys available for context
     */
    public final int getKeyRefCount() {
        return keyRefCount;
    }

    /**
     * @return entries of the public key directory
     */
    public final List<P15PublicKeyRecord> getAidRefs() {
        return aidRefs;
    }

    /**
     * @return path of the public key directory
     */
    public final PathEntry getAidPath() {
        return aidPath;
    }

    /**
     * @return number of entries in the public key directory
     */
    public final int getAidCount() {
        return aidCount;
    }

    /**
     * @return trusted certificates of smart card
     */
    public final List<P15KeyContainer> getCertificates() {
        return certificates;
    }

    /**
     * @return entries of the useful certificates directory
     */
    public final List<P15KeyContainer> getCertRefs() {
        return certRefs;
    }

    /**
     * Build a two-byte identifier starting at 0x34 0x01 that is not yet used by any certificate
     * entry.
     *
     * @return free certificate identifier
     */
    public final byte[] getPathTag() {
        // Candidates start at 0x34 0x01 and only the second byte is incremented, wrapping after
        // 0xFF. Example: with 3401 taken, 3402 is returned.
        byte[] objTag = new byte[]{0x34, 0x01};
        List<byte[]> keyIds = new ArrayList<>();

        if (pathRefs.isEmpty())
            return objTag;

        for (P15KeyContainer key : pathRefs)
            keyIds.add(key.getKeyId());

        while (ByteUtils.containsBytes(keyIds, objTag))
            objTag[1]++;

        return objTag;
    }

    /** Size of the useful certificates directory, whose entries getCertRefs gives. */
    public final int getCertRefCount() {
        return certCount;
    }

    public final void setCertRefCount(int certCount) {
        this.certCount = certCount;
    }

    /** The key containers of the application (the same as getCspKeys). */
    public final List<PinRecord> getKeys() {
        return cspKeys;
    }

    /** The trusted certificates (the same as getCertificates). */
    public final List<P15KeyContainer> getTrustedCertificates() {
        return certificates;
    }

    /** The useful certificates (the same as getCertRefs). */
    public final List<P15KeyContainer> getUsefulCertificates() {
        return certRefs;
    }

    /** Path of the useful certificates directory, where certificates are written. */
    public final PathEntry getCertificatePath() {
        return certRefPath;
    }

    /** The card of the application (the same as getCard). */
    public final AbstractPkcs15Card getCardApi() {
        return getCard();
    }
}
