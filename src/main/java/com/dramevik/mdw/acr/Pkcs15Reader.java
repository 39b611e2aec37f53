/*
 * Reads the ISO 7816-15 files of one card application and turns their contents into decoded lists
 * and record objects. Each reader fetches a file's bytes through the card, decodes them with an
 * ASN.1 list type, and maps read failures and parse failures to separate exceptions. Most readers
 * tolerate an IOException whose message is exactly "End of padding with no errors" and keep
 * whatever was decoded before it. Most directory readers then re-encode the list to measure its
 * content size. Certificate and key readers also work out which application owns each entry,
 * registering a new AccessRule in the card directory when an entry's path names a different AID.
 * The class holds no state beyond its logger, so its static methods can be called in any order.
 */
package com.dramevik.mdw.acr;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.CardInfo;
import com.dramevik.mdw.asn1.CertificateChoice;
import com.dramevik.mdw.asn1.CertificateList;
import com.dramevik.mdw.asn1.ApplicationDescriptor;
import com.dramevik.mdw.asn1.AuthObjectChoice;
import com.dramevik.mdw.asn1.BioTemplateSequence;
import com.dramevik.mdw.asn1.DataObjectChoice;
import com.dramevik.mdw.asn1.DataObjectList;
import com.dramevik.mdw.asn1.ApplicationDirectory;
import com.dramevik.mdw.asn1.ObjectDirectory;
import com.dramevik.mdw.asn1.PathEntry;
import com.dramevik.mdw.asn1.ItemList;
import com.dramevik.mdw.asn1.KeyListContainer;
import com.dramevik.mdw.asn1.ObjectDirectoryChoice;
import com.dramevik.mdw.asn1.ObjectList;
import com.dramevik.mdw.asn1.PrivateKeyChoice;
import com.dramevik.mdw.asn1.PublicKeyType;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.file.FileIds;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.exception.pkcs15.Iso781615ParsingException;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;
import com.dramevik.mdw.security.p15.P15KeyContainer;
import com.dramevik.mdw.security.p15.P15DataContainer;
import com.dramevik.mdw.security.p15.P15PrivateKeyRecord;
import com.dramevik.mdw.security.p15.P15PublicKeyRecord;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper with no instance fields; every method reads one file per call and returns a
 * freshly built result.
 */
public class Pkcs15Reader {

    private static final Logger logger = LoggerFactory
            .getLogger(Pkcs15Reader.class);

    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private Pkcs15Reader() {
    }

    /**
     * Read EF.CIAInfo
     */
    public static final CardInfo readCiaInfo(EfDirectory appDir)
            throws Iso781615ParsingException, GenericServiceException {
        final CardInfo ciaInfo = new CardInfo();
        logger.info("Reading Cryptographic Information File (EF.CIAInfo) ...");
        try {
            // Unlike most readers in this class, the EF.CIAInfo bytes are decoded as they come
            // from the card, without encodeTlvValue and with no padding tolerance, so any
            // IOException fails the call.
            ciaInfo.decode(new ByteArrayInputStream(appDir.getCard().readFile(FileIds.ppseFileId)));
        } catch (TransmitException | FCPException e) {
            // A failed read (TransmitException or FCPException) and a failed decode both become
            // Iso781615ParsingException, and only the message tells them apart.
            throw new Iso781615ParsingException("Fail to read EF.CIAInfo", e);
        } catch (IOException e) {
            throw new Iso781615ParsingException("Fail to parse EF.CIAInfo", e);
        }
        return ciaInfo;
    }

