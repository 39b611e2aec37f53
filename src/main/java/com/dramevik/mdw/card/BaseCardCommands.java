/*
 * Provides the shared ISO 7816 command layer for a family of smart cards: methods build APDUs such
 * as VERIFY, GET CHALLENGE, GET DATA, SELECT and READ BINARY, send them through the
 * SecureCardStack and turn failing status words into typed exceptions. Subclasses supply the
 * card-specific parts, namely FCP parsing, the decipher and sign command lists and the lifecycle
 * steps, and may override hooks that post-process random, decipher and signature output. A file is
 * read in two steps: selectFile gets the file length from the FCP, then readBinaryFile fetches
 * that many bytes in chunks sized by the terminal-dependent maximum read length. The credential,
 * key, data-object and authenticator maps and the authenticated identifier are the shared state;
 * the credential checks read them and the getters hand out copies.
 */
package com.dramevik.mdw.card;

import com.dramevik.mdw.acr.CredentialLookup;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.PasswordCredential;
import com.dramevik.mdw.codec.DigestUtils;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.SubLdsReader;
import com.dramevik.mdw.data.DataObject;
import com.dramevik.mdw.exception.CredentialLockedException;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.CryptographicSWException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.FileNotFoundException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.InvalidDataException;
import com.dramevik.mdw.exception.PaddingException;
import com.dramevik.mdw.exception.RandomException;
import com.dramevik.mdw.exception.ReferenceDataNotFoundException;
import com.dramevik.mdw.exception.RemainingTriesException;
import com.dramevik.mdw.exception.SecurityViolationException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.DiscretionaryData;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.apdu.ResponseType;
import com.dramevik.mdw.smartcardio.apdu.SelectMode;
import com.dramevik.mdw.smartcardio.apdu.GetChallengeApdu;
import com.dramevik.mdw.smartcardio.apdu.GetDataApdu;
import com.dramevik.mdw.smartcardio.apdu.ReadBinaryApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu;
import com.dramevik.mdw.smartcardio.apdu.SetKeyReferenceApdu;
import com.dramevik.mdw.smartcardio.apdu.VerifyApdu;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the card commands
 */
public abstract class BaseCardCommands implements CardApi {

    private static final Logger logger = LoggerFactory.getLogger(BaseCardCommands.class);

    /**
     * Every command in this class goes out through this stack, with transmit for single APDUs and
     * transmitAll for the decipher and sign lists; the constructor also reads its terminal type to
     * pick the read chunk size.
     */
    protected SecureCardStack channel;
    /**
     * Name of the credential last verified by verifyCredentialSignature, or empty. It is cleared
     * before each such verification and by storeCredential, so a verification that throws leaves
     * it empty; getSerialNumber returns it.
     */
    protected String authenticatedId;
    /**
     * Nothing in this class adds entries to these maps; the credential checks look credentials up
     * here, and each getter returns a copy of its map instead of the map itself.
     */
    protected Map<String, CertificateEntry> securityObjects;
    protected Map<String, Credential> credentials;
    protected Map<String, DataObject> dataObjects;
    protected Map<String, KeyRecordInfo> keys;
    /**
     * Largest Le used for a chunked READ BINARY; readBinaryFile reloads it from getMaxReadLength
     * on every call, so a value returned by an override is written back into this field.
     */
    protected Integer maxReadLength;

