/*
 * Reads PIV data objects and system data objects from a PIVSmartcard and decodes them into
 * credential maps, container lists and data containers. readSystemDataObject is the raw read by
 * BER tag. readChvMap, readContainerDiscovery and readKeyContainers each pass its result through
 * CardUtils.decodeBerValue before their own parsing. readCardholderInfo and readSecurityInfo
 * instead go through readDataObject, which works against the card's registered data object table.
 * readChvMap chooses one of three fixed byte layouts from the decoded length and builds one
 * credential per populated slot.
 */
package app.piv;

import app.card.container.data.DataContainer;
import app.card.container.data.DiscoveryObject;
import app.card.container.data.KeyHistoryObject;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardOperationException;
import app.card.exception.StatusWordException;
import app.card.file.AccessControlFile;
import app.card.file.CardUtils;
import app.card.file.FileAccessLogger;
import app.card.file.FileStatusLogger;
import app.card.file.FileTagLogger;
import app.card.file.ProprietaryFile;
import app.credential.AbstractCredential;
import app.credential.PasswordCredential;
import app.crypto.util.EcUtils;
import app.piv.keycontainer.KeyContainerInfo;
import app.piv.keycontainer.KeyContainerParser;

import com.dramevik.mw.smartcards.piv.PIVSmartcard;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Different system data objects require different encoding formats. After fetching them, they need to be decoded
 * accordingly.
 */
public class PivDataReader {

    public static final Logger log = LoggerFactory.getLogger(PivDataReader.class);

    /**
     * Decodes the CHV management object into credentials keyed by a name built from each label.
     * The buffer starts with one status byte per credential, followed by min/max length pairs
     * whose positions differ between the 21, 23 and 26 byte layouts; any other length throws
     * CardOperationException.
     */
    public static Map<String, AbstractCredential> readChvMap(PIVSmartcard smartcard) throws CardException2 {

        final byte[] buffer = CardUtils.decodeBerValue(PivDataReader.readSystemDataObject(smartcard,
                SystemDataObject.CHV_MANAGEMENT));
        // An absent or empty decoded value is reported as a NullPointerException before any layout
        // is chosen, so the size switch never sees a zero length.
        if (buffer == null || buffer.length == 0) {
            throw new NullPointerException("Null CHV container buffer");
        }

        // Number of status bytes scanned in the 21 and 23 byte layouts; the 26 byte layout scans
        // seven, adding the pairing code.
        final int MAX_KEYS = 6;

        Map<String, AbstractCredential> chvMap;

        // each supported CHV layout is recognised by its length
        switch (buffer.length) {

            // 21 byte layout: status bytes 0 to 5, then min/max pairs at 6/7, 8/9, 10/11, 12/13,
            // 14/15 and 16/17 for the six credentials in order; bytes 18 to 20 are not read here.
            case 21:
                FileAccessLogger.LOG.debug("create");
                chvMap = new ConcurrentHashMap<>();
                if (buffer.length != 21) {
                    throw new CardOperationException("Invalid input size: " + buffer.length);
                }

                for (byte idx = 0; idx < MAX_KEYS; idx++) {
                    // A status byte of 0xFF leaves that credential out of the map; every other
                    // value yields one entry.
                    if (buffer[idx] != (byte) 0xFF) {

                        // The low four bits of the status byte become the retry counter, e.g. 0x35
                        // gives 5; the whole byte is passed to detectEncoding to choose the
                        // password format.
                        final byte retryCounter = (byte) (buffer[idx] & 0xF);
                        final PasswordCredential.PasswordFormat passwordFormat = CardUtils.detectEncoding(buffer[idx]);

                        final String label;
                        final byte keyId;
                        final boolean localPasswordReference;
                        final boolean resetable;

                        final byte maxLength;
                        final byte minLength;

                        // The index selects the label, key reference, local or global scope,
                        // resetability, and which buffer bytes give the min and max length; only
                        // the two PINs, index 0 and 3, are marked resetable.
                        switch (idx) {
                            case 0:
                                label = "APPLICATION PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_PIN);
                                localPasswordReference = true;
                                resetable = true;
                                maxLength = buffer[7];
                                minLength = buffer[6];
                                break;
                            case 1:
                                label = "APPLICATION PUK";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_PUK);
                                localPasswordReference = true;
                                resetable = false;
                                maxLength = buffer[9];
                                minLength = buffer[8];
                                break;
                            case 2:
                                label = "APPLICATION SO PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_SO_PIN);
                                localPasswordReference = true;
                                resetable = false;
                                maxLength = buffer[11];
                                minLength = buffer[10];
                                break;
                            case 3:
                                label = "GLOBAL PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_PIN);
                                localPasswordReference = false;
                                resetable = true;
                                maxLength = buffer[13];
                                minLength = buffer[12];
                                break;
                            case 4:
                                label = "GLOBAL PUK";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_PUK);
                                localPasswordReference = false;
                                resetable = false;
                                maxLength = buffer[15];
                                minLength = buffer[14];
                                break;
                            case 5:
                                label = "GLOBAL SO PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_SO_PIN);
                                localPasswordReference = false;
                                resetable = false;
                                maxLength = buffer[17];
                                minLength = buffer[16];
                                break;
                            default:
                                label = "";
                                keyId = 0x0;
                                localPasswordReference = true;
                                resetable = true;
                                maxLength = 0x0;
                                minLength = 0x0;
                                break;
                        }
                        // Every password credential is created as a ProprietaryFile with the
                        // constant 8 in both fixed byte arguments; only the values chosen above
                        // vary.
                        final AbstractCredential credential = new ProprietaryFile(label, keyId, passwordFormat,
                                (byte) 8, retryCounter, (byte) 8, localPasswordReference,
                                resetable, minLength, maxLength);
                        // The map key is produced by EcUtils.generateUniqueName from the label and
                        // the current key set, not from the label alone.
                        chvMap.put(EcUtils.generateUniqueName(chvMap.keySet(), credential.label), credential);
                    }
                }
                break;
            // 23 byte layout: the same status bytes and application pairs at 6 to 11 as the 21
            // byte form, but the global pairs move to 14/15, 16/17 and 18/19, leaving bytes 12 and
            // 13 unread.
            case 23:
                FileStatusLogger.LOG.debug("create");
                chvMap = new ConcurrentHashMap<>();
                if (buffer.length != 23) {
                    throw new CardOperationException("Invalid input size: " + buffer.length);
                }