    /**
     * Read EF.DIR
     */
    public static final List<ApplicationDescriptor> readEfDir(
            AbstractPkcs15Card card) throws GenericServiceException {
        final ApplicationDirectory entryList = new ApplicationDirectory();
        logger.info("Reading EF.DIR file ...");
        try {
            // The file bytes are passed with the ConstructedSequence tag byte to encodeTlvValue
            // before decoding, the same step used for the AOD, OD, CD, DCOD, PrKD and PuKD.
            entryList.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG
                    .intValue(), card.readFile(FileIds.dirFileId))));
        } catch (IOException e) {
            // An IOException carrying exactly the padding message ends decoding without error, and
            // the items decoded up to that point are returned; any other IOException becomes
            // GenericServiceException. Read failures are not caught here and reach the caller.
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new GenericServiceException("Fail to parse EF.DIR", e);
            else
                logger.debug("Padding was found but handled");
        }
        // On the padding path this list may be shorter than the file, because it holds only the
        // descriptors decoded before the padding was met.
        return entryList.getItems();
    }

    /**
     * Read AOD referenced in EF.OD
     */
    public static final Map.Entry<List<AuthObjectChoice>, Integer> readAod(
            EfDirectory appDir, PathEntry aodRef)
            throws Iso781615ParsingException, GenericServiceException {
        // aodLib stays 0 if the re-encoding further down fails, so a caller can get the entries
        // with a size of zero.
        final BioTemplateSequence aodItems = new BioTemplateSequence();
        Integer aodLib = 0;
        logger.info("Reading Authentication Object Directory (AOD) ...");
        try {
            // aodRef must carry an EFID in its EfidOrTagChoice, since the file identifier is read
            // from getEfid().value.
            aodItems.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.intValue(),
                    appDir.getCard().readFile(aodRef.getEfidOrTagChoice().getEfid().value))));
        } catch (IOException e) {
            // Padding is tolerated here the same way as in readEfDir; any other decode error names
            // the reference in an Iso781615ParsingException.
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new Iso781615ParsingException(
                        "Fail to parse EF.AOD with EFID = "
                                + aodRef.toString(), e);
            else
                logger.debug("Padding from EF.AOD was found and handled");
        } catch (TransmitException | FCPException e) {
            throw new Iso781615ParsingException(
                    "Fail to read EF.AOD with EFID = " + aodRef.toString(), e);
        }

        // Re-encodes the decoded items to find the byte length of their content. An encoding error
        // is only logged, and the entries are still returned.
        try {
            ReverseByteArrayOutputStream stream = new ReverseByteArrayOutputStream(1000, true);
            aodItems.encode(stream);
            // unwrapConstructed drops the outer sequence header, so the value recorded is the
            // length of the content alone.
            aodLib = unwrapConstructed(stream.getArray()).length;
        } catch (IOException e) {
            logger.error("Error when encoding EF.AOD", e);
        }

        // The entry's key is the decoded object list and its value is the content byte length
        // computed above.
        return new AbstractMap.SimpleEntry<>(aodItems.getElements(), aodLib);
    }

    /**
     * Returns the value bytes of an encoding whose leading tag equals ConstructedSequence.TAG, and
     * otherwise returns the input unchanged. For example, a 42-byte encoding with that tag and a
     * two-byte header announcing 40 content bytes yields those 40 bytes.
     */
    private static byte[] unwrapConstructed(final byte[] dataConstructed) {
        Tag tag = new Tag(dataConstructed, 0,
                Tag.tagLength(dataConstructed, 0));
        // The tag is parsed from offset 0 using Tag.tagLength, so the input must start at a tag
        // and hold at least one full tag.
        if (ConstructedSequence.TAG.equals(tag)) {
            // Unwrap the DO object
            final DefaultElementDecoder decoder = new DefaultElementDecoder();
            return decoder.decode(dataConstructed, 0,
                    dataConstructed.length).getBerValue();
        } else {
            // Any other tag is not unwrapped, so the caller measures the whole encoding, header
            // included.
            return dataConstructed;
        }
    }

    /**
     * Read Object Directory file (ISO 7816-15)
     */
    public static final List<ObjectDirectoryChoice> readObjectDirectory(
            EfDirectory appDir) throws Iso781615ParsingException,
            GenericServiceException {
        final ObjectDirectory od = new ObjectDirectory();
        logger.info("Reading Object Directory (OD) ...");
        try {
            // The OD is read from FileIds.pseFileId and does not depend on a PathEntry; unlike the
            // other directory readers it has no padding tolerance.
            od.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG
                    .intValue(), appDir.getCard().readFile(FileIds.pseFileId))));
        } catch (TransmitException | FCPException e) {
            throw new Iso781615ParsingException("Fail to read EF.OD", e);
        } catch (IOException e) {
            // A decode failure here becomes GenericServiceException rather than
            // Iso781615ParsingException, so callers catching only the latter will miss it.
            throw new GenericServiceException("Fail to parse EF.OD", e);
        }
        return od.getItems();
    }

    /**
     * Read CD file
     */
    public static final Map.Entry<List<P15KeyContainer>, Integer> readCertificateDirectory(
            EfDirectory appDir, PathEntry cdRef)
            throws Iso781615ParsingException, GenericServiceException {
        // certs holds only X.509 entries, while numObject measures every decoded item, skipped
        // ones included.
        final List<P15KeyContainer> certs = new ArrayList<>();
        final CertificateList cdItems = new CertificateList();
        Integer numObject = 0;
        logger.info("Reading Certificate Directory (CD) ...");
        try {
            cdItems.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.intValue(),
                    appDir.getCard().readFile(cdRef.getEfidOrTagChoice().getEfid().value))));
        } catch (TransmitException | FCPException e) {
            final String reason = "Fail to read EF.CD with EFID = " + cdRef.toString();
            throw new Iso781615ParsingException(reason, e);
        } catch (IOException e) {
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new Iso781615ParsingException("Fail to parse EF.CD with EFID = " + cdRef.toString(), e);
            else
                logger.debug("Padding from EF.CD was found and handled");
        }

        // The size step works as in readAod: re-encode, unwrap, take the length, and leave the
        // value at 0 if encoding fails.
        try {
            ReverseByteArrayOutputStream stream = new ReverseByteArrayOutputStream(1000, true);
            cdItems.encode(stream);
            numObject = unwrapConstructed(stream.getArray()).length;
        } catch (IOException e) {
            logger.error("Error when encoding EF.CD", e);
        }

        // Choices with no X.509 certificate are logged and skipped, so the returned list can be
        // shorter than the decoded one.
        for (CertificateChoice cert : cdItems.getItems()) {
            if (cert.getX509Certificate() == null) {
                logger.warn(
                        "Certificate is ignored because it is not an X.509 certificate");
                continue;
            }
            // An certificate is directly by an instance of P15CertificateRecord
            AccessRule aid = appDir;
            // Each certificate starts out owned by appDir; only an indirect reference whose path
            // carries an AID can change that owner.
            if (cert.getX509Certificate().getTypeAttributes().getValue()
                    .getIndirect() != null) {
                if (cert.getX509Certificate().getTypeAttributes().getValue()
                        .getIndirect().getReference()
                        .getPath().getAid() != null) {
                    Aid aid_x509 = new Aid(cert.getX509Certificate().getTypeAttributes()
                            .getValue()
                            .getIndirect().getReference()
                            .getPath().getAid()
                            .getOctets().value);
                    // If the AID differs from the application's own, a new AccessRule for that AID
                    // is passed to the card directory's register, and the rule it returns becomes
                    // the owner. A matching AID keeps appDir.
                    if (!aid_x509.equals(appDir.getAid())) {
                        logger.warn("This certificate belongs to another application");
                        aid = appDir.getCard().getCardDirectory().register(new AccessRule(aid_x509, appDir.getCard()));
                    }
                }
            }
            // Each record receives both the application it was read from and its owning rule,
            // which differ only for certificates of another application.
            certs.add(new P15KeyContainer(cert.getX509Certificate(), appDir, aid));
        }
        return new AbstractMap.SimpleEntry<>(certs, numObject);
    }

    /**
     * Read DCO file
     */
    public static final KeyListContainer readDataContainerObject(
            EfDirectory appDir, PathEntry dcoRef)
            throws Iso781615ParsingException {
        final KeyListContainer dcoItems = new KeyListContainer();
        logger.info("Reading Data Container Object (DCO) ...");
        try {
            // The DCO bytes are decoded as read, without encodeTlvValue, unlike the directory
            // files.
            dcoItems.decode(new ByteArrayInputStream(appDir
                    .getCard()
                    .readFile(dcoRef.getEfidOrTagChoice().getEfid().value)));
        } catch (IOException e) {
            // A padding IOException keeps the containers decoded so far; any other IOException
            // fails the call and names the EFID in hex.
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new Iso781615ParsingException(
                        "Fail to parse Key Container file with EFID "
                                + ByteUtils.toHex(dcoRef.getEfidOrTagChoice()
                                .getEfid()
                                .value),
                        e);
            else
                logger.debug(
                        "Padding from key container was found but handled");
        } catch (GenericServiceException e) {
            // Could not find any key containers
            logger.warn("Fail to read Key Container file with EFID 0x"
                    + ByteUtils
                    .toHex(dcoRef.getEfidOrTagChoice().getEfid().value));
        }
        // If the read failed with GenericServiceException, the failure was only logged and this
        // container holds nothing decoded from the file.
        return dcoItems;
    }

    /**
     * Read DCOD file
     */
    public static final Map.Entry<List<P15DataContainer>, Integer> readDcod(
            EfDirectory appDir, PathEntry dcodRef)
            throws Iso781615ParsingException, GenericServiceException {
        final DataObjectList dcodItems = new DataObjectList();

        final List<P15DataContainer> dcodList = new ArrayList<>();
        Integer dcodLib = 0;
        logger.info("Reading Data Container Object Directory (DCOD) ...");
        try {
            // Read and decode follow the same steps and padding rule as readAod, with errors
            // naming dcodRef.
            dcodItems.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.intValue(),
                    appDir.getCard().readFile(dcodRef.getEfidOrTagChoice().getEfid().value))));
        } catch (IOException e) {
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new Iso781615ParsingException("Fail to parse EF.DCOD with EFID = " + dcodRef.toString(), e);
            else
                logger.debug("Padding from EF.DCOD was found but handled");
        } catch (TransmitException | FCPException e) {
            throw new Iso781615ParsingException("Fail to read EF.DCOD with EFID = " + dcodRef.toString(), e);
        }

        // The DCOD content size is computed as in readAod; here an encoding error logs only its
        // message, not the stack trace.
        try {
            ReverseByteArrayOutputStream stream = new ReverseByteArrayOutputStream(1000, true);
            dcodItems.encode(stream);
            dcodLib = unwrapConstructed(stream.getArray()).length;
        } catch (IOException e) {
            logger.error("Error when encoding EF.DCOD : " + e.getMessage());
        }

        // Every DCOD entry is wrapped with appDir as its only application; no AID check is made
        // for data containers.
        for (DataObjectChoice d : dcodItems.getElements()) {
            dcodList.add(new P15DataContainer(d, appDir));
        }
        return new AbstractMap.SimpleEntry<>(dcodList, dcodLib);
    }

    /**
     * Read PrKD file
     */
    public static final Map.Entry<List<P15PrivateKeyRecord>, Integer> readPrivateKeyDirectory(
            EfDirectory appDir, PathEntry prkdRef)
            throws Iso781615ParsingException, GenericServiceException {
        final List<P15PrivateKeyRecord> prKeys = new ArrayList<>();
        final ObjectList prkdItems = new ObjectList();
        Integer prkLib = 0;
        logger.info("Reading Private Key Directory (PrkD) ...");
        try {
            // Read failures and decode failures are split into separate Iso781615ParsingException
            // messages, with padding tolerated as in the other directory readers.
            prkdItems.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.intValue(),
                    appDir.getCard().readFile(prkdRef.getEfidOrTagChoice().getEfid().value))));
        } catch (TransmitException | FCPException e) {
            throw new Iso781615ParsingException("Fail to read EF.PrKD with EFID = " + prkdRef.toString(), e);
        } catch (IOException e) {
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new Iso781615ParsingException("Fail to parse EF.PrKD with EFID = " + prkdRef.toString(), e);
            else
                logger.debug("Padding from EF.PrKD was found and handled");
        }

        // prkLib is the byte length of the re-encoded PrKD content, or 0 if encoding failed.
        try {
            ReverseByteArrayOutputStream stream = new ReverseByteArrayOutputStream(1000, true);
            prkdItems.encode(stream);
            prkLib = unwrapConstructed(stream.getArray()).length;
        } catch (IOException e) {
            logger.error("Error when encoding data from EF.PrKD", e);
        }

        // For each key, the RSA, EC, DH and DSA alternatives are tested in that order. The first
        // one that is present and whose path carries an AID decides the owner.
        for (PrivateKeyChoice key : prkdItems.getElements()) {
            // Check application association
            AccessRule aid = appDir;
            // Private keys take the AID straight from getPath() of their type attributes, whereas
            // public keys take it through an indirect reference.
            if (key.getRsaKey() != null
                    && key.getRsaKey().getTypeAttributes().getValue().getPath().getAid() != null) {
                final Aid aid_rsa = new Aid(
                        key.getRsaKey().getTypeAttributes().getValue().getPath().getAid().getOctets().value
                );

                // A matching AID leaves aid as appDir; a different AID builds an unregistered
                // AccessRule that is registered after the branch chain.
                if (!aid_rsa.equals(appDir.getAid())) {
                    logger.warn("This private RSA key belongs to another application");
                    aid = new AccessRule(aid_rsa, appDir.getCard());
                }
            } else if (key.getEcKey() != null
                    && key.getEcKey().getTypeAttributes().getValue().getPath().getAid() != null) {
                final Aid aid_ec = new Aid(
                        key.getEcKey().getTypeAttributes().getValue().getPath().getAid().getOctets().value
                );

                if (!aid_ec.equals(appDir.getAid())) {
                    logger.warn("This private EC key belongs to another application");
                    aid = new AccessRule(aid_ec, appDir.getCard());
                }
            } else if (key.getDhKey() != null
                    && key.getDhKey().getTypeAttributes().getValue().getPath().getAid() != null) {
                final Aid aid_dh = new Aid(
                        key.getDhKey().getTypeAttributes().getValue().getPath().getAid().getOctets().value
                );

                if (!aid_dh.equals(appDir.getAid())) {
                    logger.warn("This private DH key belongs to another application");
                    aid = new AccessRule(aid_dh, appDir.getCard());
                }
            } else if (key.getDsaKey() != null
                    && key.getDsaKey().getTypeAttributes().getValue().getPath().getAid() != null) {
                final Aid aid_dsa = new Aid(
                        key.getDsaKey().getTypeAttributes().getValue().getPath().getAid().getOctets().value
                );

                if (!aid_dsa.equals(appDir.getAid())) {
                    logger.warn("This private DSA key belongs to another application");
                    aid = new AccessRule(aid_dsa, appDir.getCard());
                }
            }

            // If the private key does not belong to the AppDF, resolve the other application through the card
            if (!aid.equals(appDir))
                aid = appDir.getCard().getCardDirectory().register(aid);

            // When aid no longer equals appDir, it was replaced by the rule returned from the card
            // directory's register, so the record gets the directory's instance rather than the
            // temporary one.
            prKeys.add(new P15PrivateKeyRecord(key, appDir, aid));
        }

        return new AbstractMap.SimpleEntry<>(prKeys, prkLib);
    }

    /**
     * Read PuKD file
     */
    public static final Map.Entry<List<P15PublicKeyRecord>, Integer> readPublicKeyDirectory(
            EfDirectory appDir, PathEntry pukdRef)
            throws Iso781615ParsingException, GenericServiceException {
        // puKeys mirrors prKeys: one record per decoded entry, each carrying its source
        // application and its owning rule.
        final List<P15PublicKeyRecord> puKeys = new ArrayList<>();
        final ItemList pukdItems = new ItemList();
        Integer pukLib = 0;
        logger.info("Reading Public Key Directory (PukD) ...");
        try {
            pukdItems.decode(new ByteArrayInputStream(CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.intValue(),
                    appDir.getCard().readFile(pukdRef.getEfidOrTagChoice().getEfid().value))));
        } catch (TransmitException | FCPException e) {
            throw new Iso781615ParsingException("Fail to read EF.PuKD with EFID = " + pukdRef.toString(), e);
        } catch (IOException e) {
            if (!e.getMessage().equals("End of padding with no errors"))
                throw new Iso781615ParsingException("Fail to parse EF.PuKD with EFID = " + pukdRef.toString(), e);
            else
                logger.debug("Padding from EF.PuKD was found and handled");
        }

        try {
            ReverseByteArrayOutputStream stream = new ReverseByteArrayOutputStream(1000, true);
            pukdItems.encode(stream);
            pukLib = unwrapConstructed(stream.getArray()).length;
        } catch (IOException e) {
            logger.error("Error when encoding data from EF.PuKD", e);
        }

        // Owner resolution works as for private keys, except that the AID is reached through
        // getIndirect().getReference().getPath().
        for (PublicKeyType pubkey : pukdItems.getItems()) {
            // Check application association
            AccessRule aid = appDir;
            // All three conditions must hold. An RSA key without an indirect reference or without
            // an AID falls through to the EC, DH and DSA tests, and if none matches the owner
            // stays appDir.
            if (pubkey.getRsaKey() != null
                    && pubkey.getRsaKey().getTypeAttributes().getValue().getIndirect() != null
                    && pubkey.getRsaKey().getTypeAttributes().getValue().getIndirect()
                            .getReference().getPath().getAid() != null) {
                final Aid aid_rsa = new Aid(
                        pubkey.getRsaKey().getTypeAttributes().getValue().getIndirect()
                                .getReference().getPath().getAid().getOctets().value
                );

                if (!aid_rsa.equals(appDir.getAid())) {
                    logger.warn("This public RSA key belongs to another application");
                    aid = new AccessRule(aid_rsa, appDir.getCard());
                }
            } else if (pubkey.getEcKey() != null
                    && pubkey.getEcKey().getTypeAttributes().getValue().getIndirect() != null
                    && pubkey.getEcKey().getTypeAttributes().getValue().getIndirect()
                            .getReference().getPath().getAid() != null) {
                final Aid aid_ec = new Aid(
                        pubkey.getEcKey().getTypeAttributes().getValue().getIndirect()
                                .getReference().getPath().getAid().getOctets().value
                );


                if (!aid_ec.equals(appDir.getAid())) {
                    logger.warn("This public EC key belongs to another application");
                    aid = new AccessRule(aid_ec, appDir.getCard());
                }
            } else if (pubkey.getDhKey() != null
                    && pubkey.getDhKey().getTypeAttributes().getValue().getIndirect() != null
                    && pubkey.getDhKey().getTypeAttributes().getValue().getIndirect()
                            .getReference().getPath().getAid() != null) {
                final Aid aid_dh = new Aid(
                        pubkey.getDhKey().getTypeAttributes().getValue().getIndirect()
                                .getReference().getPath().getAid().getOctets().value
                );


                if (!aid_dh.equals(appDir.getAid())) {
                    logger.warn("This public DH key belongs to another application");
                    aid = new AccessRule(aid_dh, appDir.getCard());
                }
            } else if (pubkey.getDsaKey() != null
                    && pubkey.getDsaKey().getTypeAttributes().getValue().getIndirect() != null
                    && pubkey.getDsaKey().getTypeAttributes().getValue().getIndirect()
                            .getReference().getPath().getAid() != null) {
                final Aid aid_dsa = new Aid(
                        pubkey.getDsaKey().getTypeAttributes().getValue().getIndirect()
                                .getReference().getPath().getAid().getOctets().value
                );

                if (!aid_dsa.equals(appDir.getAid())) {
                    logger.warn("This public DSA key belongs to another application");
                    aid = new AccessRule(aid_dsa, appDir.getCard());
                }
            }

            // If the public key does not belong to the AppDF, resolve the other application through the card
            if (!aid.equals(appDir))
                aid = appDir.getCard().getCardDirectory().register(aid);

            // Like private keys, any foreign AccessRule has been passed through the card
            // directory's register before the record is built.
            puKeys.add(new P15PublicKeyRecord(pubkey, appDir, aid));
        }

        // The value is the byte length of the re-encoded PuKD content, not the number of keys
        // returned.
        return new AbstractMap.SimpleEntry<>(puKeys, pukLib);
    }
}