    /**
     * Creates the card commands on the given channel.
     *
     * @param channel the channel
     */
    protected BaseCardCommands(SecureCardStack channel) {
        this.channel = channel;
        this.authenticatedId = "";
        this.securityObjects = new ConcurrentHashMap<>();
        this.credentials = new ConcurrentHashMap<>();
        this.dataObjects = new ConcurrentHashMap<>();
        this.keys = new ConcurrentHashMap<>();
        new ByteUtils();
        // Default chunk size of 65536 bytes, lowered to 8192 below when the card is in a PC/SC or
        // microSD terminal; every other terminal type keeps the default.
        this.maxReadLength = 65536;

        if (channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.PCSC)) {
            this.maxReadLength = 8192;
        } else if (channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)) {
            this.maxReadLength = 8192;
        }
    }

    /**
     * Builds a GET CHALLENGE whose Le asks the card for numBytes random bytes; readRecord sends
     * it, and a subclass may override this to build a different command.
     */
    protected CommandAPDU buildGenerateRandomCommand(int numBytes) throws DataException, GenericSWException, TransmitException {
        GetChallengeApdu challenge = GetChallengeApdu.create();
        challenge.setLe(numBytes);
        return challenge.build();
    }

    /**
     * Returns the APDUs for one decipher operation; encryptData sends the whole list with
     * transmitAll and checks the single response that call returns.
     */
    protected abstract List<CommandAPDU> buildDecipherCommands(KeyRecordInfo keyInfo, byte[] data, SignatureScheme.PaddingScheme padding)
            throws DataException;

    /**
     * Returns the APDUs for one signature; the data passed in has already gone through hashData,
     * and encryptDataWithOptions sends the list with transmitAll.
     */
    protected abstract List<CommandAPDU> buildSignCommands(KeyRecordInfo key, byte[] data, SignatureScheme.KeyType algorithm, SignatureScheme.HashAlgorithm hash, SignatureScheme.PaddingScheme padding, boolean rawPki) throws GenericServiceException;

    /**
     * Fixed to false here and not consulted by any method of this class.
     */
    public boolean isUninitialized() {
        return false;
    }

    @Override
    public boolean isAuthenticationSupported() {
        return false;
    }

    /**
     * Certificate writes are rejected unless a subclass overrides this method.
     */
    @Override
    public boolean writeCertificate(String alias, CertificateEntry certificate) throws GenericServiceException {
        throw new GenericServiceException("Writing certificates is not supported");
    }

    /** Card authentication with an authenticator key: no card of this family offers it. */
    @Override
    public boolean authenticate(String keyLabel, CertificateEntry authenticatorEntry) throws GenericServiceException {
        throw new GenericServiceException("Card authentication is not supported");
    }

    /**
     * Queries the credential on the card without a value: the VERIFY gets only the credential id
     * in P2 and, for biometric credentials, the qualifier flag, and no data field is set. A 63Cx
     * answer with x above zero becomes false through the caught RemainingTriesException, while a
     * locked credential, unknown reference or any other error status still reaches the caller as
     * its exception.
     */
    @Override
    public boolean verifyCredential(Credential credential) throws GenericServiceException {
        logger.debug("isAuthenticated");

        Objects.requireNonNull(credential, "Null credential");
        boolean isVerified;

        try {
            VerifyApdu verify = VerifyApdu.create();
            verify.setP2(credential.getId());

            // Build command
            CommandAPDU command = verify.withQualifier(
                    credential.getType().equals(Credential.CredentialType.Biometric))
                    .build();

            isVerified = executeCredentialOperation(command);

        } catch (RemainingTriesException e) {
            logger.warn("isAuthenticate", e);
            isVerified = false;
        }
        return isVerified;
    }

    /**
     * Verifies the given value against a credential held in the credentials map. A credential not
     * among the map's values gives false with no card exchange. On success the credential's map
     * name becomes authenticatedId, and the result tells whether that name is a key of the map.
     */
    @Override
    public boolean verifyCredentialSignature(Credential credential, byte[] challenge)
            throws DataException, CredentialValueException, GenericSWException, TransmitException {
        logger.debug("authenticate");
        VerifyApdu verify = VerifyApdu.create();
        CommandAPDU command;

        Objects.requireNonNull(credential, "Null credential");
        Objects.requireNonNull(challenge, "Null buffer");

        // containsValue compares by equals, so any Credential equal to a stored one passes this
        // check.
        if (!credentials.containsValue(credential)) {
            logger.error("Authenticate: Credential (" + credential.getDescription() + ") not found");
            return false;
        }
        logger.info("Authentication with credential: " + credential.getDescription());

        // Password credentials send the value as padded by the credential itself, with P2 set to
        // the credential id. Every other type is sent as a biometric template with the qualifier
        // flag set, and P2 is not set in that branch.
        if (credential.getType().equals(Credential.CredentialType.Password)) {
            verify.setP2(credential.getId());
            // Apply padding
            verify.setData(((PasswordCredential) credential).padCredentialValue(challenge));
        } else {
            // Build biometric template
            verify.withQualifier(true).
                    setData(BioAuthTemplate.buildTemplate(challenge, (byte) 0, false));
        }

        // Build command
        command = verify.build();

        // Cleared before transmitting so that a verification that throws does not leave the
        // identity from an earlier success in place.
        this.authenticatedId = "";
        // Transmit
        executeCredentialOperation(command);
        // The result of the call above is ignored because it only ever returns true; any failure
        // arrives as an exception and skips this assignment.
        this.authenticatedId = CredentialLookup.findName(credentials, credential);
        return this.credentials.containsKey(this.authenticatedId);
    }

    /**
     * Sends one credential command and maps its status word: 63C0 and 6983 raise
     * CredentialLockedException, 63C1 to 63CF raise RemainingTriesException, 6A80 raises
     * InvalidDataException, 6A88 raises ReferenceDataNotFoundException, and any other non-success
     * status raises GenericSWException. It never returns false, so callers get true or an
     * exception.
     */
    protected final boolean executeCredentialOperation(CommandAPDU command) throws GenericSWException, TransmitException {

        logger.debug("executeCredentialOperationSW");

        ResponseAPDU response;
        try {
            response = this.channel.transmit(command);
        } catch (CardException e) {
            throw new TransmitException("Transmit error during credential operation", e);
        }
        // Masking with FFF0 matches the whole 63Cx family, whose low nibble is the retry counter.
        // For example, 63C2 leaves two tries and gives RemainingTriesException, while 63C0 leaves
        // none and counts as locked.
        if ((response.getSW() & 0xfff0) == 0x63C0) {
            if ((response.getSW() & 0xf) == 0) {
                throw new CredentialLockedException(response.getSW());
            } else {
                throw new RemainingTriesException(response.getSW());
            }
        } else if (response.getSW() == 0x6983) {
            throw new CredentialLockedException(response.getSW());
        } else if (response.getSW() == 0x6A80) {
            throw new InvalidDataException(response.getSW());
        } else if (response.getSW() == 0x6A88) {
            throw new ReferenceDataNotFoundException(response.getSW());
        } else if (!response.isOk()) {
            throw new GenericSWException(response.getSW());
        }
        return true;
    }

    /**
     * Sends nothing to the card. After confirming that the credential is one of the stored values,
     * it only forgets the authenticated identity and returns true; an unknown credential raises
     * DataException and leaves authenticatedId as it was.
     */
    @Override
    public boolean storeCredential(Credential credential) throws DataException, GenericSWException, TransmitException {
        logger.debug("deAuthenticate");
        Objects.requireNonNull(credential, "Null credential");

        if (!credentials.containsValue(credential)) {
            throw new DataException(
                    "Credential (" + credential.getDescription() + ") not found");
        }
        // Logs the identity being dropped, which is why this comes before the clear.
        logger.info("Authentication is disabled for credential " + authenticatedId);

        authenticatedId = "";
        return true;
    }

    /**
     * Returns numBytes card-generated bytes through GET CHALLENGE. Any non-success status raises
     * RandomException, and the data then passes through processRandom, which returns it unchanged
     * unless overridden.
     */
    @Override
    public final byte[] readRecord(int numBytes) throws DataException, GenericSWException, TransmitException {
        logger.debug("generateRandom");
        try {
            ResponseAPDU response = channel.transmit(buildGenerateRandomCommand(numBytes));
            if (!response.isOk()) {
                throw new RandomException(response.getSW());
            }
            return processRandom(response.getData());
        } catch (CardException e) {
            throw new TransmitException("Transmit error during generate random operation", e);
        }
    }

    protected byte[] processRandom(byte[] bytes) {
        return bytes;
    }

    /**
     * The select must come first because readBinaryFile takes the number of bytes to read from the
     * length parsed out of its FCP.
     */
    @Override
    public byte[] readFile(byte[] efid) throws DataException, FCPException, GenericSWException, TransmitException {
        logger.debug("readFile");
        return readBinaryFile(efid, selectFile(efid));
    }

    /**
     * Reads a data object with GET DATA: the requested tag is wrapped in a 5C tag list as command
     * data, and the response data is returned as received, without unwrapping. Status 6982 gives
     * SecurityViolationException; any other failure gives GenericSWException.
     */
    @Override
    public byte[] readTaggedValue(Tag tag) throws GenericSWException, TransmitException {
        logger.debug("readData");
        SetKeyReferenceApdu.ApduBuilder command = GetDataApdu.create().withExtendedFlag(true)
                .setData(CrtTemplate.encodeTlvValue((byte) 0x5C, tag.getBytes()))
                .setLe(0);
        ResponseAPDU response;

        try {
            response = channel.transmit(command.build());
        } catch (CardException e) {
            throw new TransmitException("Transmit error during readPivDataObjectContent", e);
        }
        if (response.getSW() == 0x6982) {
            throw new SecurityViolationException(response.getSW());
        } else if (!response.isOk()) {
            throw new GenericSWException(response.getSW());
        }

        return response.getData();
    }

    /**
     * Selects an EF by identifier below the current DF, asking for the FCI, and returns the file
     * length that the subclass's parseFileControlParameters extracts from it. 6A82 raises
     * FileNotFoundException; other failures raise GenericSWException.
     */
    protected int selectFile(byte[] efid) throws FCPException, GenericSWException, TransmitException {
        logger.debug("selectFile");
        SetKeyReferenceApdu.ApduBuilder command = SelectApdu.SelectFileApdu.create()
                .setPath(efid)
                .setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF)
                .setResponseMode(ResponseType.RETURN_FCI)
                .setLe(0);
        ResponseAPDU response;

        // Send command
        try {
            response = this.channel.transmit(command.build());
            // Status exceptions thrown inside this try pass straight out, because the catch
            // handles only CardException.
            if (response.getSW() == 0x6A82) {
                throw new FileNotFoundException(response.getSW());
            } else if (!response.isOk()) {
                throw new GenericSWException(response.getSW());
            }
            return parseFileControlParameters(response.getData());

        } catch (CardException e) {
            throw new TransmitException("Error during file select EF (EFID = "
                    + HexUtils.bytesToHex(efid) + ")", e);
        }
    }

    /**
     * Receives and analyses a file control parameter to extract its file length
     *
     * @param fcp response data from a SelectFile command
     * @return a file length
     * @throws FCPException if the file control parameters cannot be parsed
     */
    protected abstract int parseFileControlParameters(byte[] fcp) throws FCPException;

    /**
     * Selects an application by its DF name and returns the raw FCI bytes without parsing them;
     * 6A82 is reported as the AID not being found.
     */
    @Override
    public byte[] selectAid(Aid aid) throws GenericSWException, TransmitException {
        logger.debug("Select AID {}", aid.toString());
        SetKeyReferenceApdu.ApduBuilder command = SelectApdu.SelectByDfNameApdu.create()
                .setDfName(aid)
                .setResponseMode(ResponseType.RETURN_FCI)
                .setLe(0);
        ResponseAPDU response;

        // Send command
        try {
            response = this.channel.transmit(command.build());
            if (response.getSW() == 0x6A82) {
                throw new FileNotFoundException(response.getSW(), "Fail to select by AID : " + aid);
            } else if (!response.isOk()) {
                throw new GenericSWException(response.getSW(), "Select by AID = " + aid
                        + " failed: 0x" + Integer.toHexString(response.getSW()));
            }
            return response.getData();
        } catch (CardException e) {
            throw new TransmitException("Error during AID selection = " + aid, e);
        }
    }

    /**
     * Selects a child DF with no response data requested. Only a transport failure raises an
     * exception: the status word is not examined, and the response data is returned as is.
     */
    public byte[] selectDirectory(byte[] dirId) throws TransmitException {
        logger.debug("selectDirectory");

        try {
            ResponseAPDU response;
            response = this.channel.transmit(SelectApdu.SelectChildDfApdu.create()
                    .setPath(dirId)
                    .setResponseMode(ResponseType.RETURN_NONE)
                    .build());
            return response.getData();
        } catch (CardException e) {
            throw new TransmitException("Error during directory select DF (EFID = "
                    + HexUtils.bytesToHex(dirId) + ")", e);
        }
    }

    /**
     * Read a binary file in several turn if necessary
     *
     * @param dirId   the identifier of the file to read
     * @param dataLen the number of bytes to read
     * @return data read in file
     * @throws GenericSWException if the card returns an unexpected status word
     * @throws TransmitException  if there is no answer or it is inconsistent
     */
    protected final byte[] readBinaryFile(byte[] dirId, Integer dataLen) throws DataException, FCPException, GenericSWException, TransmitException {
        logger.debug("readBinaryFile");

        ReadBinaryApdu command = new ReadBinaryApdu();
        List<byte[]> chunkData = new ArrayList<>();

        logger.info("Read " + dataLen + " bytes ...");
        Integer offset = 0;
        maxReadLength = getMaxReadLength();

        // Maximum data length once the length encoding of the response is subtracted
        Integer maxReadDataLength = maxReadLength - CrtTemplate.berLengthSize(maxReadLength - 1) - 1;
        // These ranges replace the formula above for every maxReadLength below 16777220. Each
        // reserves one tag byte plus a one- to four-byte length field for the wrapper that
        // extended answers carry; with 8192 the value becomes 8192 - 4 = 8188.
        if (maxReadLength < 129) {
            maxReadDataLength = maxReadLength - 2;
        } else if (maxReadLength < 258) {
            maxReadDataLength = maxReadLength - 3;
        } else if (maxReadLength < 65539) {
            maxReadDataLength = maxReadLength - 4;
        } else if (maxReadLength < 16777220) {
            maxReadDataLength = maxReadLength - 5;
        }

        logger.debug("Maximum number of bytes read with READ_BINARY command: " + maxReadLength + " bytes");

        try {
            // Read specified number of bytes from file
            if (dataLen < maxReadLength) {
                // A small file takes one READ BINARY whose Le is the exact length, for example 500
                // bytes with an 8192 limit; no offset is set on this freshly created command.
                command.setLe(dataLen);

                ResponseAPDU response = this.channel.transmit(command.build());
                if (response.getSW() == 0x6982) {
                    throw new SecurityViolationException(response.getSW());
                } else if (response.getSW() == 0x6A82) {
                    throw new FileNotFoundException(response.getSW());
                } else if (response.getSW() == 0x6A80) {
                    throw new InvalidDataException(response.getSW(), "Wrong command data field format");
                } else if (response.getSW() == 0x6282) {
                    logger.warn("End of file/record has been reached");
                    return response.getData().clone();
                } else if (!response.isOk()) {
                    throw new GenericSWException(response.getSW());
                } else if (response.getData().length < dataLen) {
                    throw new DataException("Invalid data: response data length ("
                            + response.getData().length + ") does not match expected value ("
                            + dataLen + " bytes)");
                } else if (dataLen < response.getData().length) {
                    logger.warn("Invalid state: data length (" + response.getData().length
                            + ") is larger than expected value (" + dataLen + " bytes)");
                }

                return ByteUtils.copyRange(response.getData(), 0, dataLen);
            }

            // Offsets up to 32767 fit in the P1-P2 parameters
            do {

                // Each request carries the running offset in P1-P2 and asks for maxReadLength
                // bytes, and the offset then grows by what the card actually returned. The loop
                // condition keeps the offset at 32767 or less whenever it is set, so the short
                // cast cannot wrap. Trace with dataLen 20000 and limit 8192: reads at 0 and 8192
                // bring the offset to 16384, and since 16384 + 8192 is not below 20000 the
                // remainder step fetches 3616 bytes.
                command.setOffset((short) offset.intValue());
                command.setLe(maxReadLength);
                // transmit command
                ResponseAPDU response = this.channel.transmit(command.build());
                if (response.getSW() == 0x6982) {
                    throw new SecurityViolationException(response.getSW());
                } else if (response.getSW() == 0x6A82) {
                    throw new FileNotFoundException(response.getSW(), "File not found");
                } else if (response.getSW() == 0x6A80) {
                    throw new InvalidDataException(response.getSW(), "Wrong command data field format");
                } else if (!response.isOk() && response.getSW() != 0x6282) {
                    throw new GenericSWException(response.getSW());
                }

                // All chunks are joined after every response, so the end-of-file and completion
                // checks see the total read so far.
                chunkData.add(response.getData().clone());
                byte[] data = ByteUtils.concatList(chunkData);

                if (response.getSW() == 0x6282) {
                    logger.warn("End of file/record has been reached");
                    return data.clone();
                }

                offset = offset + response.getData().length;
                // Once the total reaches dataLen the read stops, and any surplus in the last chunk
                // is cut off.
                if (dataLen <= data.length) {
                    if (dataLen < data.length) {
                        logger.warn("Invalid state: data length (" + data.length
                                + ") is larger than expected value (" + dataLen + " bytes)");
                    } else {
                        logger.info("Read completed");
                    }
                    return ByteUtils.copyRange(data, 0, dataLen);
                }
            } while (offset <= 32767 && offset + maxReadLength < dataLen);

            // Larger offsets are sent in a data object with the extended READ BINARY
            while (32767 < offset && offset + maxReadDataLength < dataLen) {
                // Beyond offset 32767, where bit 8 of P1 would instead mark a short EF identifier,
                // the odd-instruction READ BINARY B1 is used. The loop continues only while a full
                // data chunk still leaves bytes after it; it uses maxReadDataLength because each
                // answer also carries the wrapper's header.
                command.setIns((byte) 0xB1);

                // P1-P2 are zeroed because the offset now travels in the command data.
                command.setOffset((short) 0);
                // The offset goes into a 54 data object as its big-endian bytes after
                // stripLeadingZeros; for example, toByteArray gives 00 A0 00 for 40960 before that
                // step.
                command.setData(CrtTemplate.encodeTlvValue((byte) 0x54,
                        EncodingUtils.stripLeadingZeros(BigInteger.valueOf(offset).toByteArray())));
                command.setLe(maxReadLength);
                ResponseAPDU response = this.channel.transmit(command.buildExtended());
                if (response.getSW() == 0x6982) {
                    throw new SecurityViolationException(response.getSW());
                } else if (response.getSW() == 0x6A82) {
                    throw new FileNotFoundException(response.getSW(), "File not found");
                } else if (response.getSW() == 0x6A80) {
                    throw new InvalidDataException(response.getSW(), "Wrong command data field format");
                } else if (!response.isOk() && response.getSW() != 0x6282) {
                    throw new GenericSWException(response.getSW());
                }

                // Each extended answer must begin with the discretionary data tag. Its value, not
                // the whole response, is the file content, so the tag is checked first and the
                // value is then unpacked with SubLdsReader.
                Tag discretData = new Tag(response.getData(), 0, Tag.tagLength(response.getData(), 0));
                if (!discretData.equals(DiscretionaryData.tag)) {
                    throw new DataException("Invalid data: response data is not encapsulated in a discretionary DO 53");
                }
                SubLdsReader sub = new SubLdsReader(response.getData());
                if (!sub.find(DiscretionaryData.tag.getBytes())) {
                    throw new DataException("Invalid TLV encoding: Tag (" + DiscretionaryData.tag + ") not found");
                }
                chunkData.add(sub.getValue());
                byte[] data = ByteUtils.concatList(chunkData);

                if (response.getSW() == 0x6282) {
                    logger.warn("End of file/record has been reached");
                    return data.clone();
                }

                // The offset grows by the unwrapped value length, so header bytes are not counted
                // as file data. Trace with dataLen 50000 and limit 8192: the short loop stops at
                // offset 32768. If each answer holds 8188 value bytes, reads at 32768 and 40956
                // reach 49144, and since 49144 + 8188 is not below 50000, the remainder step takes
                // over.
                offset = offset + chunkData.get(chunkData.size() - 1).length;

                if (dataLen <= data.length) {
                    if (dataLen < data.length) {
                        logger.warn("Invalid state: data length (" + data.length
                                + ") is larger than expected value (" + dataLen + " bytes)");
                    } else {
                        logger.info("Read completed");
                    }
                    return ByteUtils.copyRange(data, 0, dataLen);

                }
            }

            // Fetches whatever the loops left in one command; with offset 49144 and dataLen 50000
            // that is 856 bytes. If the card returns less without signalling end of file, the
            // length check after the try rejects the total.
            if (offset < dataLen) {
                int remain = dataLen - offset;
                logger.info("Read remaining " + remain + " bytes ...");

                // transmit command
                ResponseAPDU response;
                // In this branch, the extended loop may not have run, so INS B1 and a zero P1-P2
                // are set here along with the data object and Le.
                if (32767 < offset) {
                    // The extended loop may have been skipped, so B1, a zero P1-P2 and the offset
                    // object are all set here.
                    command.setIns((byte) 0xB1);
                    command.setOffset((short) 0);
                    command.setData(CrtTemplate.encodeTlvValue((byte) 0x54,
                            EncodingUtils.stripLeadingZeros(BigInteger.valueOf(offset).toByteArray())));
                    // Le covers the value plus its one-byte tag and its length field, so for 856
                    // remaining bytes it is 856 + 1 + berLengthSize(856).
                    command.setLe(dataLen - offset + 1
                            + CrtTemplate.berLengthSize(dataLen - offset));
                    response = this.channel.transmit(command.buildExtended());

                } else {
                    // In this branch the offset is at most 32767, and Le asks for exactly the
                    // missing bytes, for example 3616 at offset 16384.
                    command.setOffset((short) offset.intValue());
                    command.setLe(dataLen - offset);
                    response = this.channel.transmit(command.build());
                }

                if (response.getSW() == 0x6982) {
                    throw new SecurityViolationException(response.getSW());
                } else if (response.getSW() == 0x6A82) {
                    throw new FileNotFoundException(response.getSW(), "File not found");
                } else if (response.getSW() == 0x6A80) {
                    throw new InvalidDataException(response.getSW(), "Wrong command data field format");
                } else if (!response.isOk() && response.getSW() != 0x6282) {
                    throw new GenericSWException(response.getSW());
                }

                Object chunk;
                // The answer's form depends only on which command was just sent, so the same
                // offset test decides whether the wrapper must be removed.
                if (32767 < offset) {
                    Tag discretData = new Tag(response.getData(), 0, Tag.tagLength(response.getData(), 0));
                    if (!discretData.equals(DiscretionaryData.tag)) {
                        throw new DataException("Invalid data: response data is not encapsulated in a discretionary DO 53");
                    }
                    SubLdsReader sub = new SubLdsReader(response.getData());
                    if (!sub.find(DiscretionaryData.tag.getBytes())) {
                        throw new DataException("Invalid TLV encoding: Tag (" + DiscretionaryData.tag + ") not found");
                    }
                    chunk = sub.getValue();

                } else {
                    chunk = response.getData().clone();
                }

                chunkData.add((byte[]) chunk);

                // On end of file the joined chunks are returned without the length check or
                // trimming below.
                if (response.getSW() == 0x6282) {
                    logger.warn("End of file/record has been reached");
                    return ByteUtils.concatList(chunkData);
                }
            }

        } catch (CardException e) {
            throw new TransmitException("An exeption occured while reading file EFID = " + HexUtils.bytesToHex(dirId), e);
        }

        byte[] output = ByteUtils.concatList(chunkData);

        // A total short of dataLen raises DataException; a longer one is trimmed to dataLen.
        if (output.length < dataLen) {
            // Not enough bytes read
            throw new DataException("Invalid data: data length (" + output.length
                    + ") does not match expected value (" + dataLen + " bytes)");
        }
        return ByteUtils.copyRange(output, 0, dataLen);
    }

    /**
     * Runs a card decipher operation. It accepts only ECC or RSA keys, gets the APDU list from
     * buildDecipherCommands, sends it with transmitAll, and passes the response data through
     * processResponse. A null key or null data gives NullPointerException before anything is sent,
     * and a non-success status gives CryptographicSWException.
     */
    @Override
    public byte[] encryptData(KeyRecordInfo keyInfo, byte[] data, SignatureScheme.PaddingScheme padding) throws GenericServiceException {
        logger.debug("decipher");
        List<CommandAPDU> commandList;
        byte[] result;

        if (keyInfo == null || data == null) {
            throw new NullPointerException("Null data or key");
        } else if (!keyInfo.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)
                && !keyInfo.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
            throw new DataException("Invalid key algorithm: " + keyInfo.getAlgorithm().name);
        }

        commandList = buildDecipherCommands(keyInfo, data, padding);

        try {
            ResponseAPDU response = this.channel.transmitAll(commandList);
            if (!response.isOk()) {
                throw new CryptographicSWException(response.getSW());
            }
            // Order matters: unpad receives the output of processResponse, and both return their
            // input unchanged unless a subclass overrides them.
            result = processResponse(response.getData());
            return unpad(result);
        } catch (CardException e) {
            throw new TransmitException("Transmit error during decipher operation", e);
        }
    }

    protected byte[] processResponse(byte[] data) {
        return data;
    }

    protected byte[] unpad(byte[] unpadded) throws PaddingException {
        return unpadded;
    }

    /**
     * Signs with a card key. ECDSA requires an ECC key and RSA an RSA key, while any other KeyType
     * value skips that family check. The data is hashed by hashData before buildSignCommands sees
     * it, and the card's answer goes through formatSignature with a flag telling whether it is
     * ECDSA.
     */
    @Override
    public byte[] encryptDataWithOptions(KeyRecordInfo keyInfo, byte[] data, SignatureScheme.KeyType algorithm, SignatureScheme.HashAlgorithm hash, SignatureScheme.PaddingScheme padding, boolean rawPki)
            throws GenericServiceException {
        logger.debug("sign");
        List<CommandAPDU> commandList;
        byte[] result;

        if (keyInfo == null || data == null || algorithm == null) {
            throw new NullPointerException("Null data or key or algorithm");
        } else if ((algorithm.equals(SignatureScheme.KeyType.ECDSA) && !keyInfo.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
                || (algorithm.equals(SignatureScheme.KeyType.RSA) && !keyInfo.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA))) {
            throw new DataException("Invalid signature algorithm " + algorithm.name()
                    + " for this key algorithm type" + keyInfo.getAlgorithm().type.name());
        }
        logger.info("Signing with key: " + keyInfo.getAlias());
        logger.debug("Algorithm : " + algorithm + " with " + hash);
        logger.debug("Data : " + HexUtils.bytesToSpacedHex(data, true));

        try {
            commandList = buildSignCommands(keyInfo, hashData(algorithm, hash, data), algorithm, hash, padding, rawPki);

            ResponseAPDU response = this.channel.transmitAll(commandList);
            // 6A80 is reported separately as data that cannot be padded; every other failure
            // becomes CryptographicSWException.
            if (response.getSW() == 0x6A80) {
                throw new InvalidDataException(response.getSW(), "Wrong data. Padding is not possible.");
            } else if (!response.isOk()) {
                throw new CryptographicSWException(response.getSW());
            }

            result = formatSignature(response.getData(), (algorithm == SignatureScheme.KeyType.ECDSA));
        } catch (CardException e) {
            throw new TransmitException("Transmit error during sign operation", e);
        } catch (NoSuchAlgorithmException e) {
            throw new GenericServiceException("Error in hash management", e);
        }

        return result;
    }

    /**
     * Returns the card's output unchanged; the flag lets a subclass reformat ECDSA output
     * differently from RSA output.
     */
    protected byte[] formatSignature(byte[] output, boolean isEcdsa) {
        return output;
    }

    /**
     * Hashes the data for the chosen key type and hash through DigestUtils, with the last argument
     * fixed to false; a subclass may override this to change what the card receives.
     */
    protected byte[] hashData(SignatureScheme.KeyType keyType,
                              SignatureScheme.HashAlgorithm hash,
                              byte[] data) throws NoSuchAlgorithmException {
        return DigestUtils.digestWithKeyType(data, keyType, hash, false);
    }

    /**
     * Shared-secret derivation is rejected unless a subclass overrides this method.
     */
    @Override
    public byte[] deriveSharedSecret(KeyRecordInfo key, ECPublicKey eccPublicKey) throws GenericServiceException {
        throw new GenericServiceException("Unsupported feature");
    }

    @Override
    public final SecureCardStack getChannel() {
        return channel;
    }

    /**
     * Returns authenticatedId, so the value is empty until verifyCredentialSignature succeeds, and
     * empty again after storeCredential.
     */
    @Override
    public final String getSerialNumber() {
        return authenticatedId;
    }

    @Override
    public final boolean hasApplication() {
        // The answer comes straight from the underlying channel's contactless flag.
        return channel.getChannel().isContactLess();
    }

    @Override
    public String getCardType() {
        return "";
    }

    /**
     * Each getter returns a new ConcurrentHashMap copy. Callers may change the returned map
     * without affecting this object, but the values in it are the same object references.
     */
    @Override
    public final Map<String, Credential> getCredentials() {
        return new ConcurrentHashMap<>(credentials);
    }

    @Override
    public final Map<String, DataObject> getFiles() {
        return new ConcurrentHashMap<>(dataObjects);
    }

    @Override
    public final Map<String, KeyRecordInfo> getKeys() {
        return new ConcurrentHashMap<>(keys);
    }

    @Override
    public final Map<String, CertificateEntry> getAuthenticators() {
        return new ConcurrentHashMap<>(securityObjects);
    }

    /**
     * Lifecycle steps left to subclasses; no method of this class calls them.
     */
    protected abstract void initialize() throws GenericServiceException;

    protected abstract void loadApplet() throws GenericServiceException;

    protected abstract void openSession() throws GenericServiceException;

    protected abstract void closeSession() throws GenericServiceException;

    /**
     * Overridable source of the chunk size; readBinaryFile calls it at the start of each read and
     * stores the result in maxReadLength.
     */
    protected Integer getMaxReadLength() {
        return maxReadLength;
    }
}
