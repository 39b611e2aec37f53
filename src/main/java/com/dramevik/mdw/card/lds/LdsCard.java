/*
 * Card implementation reached by AID that supports application selection, PACE-based secure
 * messaging and reading files. Construction sets extended length chaining, probes the card with a
 * GET DATA command to set the cosmoX flag, and reads card access data whose PACE entries decide
 * whether authentication is supported. openSession(Key) runs PACE with a CAN key and installs the
 * session on the shared channel; discoverContent selects the application and, on request, reads
 * EF.COM to register one data object per listed file. readFile sizes a file from its BER-TLV
 * header and falls back to the inherited readBinaryFile when one response is too short.
 */
package com.dramevik.mdw.card.lds;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.card.BaseCardCommands;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.ias.ExtendedLengthCheck;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.data.file.ElementaryFileObject;
import com.dramevik.mdw.file.ElementaryFile;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.FailedCredentialException;
import com.dramevik.mdw.exception.FileNotFoundException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.InvalidDataException;
import com.dramevik.mdw.exception.MrzParseException;
import com.dramevik.mdw.exception.MrzParsingException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.exception.SecurityViolationException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.password.PasswordType;
import com.dramevik.mdw.password.SecureMessagingSession;
import com.dramevik.mdw.pace.CardAccessReader;
import com.dramevik.mdw.pace.PaceProtocol;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.KeyRecordPair;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.security.p15.EfCom;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.apdu.GetDataApdu;
import com.dramevik.mdw.smartcardio.apdu.ReadBinaryApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu.SelectByDfNameApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu.SelectFileApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectMode;
import com.dramevik.mdw.smartcardio.stack.ISecureMessaging;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * End point smartcard class.
 */
public class LdsCard extends BaseCardCommands {

    /**
     * Logger for this class.
     */
    private static final Logger log = LoggerFactory.getLogger(LdsCard.class);

    /**
     * Default authentication level.
     */
    private static final PasswordType defaultLevel = PasswordType.CAN;

    /**
     * CosmoX card attribute.
     */
    private boolean cosmoX = false;

    /**
     * Card access data read at construction or supplied by the caller; isAuthenticationSupported
     * checks that its PACE info list is non-empty, and PaceProtocol receives it when a session
     * opens.
     */
    private CardAccessReader fileSystem;

    /**
     * Constructor.
     *
     * @param channel
     *            the smartcard channel
     */
    public LdsCard(SecureCardStack channel) {
        super(channel);
        // Set before the first transmit, so the cosmoX probe and the card access read both use
        // this chaining.
        this.channel.setChaining(new ExtendedLengthCheck());
        cosmoX = isCosmoX();
        if (cosmoX) {
            log.info("New TND Smartcard");
        } else {
            log.info("New LDS Smartcard");
        }
        // Runs last, after chaining and the cosmoX probe, and receives this partly constructed
        // card.
        this.fileSystem = CardAccessReader.readCardAccess(this);
    }

    /**
     * Takes an already read CardAccessReader and skips the chaining setup and the cosmoX probe, so
     * cosmoX stays false and getMaxReadLength decides by terminal type.
     */
    public LdsCard(SecureCardStack channel, CardAccessReader fileSystem) {
        super(channel);
        log.info("New LDS Smartcard");
        this.fileSystem = fileSystem;
    }

    /**
     * Sends GET DATA with CLA 0x80 and tag 0xdf66; the card counts as cosmoX only when it answers
     * status 0x6982. Any other status, or a transmit failure, yields false, so the probe does not
     * abort construction.
     */
    private boolean isCosmoX() {
        log.debug("isCosmoX");
        try {
            ResponseAPDU responseAPDU = channel.transmit(GetDataApdu.create().setTag((short) 0xdf66).setCla((byte) 0x80).build());
            return responseAPDU.getSW() == 0x6982;
        } catch (CardException ex) {
            log.error("Error while access applet version", ex);
            return false;
        }
    }

    @Override
    public final Credential performOperation(CardOperation op, String data, Credential.CredentialType newData) throws DataException {
        return null;
    }

