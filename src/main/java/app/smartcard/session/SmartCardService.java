/*
 * Entry points that callers drive by reader name: listing readers, sending raw APDUs,
 * reconnecting, closing a secure channel, reading PIN counters, and running face or MRZ steps.
 * Each works on the readerTerminal tracker, whose readers map pairs each reader name with a
 * CardSession in its second field. Failure is reported by returning false after storing an
 * ScStatus in the StatusHolder singleton, so callers read that status after a false result. The
 * face and MRZ methods delegate to FaceAdapter and may then replace readerTerminal, and with it
 * the readers map that every other method consults.
 */
package app.smartcard.session;

import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.StatusWordException;
import app.card.exception.WrappedRuntimeException;
import app.card.file.CardUtils;
import app.card.aid.CardSession;
import app.credential.CredentialInfo;
import app.crypto.util.HexUtil;
import app.card.transport.ApduTransceiver;
import app.card.transport.PlainWrapper;
import app.card.transport.SecureWrapper;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TerminalException;
import app.smartcard.terminal.TerminalFactory;
import app.smartcard.terminal.TerminalFactoryProvider;
import app.smartcard.terminal.TerminalType;
import apdu.command.ApduBuilder;
import apdu.command.ReadBinary;
import apdu.command.Select.SelectByName;
import card.monitor.CardMonitor;
import card.monitor.ReaderTracker;
import card.monitor.SmartcardRegistry;
import face.adapter.FaceAdapter;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartCardService implements SmartCardOperations {
    /**
     * Used only by the face and MRZ methods. The others log through ReaderTracker.LOGGER.
     */
    public static final Logger LOGGER;
    /**
     * Reassigned by the face and MRZ methods, so each method copies it into a local first and
     * works on that one tracker throughout.
     */
    public ReaderTracker readerTerminal;
    public FaceAdapter terminalHelper;
    /**
     * Used only for the NFC check after face and MRZ steps. The other methods take their own
     * reader name argument.
     */
    public String readerName;
    /**
     * Passed back to TerminalFactoryProvider whenever the tracker is rebuilt.
     */
    public Object context;

    /**
     * Builds the first tracker from a terminal factory for this reader name and the shared
     * CardMonitor instance.
     */
    public SmartCardService(Object context, String readerName) {
        this.readerTerminal = new ReaderTracker(TerminalFactoryProvider.getTerminalFactory(context, readerName, CardMonitor.getInstance()));
        this.terminalHelper = FaceAdapter.getInstance();
        this.readerName = readerName;
        this.context = context;
    }

    /**
     * Fills readerNames with known readers, or only readers with a card available when present is
     * true. The list must be empty on entry, otherwise nothing is added and false is returned.
     */
    public boolean listReaders(boolean present, List<String> readerNames) {
        boolean success = true;
        ReaderTracker tracker = this.readerTerminal;
        ReaderTracker.LOGGER.debug("SCardListReaders");
        // Requiring an empty list keeps the result from mixing with entries the caller added
        // earlier.
        if (readerNames.isEmpty() == true) {
            for (String readerName : tracker.readers.keySet()) {
                // With present false, every known reader is added whether or not it holds a card,
                // in the map's key order.
                if (present && !tracker.isAvailable(readerName)) {
                    continue;
                }

                readerNames.add(readerName);
            }
        } else {
            ReaderTracker.LOGGER.error("Invalid Input: reader list is not empty");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT);
            success = false;
        }

        return success;
    }

    /**
     * Sends each hex APDU in inputs in order and checks its status word against outputs. Response
     * data and SWs are appended to rapdus and sws. It stops at the first failure, leaving the
     * results gathered so far in the lists.
     */
    public boolean transmitApdu(String readerName, List<String> inputs, List<Integer> outputs, boolean plain, List<String> rapdus, List<Integer> sws) {
        ReaderTracker tracker = this.readerTerminal;
        ReaderTracker.LOGGER.debug("SCardTransmitAPDU");
        // Starts as a plain wrapper so the variable is always assigned. In non-plain mode it is
        // replaced by the session's own wrapper, which is what gets restored.
        SecureWrapper wrapper = new PlainWrapper();

        // The checks run in fixed order: reader known, both lists non-empty and equal in size,
        // result lists empty, then card state. The first check that fails decides the status code.
        if (tracker.readers.containsKey(readerName)) {
            if (inputs.isEmpty() == true) {
                ReaderTracker.LOGGER.error("Invalid Input: Empty APDU List");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
                return false;
            } else if (outputs.isEmpty() == true) {
                ReaderTracker.LOGGER.error("Invalid Input: Empty SW List");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
                return false;
            } else if (inputs.size() != outputs.size()) {
                ReaderTracker.LOGGER.error("Invalid Input: input lists do not have same lenght");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
                return false;
            } else if (rapdus.isEmpty() && sws.isEmpty()) {
                if (!tracker.isAvailable(readerName)) {
                    ReaderTracker.LOGGER.error("Invalid State: smartcard not available on reader " + readerName);
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_CONNECTED);
                    return false;
                } else if (tracker.isRemoved(readerName)) {
                    ReaderTracker.LOGGER.error("Invalid State: smartcard has been removed from reader");
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
                    return false;
                } else if (tracker.readers.get(readerName).second == null) {
                    ReaderTracker.LOGGER.error("Invalid State: smartcard is not initialized");
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_INITIALIZED);
                    return false;
                } else {
                    CardSession session = tracker.readers.get(readerName).second;
                    // In non-plain mode the session's secure wrapper is swapped for a plain one,
                    // so raw APDUs go out unwrapped. Every return path below must put the saved
                    // wrapper back.
                    if (!plain) {
                        wrapper = session.getTransport().secureWrapper;
                        session.getTransport().setSecureWrapper(new PlainWrapper());
                    }

                    // Stays empty unless some input starts with a registered SELECT. A later input
                    // that matches nothing leaves it unchanged, so it holds the last matched AID.
                    String aid = "";
                    // Indexes outputs in step with the current input.
                    int counter = 0;

                    for (String input : inputs) {
                        // Validation happens per APDU inside the loop, so APDUs before an invalid
                        // one have already been sent and their results remain in rapdus and sws.
                        if (!HexUtil.isValidHex(input)) {
                            ReaderTracker.LOGGER.error("Invalid Input: Wrong APDU [" + input + "]");
                            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
                            if (!plain) {
                                session.getTransport().setSecureWrapper(wrapper);
                            }

                            return false;
                        }

                        // remember the registered smartcard type whose SELECT command starts this APDU
                        for (String aidName : SmartcardRegistry.SMARTCARD_TYPES.keySet()) {
                            // A fresh builder is used per registry key. The SELECT by name built
                            // for each AID is then compared as a hex prefix of the input.
                            ApduBuilder selectBuilder = new SelectByName();
                            byte[] aidBytes = HexUtil.hexToBytes(aidName);
                            // Registry keys outside 5..16 bytes throw IllegalArgumentException out
                            // of this method, and the secure wrapper is not restored on that path.
                            if (aidBytes.length < 5 || aidBytes.length > 16) {
                                throw new IllegalArgumentException("AID must be between 5 and 16 bytes: " + aidBytes.length);
                            }

                            selectBuilder.setData(Arrays.copyOfRange(aidBytes, 0, aidBytes.length).clone());
                            String selectApdu = HexUtil.bytesToHex(selectBuilder.build().getBytes());
                            // startsWith compares text, so the input must use the same hex letter
                            // case that bytesToHex produces, or the SELECT is not recognised.
                            if (input.startsWith(selectApdu)) {
                                aid = aidName;
                                // break keeps the first registry key that matches, in the map's
                                // iteration order.
                                break;
                            }
                        }

                        // A RuntimeException from parsing or transmitting is caught below only to
                        // restore the wrapper, and is then rethrown.
                        try {
                            CommandApdu capdu = new CommandApdu(HexUtil.hexToBytes(input));
                            ResponseApdu response = session.getTransport().transmit(capdu);
                            // Response data and SW are appended together, so rapdus and sws keep
                            // equal length and the last SW always belongs to the current input.
                            rapdus.add(HexUtil.bytesToHex(response.getData()));
                            sws.add(response.getSw());
                        } catch (TerminalException ex) {
                            ReaderTracker.LOGGER.error("An exception occurred", ex);
                            // A wrapped runtime cause is reported with the same code as a removed
                            // card; any other terminal failure gets a separate code.
                            if (CardUtils.hasCause(ex, WrappedRuntimeException.class)) {
                                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
                            } else {
                                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_IO);
                            }

                            if (!plain) {
                                session.getTransport().setSecureWrapper(wrapper);
                            }

                            // The session is rebuilt even on failure, so a partly run SELECT
                            // sequence does not leave a stale session object.
                            if (!aid.isEmpty()) {
                                LOGGER_INFO_RESET(tracker, readerName, aid);
                            }
                            return false;
                        } catch (RuntimeException ex) {
                            if (!plain) {
                                session.getTransport().setSecureWrapper(wrapper);
                            }

                            // Rethrown unchanged, with no status stored and no session rebuild.
                            throw ex;
                        }

                        // The instruction byte is parsed again from the raw input, so it reflects
                        // the APDU as sent, not the transmitted copy.
                        int ins = (new CommandApdu(HexUtil.hexToBytes(input))).getIns();
                        // READ BINARY: a 0x6282 warning is accepted as success
                        if ((ins & 0xfe) == (new ReadBinary().build().getIns() & 0xfe)) {
                            // A 0x6282 reply (25218) is replaced by 36864 (0x9000) in sws, so the
                            // caller sees plain success and the expected-SW check below passes.
                            int statusWord = sws.get(sws.size() - 1);
                            // The 0xfe mask above makes instruction codes that differ only in the
                            // lowest bit match, so both the even and odd forms of the READ BINARY
                            // instruction reach this check.
                            if (statusWord == 25218) {
                                ReaderTracker.LOGGER.warn("Ignore SW = 0x6282 error");
                                sws.remove(sws.size() - 1);
                                sws.add(36864);
                            }
                        }

                        // Integer.MAX_VALUE in outputs acts as a wildcard: any status word is
                        // accepted for that APDU. Otherwise the last SW must equal the expected
                        // one at the same index.
                        if (!outputs.get(counter).equals(Integer.MAX_VALUE) && sws.get(sws.size() - 1).intValue() != outputs.get(counter).intValue()) {
                            // Both words are logged as lower-case hex, for example "Output: 0x6a82
                            // - Expected: 0x9000".
                            ReaderTracker.LOGGER.error("Output: 0x" + Integer.toHexString(sws.get(sws.size() - 1)) + " - Expected: 0x" + Integer.toHexString(outputs.get(counter)));
                            // The same numeric code is stored here for a wrong status word and
                            // further down when a session rebuild fails.
                            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, 11266);
                            if (!plain) {
                                session.getTransport().setSecureWrapper(wrapper);
                            }

                            if (!aid.isEmpty()) {
                                LOGGER_INFO_RESET(tracker, readerName, aid);
                            }
                            return false;
                        }

                        // Advanced only after an APDU fully succeeds, so it always equals the
                        // number of APDUs accepted so far.
                        ++counter;
                    }

                    // Restored before the session is rebuilt, so the new instance is built over
                    // the same transport object, which again carries its original wrapper.
                    if (!plain) {
                        session.getTransport().setSecureWrapper(wrapper);
                    }

                    // A SELECT changes which application is active, so the session object is
                    // recreated with the registered type's (ApduTransceiver) constructor over the
                    // same transport.
                    if (!aid.isEmpty()) {
                        ReaderTracker.LOGGER.info("Reset smartcard instance");

                        try {
                            // Reflection needs each registered class to declare a constructor
                            // taking exactly an ApduTransceiver. Otherwise NoSuchMethodException
                            // lands in the catch and the old session stays in place.
                            tracker.readers.get(readerName).second = SmartcardRegistry.SMARTCARD_TYPES.get(aid).getDeclaredConstructor(ApduTransceiver.class).newInstance(tracker.readers.get(readerName).second.getTransport());
                        } catch (InvocationTargetException | InstantiationException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException ex) {
                            ReaderTracker.LOGGER.error("An exception occurred", ex);
                            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11266);
                            // The APDUs themselves succeeded, yet the method returns false when
                            // the rebuild fails.
                            return false;
                        }
                    }

                    // true means every status word met its expectation and, after a SELECT, the
                    // session was rebuilt.
                    return true;
                }
            } else {
                ReaderTracker.LOGGER.error("Invalid Input: rapdu lists are not empty");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT);
                return false;
            }
        } else {
            ReaderTracker.LOGGER.error("Invalid Input: Unknown Reader " + readerName);
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
            return false;
        }
    }

    // recreates the smartcard instance of the given type after a failed transmission
    private static void LOGGER_INFO_RESET(ReaderTracker tracker, String readerName, String aid) {
        // Unlike the rebuild at the end of transmitApdu, a failure here only stores a status. The
        // caller returns false either way.
        ReaderTracker.LOGGER.info("Reset smartcard instance");

        try {
            // Looks the session up in the tracker passed in, so the rebuild happens on the same
            // tracker the caller has been using.
            tracker.readers.get(readerName).second = SmartcardRegistry.SMARTCARD_TYPES.get(aid).getDeclaredConstructor(ApduTransceiver.class).newInstance(tracker.readers.get(readerName).second.getTransport());
        } catch (InvocationTargetException | InstantiationException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException ex) {
            ReaderTracker.LOGGER.error("An exception occurred", ex);
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11266);
        }
    }

    /**
     * Reconnect is refused while a secure channel is active. On success the reader is connected
     * again after the reconnect.
     */
    public boolean reconnect(String readerName, boolean reset) {
        // The checks run in order: availability, session present, secure channel. The first
        // failure sets the status and returns false.
        ReaderTracker tracker = this.readerTerminal;
        ReaderTracker.LOGGER.debug("SCardReconnect");

        if (tracker.readers.containsKey(readerName)) {
            if (!tracker.isAvailable(readerName)) {
                ReaderTracker.LOGGER.error("Invalid State: smartcard not available on reader " + readerName);
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_CONNECTED);
                return false;
            } else if (tracker.readers.get(readerName).second == null) {
                ReaderTracker.LOGGER.error("Invalid State: smartcard is not initialized");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_INITIALIZED);
                return false;
            } else if (tracker.readers.get(readerName).second.isSecureChannel()) {
                ReaderTracker.LOGGER.error("Invalid Operation: smartcard cannot be reconnected over contactless interface");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, 11266);
                return false;
            } else {
                // The StringBuilder passed to connectReader is discarded.
                if (tracker.reconnectReader(readerName, reset) && tracker.connect(readerName, new StringBuilder())) {
                    // && short-circuits, so connect runs only after reconnectReader returns true.
                    // A false from either call gives false with no status set here.
                    return true;
                }

                return false;
            }
        }

        // Reached only for a reader name the tracker does not know.
        ReaderTracker.LOGGER.error("Invalid Input: Unknown Reader " + readerName);
        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
        return false;
    }

    /**
     * Closes the channel by resetting the session. A card status word error is attached as the
     * cause of the returned status.
     */
    public boolean closeSecureChannel(String readerName) {
        // Becomes true only when reset returns without an exception.
        boolean success = false;
        ReaderTracker tracker = this.readerTerminal;
        ReaderTracker.LOGGER.debug("CloseSecureChannel");

        if (tracker.readers.containsKey(readerName)) {
            if (!tracker.isAvailable(readerName)) {
                ReaderTracker.LOGGER.error("Invalid State: smartcard not available on reader " + readerName);
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_CONNECTED);
                return false;
            } else if (tracker.isRemoved(readerName)) {
                ReaderTracker.LOGGER.error("Invalid State: smartcard has been removed from reader");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
                return false;
            } else if (tracker.readers.get(readerName).second == null) {
                ReaderTracker.LOGGER.error("Invalid State: smartcard is not initialized");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_INITIALIZED);
                return false;
            } else {
                // Only CardCauseException and StatusWordException are caught. A runtime exception
                // from reset propagates to the caller with no status stored.
                try {
                    // reset runs on the session object held in the tracker. The session stays in
                    // place whether reset succeeds or fails.
                    tracker.readers.get(readerName).second.reset();
                    success = true;
                } catch (CardCauseException ex) {
                    ReaderTracker.LOGGER.error("An exception occurred", ex);
                    if (CardUtils.hasCause(ex, WrappedRuntimeException.class)) {
                        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
                    } else {
                        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_IO);
                    }
                } catch (StatusWordException ex) {
                    // Here the outer status uses a software-module code of its own, and
                    // status.current holds the card module with the raw word from getSw.
                    ReaderTracker.LOGGER.error("An exception occurred", ex);
                    ScStatus status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, 11805);
                    status.current = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.CARD, ex.getSw());
                    StatusHolder.getInstance().status = status;
                }

                return success;
            }
        }

        ReaderTracker.LOGGER.error("Invalid Input: Unknown Reader " + readerName);
        StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
        return false;
    }

    /**
     * For an NFC reader the tracker is rebuilt afterwards, because the face step may have used the
     * same reader. The same applies to the three methods below.
     */
    public boolean authenticateActiveFace(String readerName, Locale locale, int tap, String physicalTimeout, int rotation, StringBuilder builder) {
        // The adapter's result is returned unchanged. The tracker rebuild that follows does not
        // affect it.
        boolean success = this.terminalHelper.authenticateActiveFace(readerName, locale, tap, physicalTimeout, rotation, builder);
        // The check uses the reader name given to the constructor, not the readerName argument.
        if (TerminalType.isKnownType(this.readerName) && TerminalType.fromName(this.readerName).equals(TerminalType.NFC)) {
            LOGGER.warn("Reset NFC reader terminal factory");
            TerminalFactory factory = TerminalFactoryProvider.getTerminalFactory(this.context, this.readerName, CardMonitor.getInstance());
            // After this, the session pairs held by the old tracker are no longer reached through
            // readerTerminal, so any later call sees only what the new tracker holds.
            this.readerTerminal = new ReaderTracker(factory);
        }

        return success;
    }

    /**
     * Same flow as the active variant, with a plain timeout in place of the tap, timeout text and
     * rotation arguments.
     */
    public boolean authenticatePassiveFace(String readerName, Locale locale, int timeout, StringBuilder builder) {
        boolean success = this.terminalHelper.authenticatePassiveFace(readerName, locale, timeout, builder);
        if (TerminalType.isKnownType(this.readerName) && TerminalType.fromName(this.readerName).equals(TerminalType.NFC)) {
            LOGGER.warn("Reset NFC reader terminal factory");
            TerminalFactory factory = TerminalFactoryProvider.getTerminalFactory(this.context, this.readerName, CardMonitor.getInstance());
            this.readerTerminal = new ReaderTracker(factory);
        }

        return success;
    }

    /**
     * Takes no reader name, so only this.readerName decides whether the tracker is rebuilt
     * afterwards.
     */
    public boolean captureMrz(Locale locale, StringBuilder builder) {
        boolean success = this.terminalHelper.captureMrz(locale, builder);
        if (TerminalType.isKnownType(this.readerName) && TerminalType.fromName(this.readerName).equals(TerminalType.NFC)) {
            LOGGER.warn("Reset NFC reader terminal factory");
            TerminalFactory factory = TerminalFactoryProvider.getTerminalFactory(this.context, this.readerName, CardMonitor.getInstance());
            this.readerTerminal = new ReaderTracker(factory);
        }

        return success;
    }

    /**
     * Passes no StringBuilder to the adapter and returns only its boolean. The NFC rebuild follows
     * as in the methods above.
     */
    public boolean captureFace(Locale locale) {
        boolean success = this.terminalHelper.captureFace(locale);
        if (TerminalType.isKnownType(this.readerName) && TerminalType.fromName(this.readerName).equals(TerminalType.NFC)) {
            LOGGER.warn("Reset NFC reader terminal factory");
            TerminalFactory factory = TerminalFactoryProvider.getTerminalFactory(this.context, this.readerName, CardMonitor.getInstance());
            this.readerTerminal = new ReaderTracker(factory);
        }

        return success;
    }

    /**
     * Writes the remaining PIN attempts for credential credId into counter. A value of -1 from the
     * card is treated as failure.
     */
    public boolean getCredentialCounter(String readerName, byte credId, String credentialType, boolean enforce, AtomicInteger counter) {
        // The checks run in order: known reader, non-empty type, card available, card not removed,
        // session present. The first failure sets the status and returns false.
        boolean success = false;
        ReaderTracker tracker = this.readerTerminal;
        ReaderTracker.LOGGER.debug("getCredentialCounter");

        if (!tracker.readers.containsKey(readerName)) {
            ReaderTracker.LOGGER.error("Invalid Input: Unknown Reader " + readerName);
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
            return false;
        }

        // An empty credential type is rejected before any card state is checked.
        if (credentialType.isEmpty() == true) {
            ReaderTracker.LOGGER.error("Invalid Input: Empty Credential Type");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
            return false;
        }

        if (!tracker.isAvailable(readerName)) {
            ReaderTracker.LOGGER.error("Invalid State: smartcard not available on reader " + readerName);
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_CONNECTED);
            return false;
        }

        if (tracker.isRemoved(readerName)) {
            ReaderTracker.LOGGER.error("Invalid State: smartcard has been removed from reader");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
            return false;
        }

        if (tracker.readers.get(readerName).second == null) {
            ReaderTracker.LOGGER.error("Invalid State: smartcard is not initialized");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_NOT_INITIALIZED);
            return false;
        }

        CredentialInfo credential = null;
        CardSession session = tracker.readers.get(readerName).second;
        // Credentials are loaded lazily: with none cached, setSecureMode(false) is called first to
        // fill them.
        if (session.getCredentials().isEmpty()) {
            try {
                session.setSecureMode(false);
            } catch (StatusWordException ex) {
                ReaderTracker.LOGGER.error("An exception occurred", ex);
                ScStatus status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_READ);
                status.current = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.CARD, ex.getSw());
                StatusHolder.getInstance().status = status;
                return false;
            } catch (CardCauseException ex) {
                ReaderTracker.LOGGER.error("An exception occurred", ex);
                if (CardUtils.hasCause(ex, WrappedRuntimeException.class)) {
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
                } else {
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_IO);
                }

                return false;
            } catch (CardException2 ex) {
                // Must stay after the two catches above, since StatusWordException and
                // CardCauseException both extend CardException2 and a general catch placed first
                // would not compile.
                ReaderTracker.LOGGER.error("An exception occurred", ex);
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_GENERIC_FAILURE);
                return false;
            }
        }

        // The first credential whose id equals credId is used.
        for (CredentialInfo cred : session.getCredentials().values()) {
            if (cred.getId() == credId) {
                credential = cred;
                break;
            }
        }

        if (credential != null) {
            try {
                // counter is set before the -1 check below, so after a false result the caller's
                // counter may still hold -1.
                counter.set(session.getPinAttempts(credential));
            } catch (StatusWordException ex) {
                ReaderTracker.LOGGER.error("An exception occurred", ex);
                ScStatus status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_COUNTER_NOT_RETRIEVABLE);
                status.current = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.CARD, ex.getSw());
                StatusHolder.getInstance().status = status;
                return false;
            } catch (CardCauseException ex) {
                ReaderTracker.LOGGER.error("An exception occurred", ex);
                if (CardUtils.hasCause(ex, WrappedRuntimeException.class)) {
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_CARD_REMOVED);
                } else {
                    StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_IO);
                }

                return false;
            }

            if (counter.get() != -1) {
                success = true;
            } else {
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_COUNTER_NOT_RETRIEVABLE);
            }
        } else {
            // Integer.toHexString sign-extends a negative byte, so credId (byte) 0x81 is logged as
            // 0xffffff81.
            ReaderTracker.LOGGER.error("Invalid Input: Credential ID 0x" + Integer.toHexString(credId) + " not found");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_ARGUMENT);
        }

        return success;
    }

    static {
        // Initialized in a static block so the public final logger is set before any instance
        // exists.
        LOGGER = LoggerFactory.getLogger(SmartCardService.class);
    }
}