                for (byte idx = 0; idx < MAX_KEYS; idx++) {
                    if (buffer[idx] != (byte) 0xFF) {

                        final byte retryCounter = (byte) (buffer[idx] & 0xF);
                        final PasswordCredential.PasswordFormat passwordFormat = CardUtils.detectEncoding(buffer[idx]);

                        final String label;
                        final byte keyId;
                        final boolean localPasswordReference;
                        final boolean resetable;

                        final byte maxLength;
                        final byte minLength;

                        switch (idx) {
                            case 0:
                                label = "APPLICATION PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_PIN);
                                localPasswordReference = true;
                                resetable = true;
                                maxLength = buffer[7];
                                minLength = buffer[6];
                                break;
                            case 1:
                                label = "APPLICATION PUK";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_PUK);
                                localPasswordReference = true;
                                resetable = false;
                                maxLength = buffer[9];
                                minLength = buffer[8];
                                break;
                            case 2:
                                label = "APPLICATION SO PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_SO_PIN);
                                localPasswordReference = true;
                                resetable = false;
                                maxLength = buffer[11];
                                minLength = buffer[10];
                                break;
                            case 3:
                                label = "GLOBAL PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_PIN);
                                localPasswordReference = false;
                                resetable = true;
                                // Global PIN lengths start at byte 14 here, two bytes later than
                                // in the 21 byte layout.
                                maxLength = buffer[15];
                                minLength = buffer[14];
                                break;
                            case 4:
                                label = "GLOBAL PUK";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_PUK);
                                localPasswordReference = false;
                                resetable = false;
                                maxLength = buffer[17];
                                minLength = buffer[16];
                                break;
                            case 5:
                                label = "GLOBAL SO PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_SO_PIN);
                                localPasswordReference = false;
                                resetable = false;
                                maxLength = buffer[19];
                                minLength = buffer[18];
                                break;
                            default:
                                label = "";
                                keyId = 0x0;
                                localPasswordReference = true;
                                resetable = true;
                                maxLength = 0x0;
                                minLength = 0x0;
                                break;
                        }
                        // Built exactly as in the 21 byte case; only the length offsets for the
                        // global slots differ.
                        final AbstractCredential credential = new ProprietaryFile(label, keyId, passwordFormat,
                                (byte) 8, retryCounter, (byte) 8, localPasswordReference,
                                resetable, minLength, maxLength);
                        chvMap.put(EcUtils.generateUniqueName(chvMap.keySet(), credential.label), credential);
                    }
                }
                break;
            // 26 byte layout: seven status bytes 0 to 6, then pairs at 7/8, 9/10 and 11/12 for the
            // application credentials, 13/14 for the pairing code, 15/16 for local fingerprint,
            // 17/18, 19/20 and 21/22 for the global credentials and 23/24 for global fingerprint;
            // byte 25 is not read.
            case 26:
                FileTagLogger.LOG.debug("create");
                chvMap = new ConcurrentHashMap<>();
                if (buffer.length != 26) {
                    throw new CardOperationException("Invalid input size: " + buffer.length);
                }

                // Seven iterations, so index 6, the pairing code, is included; its lengths sit at
                // bytes 13 and 14, between the application and global groups rather than after
                // them.
                for (byte idx = 0; idx < 7; idx++) {
                    if (buffer[idx] != (byte) 0xFF) {

                        final byte retryCounter = (byte) (buffer[idx] & 0xF);
                        final PasswordCredential.PasswordFormat passwordFormat = CardUtils.detectEncoding(buffer[idx]);

                        final String label;
                        final byte keyId;
                        final boolean localPasswordReference;
                        final boolean resetable;

                        final byte maxLength;
                        final byte minLength;

                        switch (idx) {
                            case 0:
                                label = "APPLICATION PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_PIN);
                                localPasswordReference = true;
                                resetable = true;
                                maxLength = buffer[8];
                                minLength = buffer[7];
                                break;
                            case 1:
                                label = "APPLICATION PUK";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_PUK);
                                localPasswordReference = true;
                                resetable = false;
                                maxLength = buffer[10];
                                minLength = buffer[9];
                                break;
                            case 2:
                                label = "APPLICATION SO PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_SO_PIN);
                                localPasswordReference = true;
                                resetable = false;
                                maxLength = buffer[12];
                                minLength = buffer[11];
                                break;
                            case 3:
                                label = "GLOBAL PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_PIN);
                                localPasswordReference = false;
                                resetable = true;
                                maxLength = buffer[18];
                                minLength = buffer[17];
                                break;
                            case 4:
                                label = "GLOBAL PUK";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_PUK);
                                localPasswordReference = false;
                                resetable = false;
                                maxLength = buffer[20];
                                minLength = buffer[19];
                                break;
                            case 5:
                                label = "GLOBAL SO PIN";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_SO_PIN);
                                localPasswordReference = false;
                                resetable = false;
                                maxLength = buffer[22];
                                minLength = buffer[21];
                                break;
                            case 6:
                                label = "PAIRING CODE";
                                keyId = CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.PAIRING_CODE);
                                localPasswordReference = false;
                                resetable = false;
                                // The pairing code is treated as a global, non-resetable
                                // credential.
                                maxLength = buffer[14];
                                minLength = buffer[13];
                                break;
                            default:
                                label = "";
                                keyId = 0x0;
                                localPasswordReference = true;
                                resetable = true;
                                maxLength = 0x0;
                                minLength = 0x0;
                                break;
                        }

                        final AbstractCredential credential = new ProprietaryFile(label, keyId, passwordFormat,
                                (byte) 8, retryCounter, (byte) 8, localPasswordReference,
                                resetable, minLength, maxLength);
                        chvMap.put(EcUtils.generateUniqueName(chvMap.keySet(), credential.label), credential);
                    }
                }

                // LOCAL FINGERPRINT data object
                final AbstractCredential credentialLocal =
                        new AccessControlFile("LOCAL FINGERPRINT DATA",
                                CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.LOCAL_FINGERPRINT), true, true,
                                buffer[15], buffer[16]);
                // The fingerprint entries are added whenever the 26 byte layout is used, with no
                // 0xFF status test like the password slots; the local one takes bytes 15 and 16,
                // the global one bytes 23 and 24.
                chvMap.put(EcUtils.generateUniqueName(chvMap.keySet(), credentialLocal.label), credentialLocal);

                // GLOBAL FINGERPRINT data object
                final AbstractCredential credentialGlobal =
                        new AccessControlFile("GLOBAL FINGERPRINT DATA",
                                CardUtils.encodePaceAlgorithm(SecurityConstants.KeyReference.GLOBAL_FINGERPRINT),
                                false, true, buffer[23], buffer[24]);
                chvMap.put(EcUtils.generateUniqueName(chvMap.keySet(), credentialGlobal.label), credentialGlobal);

                break;
            default:
                // Any length other than 21, 23 or 26 is rejected; e.g. a 22 byte value throws with
                // "Invalid input size: 22".
                throw new CardOperationException("Invalid input size: " + buffer.length);
        }

        return chvMap;
    }

    /**
     * Resolves a data object through the card's data object table by dataObject.name, reading from
     * the card only in the last case. A name not in the table throws CardException2. An entry
     * reporting isEmpty returns the argument itself unchanged. An entry that already has a
     * template returns its getFileInfo result without calling readData. Otherwise the entry is
     * loaded from a read of its tag, and its file info is returned.
     */
    public static DataContainer readDataObject(PIVSmartcard smartcard, DataContainer dataObject) throws CardException2 {

        if (!smartcard.getDataObjects().containsKey(dataObject.name)) {
            throw new CardException2("PIV Data Object '" + dataObject + "' doesn't exist");
        }

        // The empty check comes before the template check, so an empty entry is never read from
        // the card.
        if (smartcard.getDataObjects().get(dataObject.name).isEmpty()) {
            log.warn(dataObject.name + " Data Object is empty");
            return dataObject;
        }

        if (smartcard.getDataObjects().get(dataObject.name).getTemplate() != null) {
            return smartcard.getDataObjects().get(dataObject.name).getFileInfo();
        }

        log.debug("Read data object: " + dataObject.name);

        // Reads by the tag in the entry's file info and loads the bytes into that same table
        // entry; the returned value comes from that entry, not from the argument.
        try {
            smartcard.getDataObjects().get(dataObject.name).load(
                    smartcard.readData(smartcard.getDataObjects().get(dataObject.name).getFileInfo().tag)
            );

        } catch (IOException e) {
            // An IOException raised in this step is wrapped in CardException2 with the original as
            // cause.
            throw new CardException2("An exception occurred while reading data object", e);
        }

        return smartcard.getDataObjects().get(dataObject.name).getFileInfo();
    }

    /**
     * Raw read of a system object by its BER tag; the bytes come back undecoded, and the callers
     * here pass them through CardUtils.decodeBerValue to get the value.
     */
    public static byte[] readSystemDataObject(PIVSmartcard smartcard, final SystemDataObject systemObject)
            throws StatusWordException, CardCauseException {

        log.debug("Read system data object: " + systemObject.description);
        return smartcard.readData(systemObject.tag);
    }

    /**
     * Container discovery follows the same read-then-decode path as the CHV object;
     * PivContainerParser maps the decoded value to containers keyed by string.
     */
    public static Map<String, PivContainer> readContainerDiscovery(PIVSmartcard smartcard) throws CardException2 {
        return PivContainerParser.parse(
                CardUtils.decodeBerValue(
                        PivDataReader.readSystemDataObject(smartcard, SystemDataObject.CONTAINER_DISCOVERY)
                )
        );
    }

    /**
     * The fresh DiscoveryObject serves as the lookup key through its name and, when the card's
     * entry is empty, is itself the returned value.
     */
    public static DiscoveryObject readCardholderInfo(PIVSmartcard smartcard) throws CardException2 {
        return (DiscoveryObject) readDataObject(smartcard, new DiscoveryObject());

    }

    /**
     * Unlike the other parsers, KeyContainerParser also receives the card, along with the decoded
     * key container discovery value.
     */
    public static List<KeyContainerInfo> readKeyContainers(PIVSmartcard card) throws CardOperationException, StatusWordException, CardCauseException {
        final byte[] keyContainers = CardUtils.decodeBerValue(
                PivDataReader.readSystemDataObject(card, SystemDataObject.KEY_CONTAINER_DISCOVERY)
        );

        return KeyContainerParser.parse(card, keyContainers);
    }

    /**
     * Same pattern as readCardholderInfo with a new KeyHistoryObject; the cast expects the table
     * entry's file info to be a KeyHistoryObject.
     */
    public static KeyHistoryObject readSecurityInfo(PIVSmartcard smartcard) throws CardException2 {
        return (KeyHistoryObject) readDataObject(smartcard, new KeyHistoryObject());
    }

}