    @Override
    public final KeyRecordPair createSecurityObject(String label, KeyAlgorithm cert) throws GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    @Override
    public final KeyRecordInfo createCredential(String alias, KeyComponents keyComponents, Certificate cert) throws GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    @Override
    public final X509Certificate loadCertificate(String certAlias) throws GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    @Override
    public final void discoverContent(boolean discoverAdminAuthenticators) throws GenericServiceException {
        log.info("== Discovery Content == Start");

        // The application is selected on every discovery; a selection error propagates and nothing
        // else runs.
        selectAid(KnownAids.fifthAid);

        // load the file list announced by EF.COM
        if (discoverAdminAuthenticators) {
            // This is the no-argument openSession, which does not establish secure messaging, so
            // the file list is only built when discoverAdminAuthenticators is true.
            openSession();
        }
        log.info("== Discovery Content == end");

    }

    @Override
    public final boolean isAuthenticationSupported() {
        return !this.fileSystem.getPaceInfos().isEmpty();
    }

    @Override
    public final boolean authenticate(String keyLabel, CertificateEntry authenticatorEntry) throws GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    /**
     * Returns true at once when the card access data lists no PACE info. Otherwise an init
     * returning false yields false, and credential, MRZ and secure messaging failures are rethrown
     * as CredentialValueException, MrzParseException and GenericServiceException. The session is
     * attached to the channel only after a successful init, so a failure leaves the channel as it
     * was.
     */
    @Override
    public final boolean openSession(Key canKey) throws GenericServiceException, NoSuchAlgorithmException {
        log.debug("openSession");

        if (!isAuthenticationSupported()) {
            return true;
        }
        ISecureMessaging sm = new SecureMessagingSession(new PaceProtocol(this.channel, this.fileSystem));
        try {
            if (!sm.init(canKey)) {
                log.error("Failed to initialize secure messaging");
                return false;
            }
        } catch (FailedCredentialException ex) {
            throw new CredentialValueException(ex);
        } catch (MrzParsingException ex) {
            throw new MrzParseException("An exception occurred", ex);
        } catch (SecureMessagingException ex) {
            throw new GenericServiceException("An exception occurred while establishing secure messaging", ex);
        }
        channel.setSecureMessaging(sm);
        return true;
    }

    @Override
    public final byte[] selectAid(Aid fileAid) throws GenericSWException, TransmitException {
        log.debug("Select AID {}", fileAid.toString());

        try {
            ResponseAPDU response = channel.transmit(SelectByDfNameApdu.create().setDfName(fileAid).setLe(0x00).build());
            // Status 0x6A82 becomes FileNotFoundException; any other non-OK status becomes
            // GenericSWException with the status in hex, and on success the response data is
            // returned as received.
            if (response.getSW() == 0x6A82) {
                throw new FileNotFoundException(response.getSW(), "Application not found: " + fileAid);
            }
            if (!response.isOk()) {
                throw new GenericSWException(response.getSW(), "Select by AID = " + fileAid + " failed: 0x" + Integer.toHexString(response.getSW()));
            }

            return response.getData();
        } catch (CardException ex) {
            throw new TransmitException("Error during AID selection - AID = " + fileAid, ex);
        }
    }

    @Override
    protected final List<CommandAPDU> buildDecipherCommands(KeyRecordInfo keyPair, byte[] toCipher, SignatureScheme.PaddingScheme paddingType) throws DataException {
        throw new DataException("not implemented");
    }

    @Override
    protected final List<CommandAPDU> buildSignCommands(KeyRecordInfo keyPair, byte[] toCipher, SignatureScheme.KeyType keyType, SignatureScheme.HashAlgorithm hash, SignatureScheme.PaddingScheme paddingType, boolean needParse) throws DataException, GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    @Override
    public final boolean isUninitialized() {
        // True only when PACE is supported and the channel's secure messaging is not yet
        // initialized; cards without PACE info always count as initialized.
        return isAuthenticationSupported() && !channel.getSecureMessaging().isInitialized();
    }

