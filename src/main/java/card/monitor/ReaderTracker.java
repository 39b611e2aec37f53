/*
 * Tracks the terminals of a factory by name, pairing each with the card session opened on it, and
 * runs card commands on those sessions for callers that name a reader. The map is filled once, at
 * construction. connect stores a session in a reader's pair, disconnect clears it, and
 * selectApplication may swap it for a session of a registered card type over the same transport.
 * Commands first go through usable, which rejects unknown readers, readers without a session and
 * readers whose card is absent or disconnected. Every failure records an ScStatus in the
 * StatusHolder singleton and returns false, so a caller reads the status after a false result.
 */
package card.monitor;

import app.card.aid.Aid;
import app.card.aid.CardSession;
import app.card.aid.StubCardSession;
import app.card.exception.CardCauseException;
import app.card.exception.StatusWordException;
import app.card.exception.WrappedRuntimeException;
import app.card.file.CardUtils;
import app.card.transport.ApduTransceiver;
import app.credential.CredentialInfo;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.crypto.util.HexUtil;
import app.crypto.util.Pair;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalFactory;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;

import com.dramevik.mw.icc.asn1.type.BerTag;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the readers of a terminal factory by name, each with the session of the card connected in
 * it (null while none is), and runs the card operations of the web connector's commands on them.
 * A failure sets the status of {@link StatusHolder} and returns false.
 */
public class ReaderTracker {

    public static final Logger LOGGER = LoggerFactory.getLogger(ReaderTracker.class);

    /**
     * Keys are the terminal names seen at construction, and readers attached later are never
     * listed. The pair's second field is written in place, so a session changes without the entry
     * being replaced.
     */
    public final Map<String, Pair<CardTerminal2, CardSession>> readers = new ConcurrentHashMap<>();

    public ReaderTracker(TerminalFactory factory) {
        try {
            // If the listing throws, the error is only logged and readers keeps the entries added
            // so far. Commands for any other reader then fail as unknown readers.
            for (CardTerminal2 terminal : factory.getTerminals().listTerminals()) {
                readers.put(terminal.getName(), new Pair<>(terminal, null));
            }
        } catch (CardException2 ex) {
            LOGGER.error("An exception occurred", ex);
        }
    }

    public boolean isAvailable(String readerName) {
        try {
            // containsKey comes first, so get never returns null here, and a terminal error counts
            // as not available.
            return readers.containsKey(readerName) && readers.get(readerName).first.isCardPresent();
        } catch (CardException2 ex) {
            LOGGER.error("An exception occurred", ex);
            return false;
        }
    }

    /** The card of the reader's session is no longer connected. */
    public boolean isRemoved(String readerName) {
        // readerName must be a key of readers, or get returns null and this line throws. usable
        // calls this only after session has checked the name.
        CardSession session = readers.get(readerName).second;
        return session != null && !session.getTransport().getConnection().getCard().isConnected();
    }

