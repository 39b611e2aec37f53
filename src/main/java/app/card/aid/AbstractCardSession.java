package app.card.aid;

import access.control.KeyLookup;
import app.card.container.BaseContainerFile;
import app.credential.CredentialInfo;
import app.credential.PasswordCredential;
import app.card.file.CardUtils;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardFileNotFoundException;
import app.card.exception.CardOperationException;
import app.card.exception.CardStatusException;
import app.card.exception.CredentialLockedException;
import app.card.exception.CredentialValueException;
import app.card.exception.CryptographicException;
import app.card.exception.ReferenceDataNotFoundException;
import app.card.exception.RetryCounterException;
import app.card.exception.SecurityViolationException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import app.crypto.keys.CertificateKeyBinding;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyParameters;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TerminalType;
import app.smartcard.terminal.TransmitException;
import apdu.command.ApduBuilder;
import apdu.command.GetChallenge;
import apdu.command.GetData;
import apdu.command.ReadBinary;
import apdu.command.Select;
import apdu.command.Verify;
import app.card.iso7816.file.ResponseDataMode;
import app.card.iso7816.file.SelectMode;
import app.card.transport.ApduTransceiver;
import app.crypto.util.DigestHelper;
import app.crypto.util.EcUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.SubLds;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.DiscretionaryData;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCardSession implements CardSession {
    public static final Logger logger = LoggerFactory.getLogger(AbstractCardSession.class);

    public ApduTransceiver cardChannel;
    public String authenticatedCredential;
    public Map<String, CertificateKeyBinding> keyReferences;
    public Map<String, CredentialInfo> credentials;
    public Map<String, BaseContainerFile> secureChannelStates;
    public Map<String, KeyRecord> keyPairs;
    
    /**
     * Max allowed read length of a transport.
     */
    public Integer maxReadLength;

    public AbstractCardSession(ApduTransceiver cardChannel) {
        this.cardChannel = cardChannel;
        authenticatedCredential = "";
        keyReferences = new ConcurrentHashMap<>();
        credentials = new ConcurrentHashMap<>();
        secureChannelStates = new ConcurrentHashMap<>();
        keyPairs = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>(); // allocated but not stored
        // 65536 is the largest Le of one extended APDU. PCSC and MICROSD terminals are limited to
        // 8192 bytes per READ BINARY.
        maxReadLength = 65536; // Default Max readLength is one extended APDU
        if (cardChannel.getConnection()
                .getCard().getTerminal()
                .getType()
                .equals(TerminalType.PCSC)) {
            maxReadLength = 8192; // Smaller READ_BINARY length for PCSC readers
            // PCSC already set the limit, so the MICROSD check is skipped.
            return;
        }
        if (cardChannel.getConnection()
                .getCard().getTerminal()
                .getType()
                .equals(TerminalType.MICROSD)) {
            maxReadLength = 8192; // Smaller READ_BINARY length for MICROSD
        }
    }

    /**
     * Generic Card Authenticate method (@see CardSession for details)
     * Send verification data within a VERIFY command to the card application to verify a credential
     *
     * @param cred    credential to compare, must have got an Id and a type
     * @param pinData data used to verify the credential - byte array
     * @return true or false
     * @throws CardOperationException The card operation failed
     */
    @Override
    public boolean authenticate(CredentialInfo cred, byte[] pinData) throws CardOperationException, CredentialValueException, StatusWordException, CardCauseException
    {
        logger.debug("authenticate");

        Verify verify = new Verify();

        Objects.requireNonNull(cred, "Null credential");
        Objects.requireNonNull(pinData, "Null buffer");

        // Membership is tested by value, so a credential that is not stored in this session is
        // refused without any card exchange.
        if (!credentials.containsValue(cred)) {
            logger.error("Authenticate: Credential (" + cred.getDisplayName() + ") not found");
            return false;
        }
        logger.info("Authentication with credential: " + cred.getDisplayName());

        // Passwords are padded and verified by reference; other credentials use the alternate VERIFY instruction
        if (cred.getType().equals(CredentialInfo.CredentialType.Password)) {
            verify.setQualifier(cred.getId())
                    .setData(((PasswordCredential) cred).padValue(pinData));
        } else {
            verify.setAlternateIns(true)
                    .setData(CardUtils.wrapDataChunk(pinData, (byte) 0x00, false));
        }
        // The authenticated credential is cleared before VERIFY, so a thrown failure leaves no
        // credential marked as authenticated.
        authenticatedCredential = "";
        executeCredentialOperation(verify.build());

        // Get id of Credential
        var id = KeyLookup.findKeyName(credentials, cred);
        // This is only reached when VERIFY did not throw. The credential's map key is recorded as
        // the authenticated one.
        authenticatedCredential = id;
        // control Authentication: the credential must still be present in the credentials map
        return (credentials.containsKey(id));
    }

    /**
     * Generic GetPinAttempts method (@see CardSession for details)
     * Send a VERIFY command without data to the card application
     *
     * @param credential Card reference credential (all credential types have an associated reference)
     * @return Up to 15 authentication attempts remaining, zero if Credential is already locked, -1 if unknown
     */
    @Override
    public final int getPinAttempts(CredentialInfo credential) throws StatusWordException, CardCauseException
    {
        logger.debug("getPinAttempts");
        // This byte is widened to int on return, so 0xFF comes back as -1, meaning the count is
        // unknown. It stays -1 when the VERIFY without data succeeds.
        byte numberAttemptsRemaining = (byte) 0xFF;

        Objects.requireNonNull(credential, "Null credential");

        // An unknown credential returns -1, the same value as an unknown counter, and no APDU is
        // sent.
        if (!credentials.containsValue(credential)) {
            logger.error("Authenticate: Credential (" + credential.getDisplayName() + ") not found");
            return -1;
        }
        try {

            // Create the PIN verify command to get how many authentication attempts are remaining
            final CommandApdu getMaxAttempts = new Verify()
                    .setQualifier(credential.getId())
                    .setAlternateIns(credential.getType().equals(CredentialInfo.CredentialType.Biometric))
                    .build();

            executeCredentialOperation(getMaxAttempts);
            // A successful VERIFY leaves the counter unknown (-1)
        } catch (RetryCounterException retryException) {
            // Remaining retries are provided in the low nibble of SW2
            numberAttemptsRemaining = (byte) (((byte) retryException.getSw()) & 0x0F);
        }catch (CredentialLockedException lockedException) {
            // The card reports no retries left, or a blocked method.
            numberAttemptsRemaining = 0x00;
        }
        return numberAttemptsRemaining;
    }

    /**
     * @param fileId two bytes fileid
     * @return file size as parsed from the returned FCI
     * @throws SimpleCardException per-application implementation issue
     */
    public int selectFile(final byte[] fileId) throws SimpleCardException, StatusWordException, CardCauseException {
        logger.debug("selectFile");
        Select.SelectWithData select = new Select.SelectWithData()
                .setPath( fileId);
        // P1 selects an EF under the current DF, so the file id is resolved relative to the last
        // selected directory or application.
        select.setP1((select.referenceControl = SelectMode.SELECT_EF_UNDER_CURRENT_DF).code);
        select.setP2( ResponseDataMode.RETURN_FCI.code);
        ApduBuilder selectCommand = select.setLe( 0);

        try {
            final ResponseApdu response = cardChannel.transmit(selectCommand.build());
            // 0x6A82: file not found
            if (response.getSw() == 0x6A82 ) {
                throw new CardFileNotFoundException(response.getSw());
            }
            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw());
            }
            // The file size comes from the subclass FCI parser; readFile uses it as the length to
            // read.
            return parseFileSize(response.getData());
        }
        catch (TransmitException ce) {
            throw new CardCauseException("Error during file select EF (EFID = " + HexUtil.bytesToHex(fileId) + ")", ce);
        }
    }

    public abstract int parseFileSize(byte[] fileCharacteristicData) throws SimpleCardException;

    public CommandApdu buildCommand(int responseLength) throws CardOperationException, StatusWordException, CardCauseException {
        var command = new GetChallenge();
        command.setLe(responseLength);
        return command.build();
    }

    @Override
    public final boolean isSecureChannel() {
        return cardChannel.secureWrapper.isEnabled();
    }

    /**
     * Default implementation
     *
     * @param file   file identifier, used in error messages
     * @param length number of bytes to read
     * @return file content as a bytes array
     * @throws CardOperationException    Invalid cards operation or usage
     * @throws SimpleCardException  Intrinsic card data issue
     * @throws StatusWordException  Unexpected status word
     * @throws CardCauseException       Transport issue
     */
    public final byte[] readBinary(final byte[] file, final Integer length)
            throws CardOperationException, SimpleCardException, StatusWordException, CardCauseException {

        logger.debug("readBinaryFile");
        final ReadBinary readBinaryCmd = new ReadBinary();
        final List<byte[]> buffer = new ArrayList<>();

        logger.info("Read "+length +" bytes ...");

        // maxReadLength may be modified at runtime by the transport
        maxReadLength = getMaxReadLength();
        // Usable data length when the response is wrapped in a TLV
        Integer tagLength = maxReadLength -CardUtils.berLengthSize(maxReadLength-1) - 1;
        // Usable payload of one DO 53 response when the reply is wrapped in a TLV: the read length
        // minus one tag byte and the BER length field. For example, 8192 gives 8192 - 4 = 8188,
        // and 65536 gives 65532. This value overrides the estimate computed on the line above.
        if (maxReadLength < 129) {
            tagLength = maxReadLength - 2;
        } else if (maxReadLength < 258) {
            tagLength = maxReadLength - 3;
        } else if (maxReadLength < 65539) {
            tagLength = maxReadLength - 4;
        } else if (maxReadLength < 16777220) {
            tagLength = maxReadLength - 5;
        }

        logger.debug("Maximum number of bytes read with READ_BINARY command: " + maxReadLength+ " bytes");

        try {
            // Lengths below maxReadLength are read in one command with no offset. A length equal
            // to maxReadLength goes through the chunked path.
            if (length < maxReadLength) {
                // Small file that may be read in one command
                final ResponseApdu smallFileResponse = cardChannel.transmit(readBinaryCmd
                        .setLe(length)
                        .build());
                // 0x6982: security status not satisfied
                if (smallFileResponse.getSw() == 0x6982)
                    throw new SecurityViolationException(smallFileResponse.getSw());
                // 0x6A82: file not found
                if (smallFileResponse.getSw() == 0x6A82)
                    throw new CardFileNotFoundException(smallFileResponse.getSw());
                // 0x6A80: wrong data
                else if (smallFileResponse.getSw() == 0x6A80)
                    throw new CardStatusException(smallFileResponse.getSw(), "Wrong command data field format");
                    // 0x6282: end of file/record has been reached
                else if (smallFileResponse.getSw() == 0x6282) {
                    logger.warn("End of file/record has been reached");
                    return smallFileResponse.getData().clone();
                } else if (!smallFileResponse.isSuccess())
                    throw new StatusWordException(smallFileResponse.getSw());
                else
                    // Invalid state : fewer bytes returned than expected
                    if (smallFileResponse.getData().length < length)
                        throw new CardOperationException("Invalid data: response data length (" + smallFileResponse.getData().length
                                + ") does not match expected value (" + length + " bytes)");
                if (length < smallFileResponse.getData().length) {
                    logger.warn("Invalid state: data length (" + smallFileResponse.getData().length + ") is larger than expected value (" + length + " bytes)");
                    // Continue with trimming data
                }
                // trim upper limit
                return Arrays.copyOfRange(smallFileResponse.getData(), 0, length);
            } else {
                // Response chunking as large file cannot be carried out in one shot
                Integer pullStart = 0;

                // Read chunks addressed by offset while the offset fits in 15 bits
                // Stops transmission as soon as the end of file is reached
                do {
                    final ResponseApdu response = cardChannel.transmit(readBinaryCmd
                            .setOffset(pullStart.shortValue())
                            .setLe( maxReadLength)
                            .build());
                    if (response.getSw() == 0x6982)
                        throw new SecurityViolationException(response.getSw());
                    if (response.getSw() == 0x6A82)
                        throw new CardFileNotFoundException(response.getSw(), "File not found");
                    else if (response.getSw() == 0x6A80)
                        throw new CardStatusException(response.getSw(), "Wrong command data field format");
                    else if (!response.isSuccess() && response.getSw() != 0x6282)
                        throw new StatusWordException(response.getSw());
                    // Data is copied before it is kept, so later reuse of the response buffer
                    // cannot change chunks already read.
                    buffer.add(response.getData().clone());

                    // Early stopping if the end of file has been reached
                    byte[] data = CardUtils.concatAll(buffer);
                    // An early end of file returns everything read so far, even if it is shorter
                    // than the requested length.
                    if (response.getSw() == 0x6282) {
                        logger.warn("End of file/record has been reached");
                        return data.clone();
                    }
                    if (length <= data.length) {
                        // Invalid state : length < data.length
                        if (length < data.length) {
                            logger.warn("Invalid state: data length (" + data.length + ") is larger than expected value (" + length + " bytes)");
                        } else {
                            logger.info("Read completed");
                        }
                        // Trim upper limit
                        return Arrays.copyOfRange(data, 0, length);
                    }
                    // The offset advances by the bytes actually returned, so a card that sends
                    // fewer than Le bytes is re-read from the right place.
                    pullStart += response.getData().length;
                } while (pullStart <= 32767 && pullStart + maxReadLength < length);

                // Offsets beyond 15 bits: READ BINARY (INS 0xB1) with the offset in a data object (tag 0x54);
                // the response data is encapsulated in a discretionary DO 53
                for (; 32767 < pullStart && pullStart + tagLength < length;
                     pullStart += buffer.get(buffer.size() - 1).length) {
                    // The instruction byte stays 0xB1 for the tail command too, since the same
                    // builder instance is reused.
                    readBinaryCmd.setIns((byte) 0xB1);
                    final ResponseApdu response = cardChannel.transmit(readBinaryCmd
                            .setOffset( (short)0)
                            .setData(CardUtils.encodeTlv((byte) 0x54, EcUtils.stripLeadingZeros(BigInteger.valueOf(pullStart).toByteArray())))
                            .setLe( maxReadLength)
                            .buildExtended());
                    if (response.getSw() == 0x6982)
                        throw new SecurityViolationException(response.getSw());
                    if (response.getSw() == 0x6A82)
                        throw new CardFileNotFoundException(response.getSw(), "File not found");
                    else if (response.getSw() == 0x6A80)
                        throw new CardStatusException(response.getSw(), "Wrong command data field format");
                    else if (!response.isSuccess() && response.getSw() != 0x6282)
                        throw new StatusWordException(response.getSw());
                    // The first tag of the reply must be DO 53 before its content is extracted;
                    // any other wrapper is rejected rather than treated as raw file data.
                    if (!new BerTag(response.getData(), 0, BerTag.getLength(response.getData(), 0)).equals(DiscretionaryData.TAG)) {
                        throw new CardOperationException("Invalid data: response data is not encapsulated in a discretionary DO 53");
                    }
                    // parse buffer and find content of DO 53
                    SubLds parser = new SubLds(response.getData());
                    if (!parser.findTag(DiscretionaryData.TAG.getBytes())) {
                        throw new CardOperationException("Invalid TLV encoding: Tag (" + DiscretionaryData.TAG + ") not found");
                    }
                    buffer.add(parser.getContent());
                    byte[] data = CardUtils.concatAll(buffer);
                    // Early end of command if the end of file has been reached
                    if (response.getSw() == 0x6282) {
                        logger.warn("End of file/record has been reached");
                        return data.clone();
                    }
                    if (length <= data.length) {
                        // Invalid state : length < data.length
                        if (length < data.length) {
                            logger.warn("Invalid state: data length (" + data.length + ") is larger than expected value (" + length + " bytes)");
                        } else {
                            logger.info("Read completed");
                        }
                        // trim upper limit
                        return Arrays.copyOfRange(data, 0, length);
                    }
                }

                // Read the remaining bytes with a last command
                if (pullStart < length) {
                    logger.info("Read remaining " + (length - pullStart) + " bytes ...");
                    CommandApdu tailCommand;
                    ResponseApdu tailResponse;
                    byte[] tailData;
                    // The tail command must use the same addressing form as the loop that ended
                    // before it; above 32767 the offset goes in tag 0x54.
                    if (32767 < pullStart) {
                        readBinaryCmd.setIns((byte) 0xB1);
                        readBinaryCmd.setOffset((short) 0);
                        readBinaryCmd.setData(CardUtils.encodeTlv((byte) 0x54, EcUtils.stripLeadingZeros(BigInteger.valueOf(pullStart).toByteArray())));
                        // Le covers the DO 53 wrapper as well as the payload: one tag byte plus
                        // the BER length size. For example, 3616 remaining bytes need 3616 + 1 + 3
                        // = 3620.
                        tailCommand = readBinaryCmd.setLe( length-pullStart+1+CardUtils.berLengthSize(length-pullStart))
                                .buildExtended();
                    } else {
                        readBinaryCmd.setOffset( pullStart.shortValue());
                        tailCommand = readBinaryCmd.setLe( length-pullStart)
                                .build();
                    }
                    tailResponse = cardChannel.transmit(tailCommand);
                    if (tailResponse.getSw() == 0x6982)
                        throw new SecurityViolationException(tailResponse.getSw());
                    if (tailResponse.getSw() == 0x6A82)
                        throw new CardFileNotFoundException(tailResponse.getSw(), "File not found");
                    else if (tailResponse.getSw() == 0x6A80)
                        throw new CardStatusException(tailResponse.getSw(), "Wrong command data field format");
                    else if (!tailResponse.isSuccess() && tailResponse.getSw() != 0x6282)
                        throw new StatusWordException(tailResponse.getSw());
                    if (32767 < pullStart) {
                        // Extract data from the discretionary DO 53
                        if (!new BerTag(tailResponse.getData(), 0, BerTag.getLength(tailResponse.getData(), 0)).equals(DiscretionaryData.TAG)) {
                            throw new CardOperationException("Invalid data: response data is not encapsulated in a discretionary DO 53");
                        }
                        // parse buffer and find content of DO 53
                        SubLds parser = new SubLds(tailResponse.getData());
                        if (!parser.findTag(DiscretionaryData.TAG.getBytes())) {
                            throw new CardOperationException("Invalid TLV encoding: Tag (" + DiscretionaryData.TAG + ") not found");
                        }
                        tailData = parser.getContent();
                    } else {
                        tailData = tailResponse.getData().clone();
                    }
                    buffer.add(tailData);
                    if (tailResponse.getSw() == 0x6282) {
                        logger.warn("End of file/record has been reached");
                        return CardUtils.concatAll(buffer);
                    }
                }
                final byte[] data = CardUtils.concatAll(buffer);
                // Fewer bytes than requested without a 0x6282 end-of-file status is treated as an
                // error.
                if (data.length<length) {
                    throw new CardOperationException("Invalid data: data length (" + data.length + ") does not match expected value (" + length + " bytes)");
                }
                // trim upper limit
                return Arrays.copyOfRange(data, 0, length);
            }
        }
        catch (TransmitException ce) {
            throw new CardCauseException("An exeption occured while reading file EFID = " + HexUtil.bytesToHex(file), ce);
        }
    } // end of function readBinary

    /**
     * Generic read data function
     * Sends a GET DATA command for the given tag to the card application
     *
     * @param tag tag indicating the information to read
     * @return Returns content of the tag
     * @throws StatusWordException The card returned an error status word
     * @throws CardCauseException Underlying transport exception
     */
    @Override
    public byte[] readData(BerTag tag) throws StatusWordException, CardCauseException {
        logger.debug("readData");

        // Tag list data object 0x5C
        ApduBuilder getData = new GetData().setAltIns(true).setData(CardUtils.encodeTlv((byte) 0x5C, tag.getBytes())).setLe(0);

        //Response content
        ResponseApdu response;
        try {
            response = cardChannel.transmit(getData.build());
        } catch (TransmitException exc) {
            throw new CardCauseException("Transmit error during readPivDataObjectContent", exc);
        }
        // Security status not satisfied (0x6982)
        if (response.getSw() == 0x6982)
            throw new SecurityViolationException(response.getSw());

        // Check if response SWxx is correct before returning any data content
        if (!response.isSuccess())
            throw new StatusWordException(response.getSw());
        return response.getData();
    }

    @Override
    public byte[] selectAid(Aid aid) throws StatusWordException, CardCauseException {
        logger.debug("Select AID {}", HexUtil.bytesToHex(aid.bytes));
        ApduBuilder select = new Select.SelectByName();
        final byte[] tempAID = aid.getBytes();
        final int dataLength = tempAID.length;
        // check for AID length allowed values (5 to 16)
        if (dataLength < 5 || dataLength > 16 )
            throw new IllegalArgumentException("AID must be between 5 and 16 bytes: " + dataLength);

        // set AID command data
        select.setData( Arrays.copyOfRange(tempAID, 0, dataLength).clone());
        select.setP2(ResponseDataMode.RETURN_FCI.code);
        ApduBuilder selectCommand = select.setLe(0);
        try {
            final ResponseApdu response = cardChannel.transmit(selectCommand.build());
            if (response.getSw() == 0x6A82)
                throw new CardFileNotFoundException(response.getSw(), "Fail to select by AID : " + aid);
            else if (!response.isSuccess())
                    throw new StatusWordException(response.getSw(), "Select by AID = " + aid + " failed: 0x" + Integer.toHexString(response.getSw()));
            return response.getData();
        } catch (TransmitException ce) {
            throw new CardCauseException("Error during AID selection = " + aid, ce);
        }
    }

    /**
     * Generic Card sign method
     *
     * @param signingRef       Signing key of Card
     * @param data             data to sign
     * @param algorithm        signature algorithm to use
     * @param hashAlgorithm    hash algorithm to use with the signature
     * @param paddingScheme    padding type to use with RSA signature
     * @param mseSetReq        flag that states if a Manage S.E. is required
     * @return byte-array containing signature
     * @throws CardException2 The operation failed, the hash could not be computed or the transport failed
     */
    @Override
    public byte[] sign(KeyRecord signingRef, byte[] data, KeyAlgorithm algorithm, HashAlgorithm hashAlgorithm,
                       PaddingScheme paddingScheme, boolean mseSetReq) throws CardException2 {
        logger.debug("sign");
        if (signingRef == null || data == null) {
            throw new NullPointerException("Null data or key or algorithm");
        }

        // The signature algorithm must match the key family: ECDSA needs an ECC key and RSA needs
        // an RSA key. Any other algorithm is not checked here.
        if ((algorithm.equals(KeyAlgorithm.ECDSA) && !signingRef.algorithm.family.equals(KeyParameters.KeyFamily.ECC))
            || ((algorithm.equals(KeyAlgorithm.RSA) && !signingRef.algorithm.family.equals(KeyParameters.KeyFamily.RSA))))
            throw new CardOperationException("Invalid signature algorithm " + algorithm.name()
                    + " for this key algorithm type" + signingRef.algorithm.family.name());
        logger.info("Signing with key: " + signingRef.alias);
        logger.debug("Algorithm : " + algorithm + " with " + hashAlgorithm);
        logger.debug("Data : " + HexUtil.bytesToSpacedHex(data, true));

        try {
            // Compute hash of the data to be signed if algorithm involves hashing
            final byte[] buffer = hashData(algorithm, hashAlgorithm, data);

            ResponseApdu response;
            final List<CommandApdu> commands = buildSignCommands(signingRef, buffer, algorithm, hashAlgorithm, paddingScheme, mseSetReq);

            // All commands are sent as one sequence and only the final response status is checked.
            response = cardChannel.transceiveAll(commands);
            // 0x6A80: wrong data
            if (response.getSw() == 0x6A80)
                throw new CardStatusException(response.getSw(), "Wrong data. Padding is not possible.");
            if (!response.isSuccess())
                throw new CryptographicException(response.getSw());

            // An ECDSA flag lets subclasses reformat the signature; by default the data is
            // returned unchanged.
            return processResponse(response.getData(), algorithm == KeyAlgorithm.ECDSA);
        } catch (TransmitException ce) {
            throw new CardCauseException("Transmit error during sign operation", ce);
        } catch (NoSuchAlgorithmException e) {
            throw new CardException2("Error in hash management", e);
        }
    }

    /**
     * Generic Card DE_AUTHENTICATE method (@see CardSession for details)
     * Clears the currently authenticated credential
     *
     * @param crd credential to deauthenticate
     * @return true
     * @throws CardOperationException The credential is unknown
     */
    @Override
    public boolean deAuthenticate(CredentialInfo crd) throws CardOperationException, StatusWordException, CardCauseException
    {
        logger.debug("deAuthenticate");
        Objects.requireNonNull(crd, "Null credential");

        // An unknown credential throws here, whereas authenticate returns false for the same case.
        if (!credentials.containsValue(crd)) {
            throw new CardOperationException("Credential (" + crd.getDisplayName() + ") not found");
        }

        logger.info("Authentication is disabled for credential "+authenticatedCredential);
        // Only the local state is cleared; no command is sent to the card.
        authenticatedCredential = "";
        return true;
    }

    /**
     * Helper function - transmit CommandApdu to the card
     * @return true If the reply is successful
     * @throws CardCauseException The APDU could not be transmitted
     */
    public final boolean executeCredentialOperation(CommandApdu credential)
            throws StatusWordException, CardCauseException
    {
        logger.debug("executeCredentialOperationSW");
        ResponseApdu response;
        try {
            response = cardChannel.transmit(credential);
        } catch (TransmitException exc) {
            throw new CardCauseException("Transmit error during credential operation", exc);
        }
        // 0x63CX: verification failed, X retries left
        if ((response.getSw() & 0xFFF0) == 0x63C0) {
            // A retry count of 0 in 0x63C0 means the credential is locked, not merely failed. It
            // is thrown as a lock so callers can tell the two apart.
            if ((response.getSw() & 0x000F) == 0) {
                throw new CredentialLockedException(response.getSw());
            } else {
                throw new RetryCounterException(response.getSw());
            }
        }
        // 0x6983: authentication method blocked
        if (response.getSw() == 0x6983)
            throw new CredentialLockedException(response.getSw());
        // 0x6A80: wrong data
        else if (response.getSw() == 0x6A80)
            throw new CardStatusException(response.getSw());
        // 0x6A88: referenced data not found
        else if (response.getSw() == 0x6A88)
            throw new ReferenceDataNotFoundException(response.getSw());
        else if (!response.isSuccess())
            throw new StatusWordException(response.getSw());

        return true;
    }

    /**
     * Required operations for higher level abstract cryptographic operations.
     * This contains several operations such as hashing, reformatting of data, extra setting keys,...
     *
     * @param signingRef                      key to sign with
     * @param dataTobeSigned                  data to be signed, already hashed when required
     * @param signatureAlgorithm              signature algorithm
     * @param hashAlgorithm                   hash algorithm
     * @param paddingScheme                   padding scheme
     * @param manageSecurityEnvironmentAtProc flag that states if a Manage S.E. is required
     * @return The commands to send to the card
     * @throws CardException2 The commands could not be built
     */
    public abstract List<CommandApdu> buildSignCommands(KeyRecord signingRef,
                                                         byte[] dataTobeSigned,
                                                         KeyAlgorithm signatureAlgorithm,
                                                         HashAlgorithm hashAlgorithm,
                                                         PaddingScheme paddingScheme,
                                                         boolean manageSecurityEnvironmentAtProc)
            throws CardException2;

    /**
     * Processes the response data. This may entail signature reformatting and any application specific processing.
     *
     * @param responseData The data to process.
     * @param isECAlgorithm true for an ECDSA signature.
     * @return The requested operation result.
     */
    public byte[] processResponse(byte[] responseData, boolean isECAlgorithm) {
        return responseData;
    }

    /**
     * Generic hash function for the data to be signed by the card
     *
     * @param algorithm     signature algorithm to use
     * @param hashAlgorithm hash algorithm to use with the signature
     * @param data          data to hash
     * @return byte-array containing hashed data
     * @throws NoSuchAlgorithmException if algorithm is not available
     */
     public byte[] hashData(KeyAlgorithm algorithm, HashAlgorithm hashAlgorithm, byte[] data)
        throws NoSuchAlgorithmException
    {
        return DigestHelper.computeDigest(data, algorithm, hashAlgorithm, false);
    }

    /**
     *
     * @param file 2-byte ID that should match file in the currently selected directory (DF).
     * @return file content in a byte array
     * @throws CardOperationException The card operation failed
     * @throws CardCauseException Underlying transport card exception
     */
    @Override
    public byte[] readFile(final byte[] file) throws CardOperationException, SimpleCardException, StatusWordException, CardCauseException {
        logger.debug("readFile");

        // The SELECT must come before READ BINARY, because the read acts on the currently selected
        // EF.
        final Integer fileSize = selectFile(file);
        return readBinary(file, fileSize);
    }


    @Override
    public void reset() throws CardCauseException, StatusWordException {
    }

    /**
     * @return the list of available credentials
     */
    @Override
    public final Map<String, CredentialInfo> getCredentials() {
        // A copy is returned so callers cannot change the session's own map.
        return new ConcurrentHashMap<>(credentials);
    }

    /**
     * @return the list of available keys available for the application
     */
    @Override
    public final Map<String, KeyRecord> getKeyPairs() {
        // A copy is returned so callers cannot change the session's own map.
        return new ConcurrentHashMap<>(keyPairs);
    }

    /**
     * @return the transport layer on which we are working
     */
    @Override
    public final ApduTransceiver getTransport() {
        return cardChannel;
    }

    /**
     * @return the max read size for the transport feature
     */
    public Integer getMaxReadLength() {
        return maxReadLength;
    }

    /*
    Utility function. In case some specific and extra treatement is needed to the data before being returned
     */
    public byte[] unwrapData(byte[] data) {
        return data;
    }

}