    @Override
    public final boolean removeKey(String keyLabel) throws GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    @Override
    public final byte[] readFile(byte[] fid) throws DataException, FCPException, GenericSWException, TransmitException {
        log.debug("readFile");

        Integer length = 0;
        // selectFile always returns 0, so the tag is parsed from the first byte of the response.
        int parsedBytes = selectFile(fid);
        log.info("Check file size ...");
        try {
            // Le 0x00 asks for as many bytes as the card returns in one response, from which the
            // BER-TLV header is parsed.
            ResponseAPDU response0 = channel.transmit(new ReadBinaryApdu().setLe(0x00).build());
            if (response0.getSW() == 0x6982) {
                throw new SecurityViolationException(response0.getSW());
            } else if (response0.getSW() == 0x6A80) {
                throw new InvalidDataException(response0.getSW(), "Wrong command data field format");
            } else if (response0.getSW() == 0x6A82) {
                throw new FileNotFoundException(response0.getSW());
            } else if (response0.getSW() == 0x6282) {
                log.warn("End of file/record has been reached");
                return response0.getData().clone();
            } else if (!response0.isOk()) {
                throw new GenericSWException(response0.getSW());
            }
            // Once the header of the response is known, we can retrieve the
            // file length
            int dataLength = CrtTemplate.readLength(response0.getData(),
                    Tag.tagLength(response0.getData(), parsedBytes));
            if (dataLength == -1) {
                throw new DataException("Invalid data: file is not a valid BER-TLV value");
            }
            // Total size is tag bytes plus length field bytes plus content; for example a one-byte
            // tag, a three-byte length field and 300 content bytes give 1 + 3 + 300 = 304.
            length = Tag.tagLength(response0.getData(), parsedBytes)
                    + CrtTemplate.berLengthSize(dataLength) + dataLength;

            // File size fit into the current response
            if (length <= response0.getData().length) {
                if (length < response0.getData().length) {
                    log.warn("Invalid state: data length (" + response0.getData().length + ") is larger than expected value (" + length + " bytes)");
                }
                return ByteUtils.copyRange(response0.getData(), 0, length);
            }
        } catch (CardException ex) {
            throw new TransmitException("An exeption occured while reading file EFID = " + HexUtils.bytesToHex(fid), ex);
        }
        return readBinaryFile(fid, length);
    }

    @Override
    public final boolean createFile(String name) throws GenericServiceException {
        throw new GenericServiceException("not implemented");
    }

    @Override
    protected final int selectFile(byte[] fid) throws FCPException, GenericSWException, TransmitException {
        log.debug("selectFile");

        try {
            // Selects the EF under the current DF, so the intended application must already be
            // selected.
            ResponseAPDU response = channel.transmit(SelectFileApdu.create().setPath(fid).setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF).setLe(0x00).build());
            if (response.getSW() == 0x6A82) {
                throw new FileNotFoundException(response.getSW());
            }
            if (response.getSW() == 0x6982) {
                throw new SecurityViolationException(response.getSW());
            }
            if (!response.isOk()) {
                throw new GenericSWException(response.getSW());
            }
            // No FCP is parsed; readFile uses this 0 as the tag offset.
            return 0;

        } catch (CardException ex) {
            throw new TransmitException("Error during file select EF (EFID = " + HexUtils.bytesToHex(fid) + ")", ex);
        }
    }

    @Override
    public final String getCardType() {
        // The name of the CAN password type, the same for every card.
        return defaultLevel.name();
    }

    @Override
    protected final int parseFileControlParameters(byte[] fcp) throws FCPException {
        return 0;
    }

    /**
     * Overrides the base class read limit: 1500 for cosmoX cards; on microSD and PC/SC terminals
     * 0x1FDE (8158) once secure messaging is initialized and 0x2000 (8192) before; 65536
     * otherwise.
     */
    @Override
    protected final Integer getMaxReadLength() {
        if (cosmoX) {
            return 1500;
        }
        if (channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            if (channel.getSecureMessaging().isInitialized()) {
                return 0x1FDE;
            } else {
                return 0x2000;
            }
        }
        if (channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.PCSC)) {
            if (channel.getSecureMessaging().isInitialized()) {
                return 0x1FDE;
            } else {
                return 0x2000;
            }
        }
        return 256 * 256;
    }

    @Override
    protected final void initialize() throws GenericServiceException {
    }

    @Override
    protected final void loadApplet() throws GenericServiceException {
    }

    @Override
    protected final void openSession() throws GenericServiceException {
        log.info("== File List Init - Start ==");
        // Reads EF.COM through readFile, which requires the application to be selected first, as
        // discoverContent does.
        EfCom efCom = new EfCom(this.readFile(ElementaryFile.EF_COM.efid));
        log.debug(efCom.toString());
        for (ElementaryFile file : efCom.getTagList()) {
            // Each file listed in EF.COM becomes an ElementaryFileObject bound to this card,
            // stored under the file's name in the inherited dataObjects.
            dataObjects.put(file.name, new ElementaryFileObject(file, this));
        }
        log.info("== File List Init - End ==");
    }

    @Override
    protected final void closeSession() throws GenericServiceException {
    }

    @Override
    public final boolean isSecureMessagingActive() {
        // Constant value; isUninitialized and getMaxReadLength read the session state from the
        // channel instead.
        return false;
    }
}