    public boolean connect(String readerName, StringBuilder atr) {
        LOGGER.debug("SCardConnect");
        if (!readers.containsKey(readerName)) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Unknown Reader " + readerName);
        }
        if (!isAvailable(readerName)) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_CARD_NOT_CONNECTED, "Invalid State: smartcard not available on reader " + readerName);
        }
        try {
            // The card is connected afresh on each call and wrapped in a new session on its
            // channel, replacing whatever session the pair held.
            Card2 card = readers.get(readerName).first.connect("*");
            readers.get(readerName).second = new StubCardSession(new ApduTransceiver(card.getChannel()));
            // The ATR goes into the caller's builder as hex, and only on success.
            atr.append(HexUtil.bytesToHex(card.getAtr().bytes));
            return true;
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    /** Disconnects the reader's card; the session is dropped and connect makes a new one. */
    public boolean reconnectReader(String readerName, boolean reset) {
        return disconnect(readerName, reset);
    }

    public boolean disconnect(String readerName, boolean reset) {
        LOGGER.debug("SCardDisconnect");
        // session sets the status for an unknown reader or for a reader without a session, so a
        // false result here already carries a reason.
        CardSession session = session(readerName);
        if (session == null) {
            return false;
        }
        try {
            session.getTransport().getConnection().getCard().disconnect(reset);
        } catch (CardException2 ex) {
            // A failed disconnect is only logged. The session is still dropped and true is
            // returned, so the pair is reset even when the card did not answer.
            LOGGER.warn("Disconnect failed", ex);
        }
        readers.get(readerName).second = null;
        return true;
    }

    /**
     * Selects the application; an AID of a registered card type makes the reader's session one of
     * that type, over the same transport.
     */
    public boolean selectApplication(String readerName, String aid, StringBuilder response) {
        LOGGER.debug("SelectApplication");
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        // The AID is checked as hex before anything is changed, so a bad string leaves the current
        // session in place.
        if (!HexUtil.isValidHex(aid)) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Wrong AID [" + aid + "]");
        }
        try {
            Aid applicationId = new Aid(HexUtil.hexToBytes(aid));
            // The registry is looked up with the hex of the decoded bytes, which makes the result
            // independent of the caller's letter case: a000 and A000 decode to the same bytes and
            // find the same entry.
            Class<? extends CardSession> type = SmartcardRegistry.SMARTCARD_TYPES.get(HexUtil.bytesToHex(applicationId.bytes));
            if (type != null) {
                LOGGER.info("Reset smartcard instance");
                // The new session is built reflectively through a constructor taking
                // ApduTransceiver. It reuses the old transport, so the card stays connected;
                // nothing else of the old session is passed on.
                session = type.getDeclaredConstructor(ApduTransceiver.class).newInstance(session.getTransport());
                readers.get(readerName).second = session;
            }
            response.append(HexUtil.bytesToHex(session.selectAid(applicationId)));
            return true;
        } catch (IllegalArgumentException ex) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: " + ex.getMessage());
        } catch (ReflectiveOperationException ex) {
            LOGGER.error("An exception occurred", ex);
            // A registered type that cannot be built is reported as CRITICAL, unlike the input
            // errors.
            return fail(ScStatus.Severity.CRITICAL, 11266, "Invalid State: smartcard type cannot be created");
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    public boolean readFile(String readerName, byte[] fileId, boolean extendedLength, StringBuilder output) {
        LOGGER.debug("ReadFile");
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        try {
            // Nothing is appended to output unless the whole file was read.
            output.append(HexUtil.bytesToHex(session.readFile(fileId)));
            return true;
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    public boolean getData(String readerName, String objectId, boolean extendedLength, StringBuilder output) {
        LOGGER.debug("GetData");
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        if (!HexUtil.isValidHex(objectId)) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Wrong object id [" + objectId + "]");
        }
        // All decoded bytes form one BER tag; for example, 5FC107 gives the three bytes 5F C1 07.
        byte[] tag = HexUtil.hexToBytes(objectId);
        try {
            output.append(HexUtil.bytesToHex(session.readData(new BerTag(tag, 0, tag.length))));
            return true;
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    /** Verifies the credential of the given id with the value (its UTF-8 bytes). */
    public boolean authenticate(String readerName, byte credentialId, String credentialType, String credentialValue) {
        LOGGER.debug("Authenticate");
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        try {
            CredentialInfo credential = credential(session, credentialId);
            if (credential == null) {
                return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Credential ID 0x" + HexUtil.byteToHex(credentialId) + " not found");
            }
            // For example, a value of 1234 is sent as the bytes 31 32 33 34.
            if (!session.authenticate(credential, credentialValue.getBytes(StandardCharsets.UTF_8))) {
                return fail(ScStatus.Severity.ERROR, 15616, "Authentication failed");
            }
            return true;
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    public boolean deauthenticate(String readerName, byte credentialId) {
        LOGGER.debug("Deauthenticate");
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        try {
            CredentialInfo credential = credential(session, credentialId);
            if (credential == null) {
                return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Credential ID 0x" + HexUtil.byteToHex(credentialId) + " not found");
            }
            // fail runs only when deAuthenticate returns false, and fail itself returns false, so
            // the result matches the card's answer.
            return session.deAuthenticate(credential) || fail(ScStatus.Severity.ERROR, 15616, "Deauthentication failed");
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    /** Opens secure messaging with the secret of the given type (the key's algorithm name). */
    public boolean openSecureChannel(String readerName, String smMode, String credentialType, String credentialValue) {
        LOGGER.debug("OpenSecureChannel " + smMode);
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        try {
            // The key bytes are the UTF-8 bytes of the value, and credentialType names the
            // algorithm. A NoSuchAlgorithmException maps to an invalid argument.
            if (!session.authenticateWithKey(new SecretKeySpec(credentialValue.getBytes(StandardCharsets.UTF_8), credentialType))) {
                return fail(ScStatus.Severity.ERROR, 11805, "Secure channel refused");
            }
            // Secure mode is switched on only after the session has accepted the key.
            session.setSecureMode(true);
            return true;
        } catch (NoSuchAlgorithmException ex) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: " + ex.getMessage());
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    /**
     * Signs the data with the key of the given reference; the algorithm is a JCA name such as
     * SHA256withRSA or NONEwithECDSA.
     */
    public boolean sign(String readerName, String algorithm, byte keyId, byte[] data, StringBuilder output) {
        LOGGER.debug("Sign");
        if (algorithm == null) {
            return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Unknown algorithm");
        }
        CardSession session = usable(readerName);
        if (session == null) {
            return false;
        }
        try {
            // When the session knows no key pairs, setSecureMode(false) runs first, before the
            // list is read again, as credential does for an empty credential list.
            if (session.getKeyPairs().isEmpty()) {
                session.setSecureMode(false);
            }
            KeyRecord key = null;
            // The first key whose reference equals keyId wins.
            for (KeyRecord candidate : session.getKeyPairs().values()) {
                if (candidate.getKeyRef() == keyId) {
                    key = candidate;
                    break;
                }
            }
            if (key == null) {
                return fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Key ID 0x" + HexUtil.byteToHex(keyId) + " not found");
            }
            // For SHA256withRSA the parts are SHA256 for the hash and RSA for the key algorithm;
            // NONEwithECDSA gives NONE and ECDSA.
            String[] names = algorithm.split("with");
            KeyAlgorithm keyAlgorithm = KeyAlgorithm.fromName(names[1]);
            // Only RSA keys get PKCS#1 padding; every other key algorithm signs with no padding.
            PaddingScheme padding = keyAlgorithm == KeyAlgorithm.RSA ? PaddingScheme.RSA_PKCS1 : PaddingScheme.NONE;
            output.append(HexUtil.bytesToHex(session.sign(key, data, keyAlgorithm, HashAlgorithm.fromName(names[0]), padding, true)));
            return true;
        } catch (CardException2 ex) {
            return failed(ex);
        }
    }

    // the reader's session, or null with the status set
    private CardSession session(String readerName) {
        if (!readers.containsKey(readerName)) {
            fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_INVALID_ARGUMENT, "Invalid Input: Unknown Reader " + readerName);
            return null;
        }
        // A missing session is CRITICAL, while an unknown reader is only an ERROR.
        if (readers.get(readerName).second == null) {
            fail(ScStatus.Severity.CRITICAL, ErrorCodes.ERROR_CARD_NOT_INITIALIZED, "Invalid State: smartcard is not initialized");
            return null;
        }
        return readers.get(readerName).second;
    }

    // the session of a reader whose card is still there, or null with the status set
    private CardSession usable(String readerName) {
        CardSession session = session(readerName);
        // Card presence is checked before the connection, so a reader with no card reports not
        // connected rather than removed.
        if (session != null && !isAvailable(readerName)) {
            fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_CARD_NOT_CONNECTED, "Invalid State: smartcard not available on reader " + readerName);
            return null;
        }
        if (session != null && isRemoved(readerName)) {
            fail(ScStatus.Severity.ERROR, ErrorCodes.ERROR_CARD_REMOVED, "Invalid State: smartcard has been removed from reader");
            return null;
        }
        return session;
    }

    // the first credential with the id, the credentials being read from the card when none is known
    private static CredentialInfo credential(CardSession session, byte credentialId) throws CardException2 {
        if (session.getCredentials().isEmpty()) {
            session.setSecureMode(false);
        }
        // Scans in map order and returns the first credential with the id, or null when none has
        // it.
        for (CredentialInfo credential : session.getCredentials().values()) {
            if (credential.getId() == credentialId) {
                return credential;
            }
        }
        return null;
    }

    /**
     * Overwrites the single shared status, so only the latest failure is kept. Always returning
     * false lets callers write return fail(...).
     */
    private static boolean fail(ScStatus.Severity severity, int code, String message) {
        LOGGER.error(message);
        StatusHolder.getInstance().status = new ScStatus(severity, ScStatus.Module.SOFT, code);
        return false;
    }

    // a card's refusal keeps its status word as the cause; a lost card or terminal failure its code
    private static boolean failed(CardException2 ex) {
        LOGGER.error("An exception occurred", ex);
        // The outer status is a generic failure, and its current field holds a CARD status whose
        // code is the status word, for example 0x6A82.
        if (ex instanceof StatusWordException) {
            ScStatus status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_GENERIC_FAILURE);
            status.current = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.CARD, ((StatusWordException) ex).getSw());
            StatusHolder.getInstance().status = status;
        } else if (ex instanceof CardCauseException && CardUtils.hasCause(ex, WrappedRuntimeException.class)) {
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
        } else {
            // Any other card exception, including terminal and transmit failures, is reported as
            // an I/O error.
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_IO);
        }
        return false;
    }
}
