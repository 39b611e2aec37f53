/*
 * Card session for LDS applications, driving the card through ISO 7816 APDUs sent over the
 * inherited cardChannel. Construction installs the Length255Rule chainer, probes with a GET DATA
 * whether to treat the card as cosmo, and reads the card access data that later decides whether
 * PACE runs. setSecureMode selects the fallback application and, when asked, reads EF.COM to
 * register one SessionContainer per listed file. authenticateWithKey runs PACE and replaces the
 * channel's wrapper with secure messaging. reset restores a plain wrapper, sends empty GENERAL
 * AUTHENTICATE commands until one fails, and selects the short AID. readFile uses the BER-TLV
 * header in the first READ BINARY answer to decide whether more must be read.
 */
package com.dramevik.mw.smartcards.lds;

import app.card.aid.AbstractCardSession;
import app.card.aid.Aid;
import app.card.aid.KnownAids;
import app.filter.limit.Length255Rule;
import app.card.file.CardUtils;
import app.card.container.session.SessionContainer;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardFileNotFoundException;
import app.card.exception.CardOperationException;
import app.card.exception.CardStatusException;
import app.card.exception.CardWrapperException;
import app.card.exception.ChainedCardException;
import app.card.exception.CredentialValueException;
import app.card.exception.SecureCardException;
import app.card.exception.SecurityViolationException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import passport.file.EfComFile;
import passport.file.ElementaryFile;
import app.secure.messaging.SecureMessaging;
import app.pace.CardAccess;
import app.pace.PaceProtocol;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TerminalException;
import app.smartcard.terminal.TerminalType;
import apdu.command.ApduBuilder;
import apdu.command.GeneralAuthenticate;
import apdu.command.GetData;
import apdu.command.ReadBinary;
import apdu.command.Select.SelectByName;
import apdu.command.Select.SelectWithData;
import app.card.iso7816.file.SelectMode;
import app.card.transport.ApduTransceiver;
import app.card.transport.PlainWrapper;
import app.crypto.util.HexUtil;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secure Smartcard: Supports LDS access
 */
public class LDSSmartcard extends AbstractCardSession {

    public static final Logger LOGGER = LoggerFactory.getLogger(LDSSmartcard.class);

    /**
     * Set once in the constructor from isCosmoX; when true, getMaxReadLength returns 1500 whatever
     * the terminal type.
     */
    public boolean cosmo = false;
    /**
     * Card access data read at construction; an empty paceInfos list makes authenticateWithKey
     * skip PACE and report success.
     */
    public CardAccess secureMessaging;

    /**
     * <s>Constructor</s>
     *
     * @param cardChannel
     */
    public LDSSmartcard(ApduTransceiver cardChannel) {
        super(cardChannel);
        // This is set before any command is sent, so the isCosmoX probe and CardAccess.read
        // already go through this chaining rule.
        this.cardChannel.setChainer(new Length255Rule());

        // Sends one command to the card; a transmit error is logged inside isCosmoX and counts as
        // false.
        cosmo = isCosmoX();
        if (cosmo)
            LOGGER.info("New TND Smartcard");
        else
            LOGGER.info("New LDS Smartcard");
        // Reads through this session, so it runs after the chainer and probe; the result is kept
        // for authenticateWithKey.
        secureMessaging = CardAccess.read(this);
    }


    /**
     * <s>Set Secure Mode to selected AID</s>
     *
     * @param isSecureMode
     * @throws CardException2
     */
    @Override
    public final void setSecureMode(boolean isSecureMode) throws CardException2 {
        LOGGER.info("== Discovery Content == Start");

        // The fallback AID is selected whether or not secure mode is requested; a failing select
        // throws before any file list work.
        selectAid(KnownAids.fallbackAid);
        if (isSecureMode) {
            LOGGER.info("== File List Init - Start ==");
            ArrayList<ElementaryFile> sfiList;
            // EF.COM is selected under the current DF, which is the fallback application just
            // selected, and its length comes from its BER-TLV header.
            byte[] data = readFile(ElementaryFile.EF_COM.fileId);
            EfComFile efcom = new EfComFile(data);

            LOGGER.debug(efcom.toString());
            sfiList = new ArrayList<ElementaryFile>();
            // Each tag from EF.COM is matched against the sfi of the ElementaryFile constants, and
            // the first match is kept. An unknown tag throws IllegalArgumentException, so nothing
            // is registered unless every tag is known.
            for (byte sfi : efcom.tagList) {
                boolean supported = false;
                for (ElementaryFile file : ElementaryFile.values()) {
                    if (file.sfi == sfi) {
                        supported = true;
                        sfiList.add(file);

                        break;
                    }
                }
                if (!supported) {
                    throw new IllegalArgumentException("Not a valid algorithm identifier : 0x" + HexUtil.byteToHex(sfi));
                }
            }

            // Containers are keyed by file description, so a tag listed twice gives the same key
            // and the later container replaces the earlier one.
            for (ElementaryFile file : sfiList) {
                secureChannelStates.put(file.description, new SessionContainer(file, this));
            }

            LOGGER.info("== File List Init - End ==");
        }
        LOGGER.info("== Discovery Content == end");
    }

    /**
     * <s>reset</s>
     *
     * @throws CardCauseException
     * @throws StatusWordException
     */
    @Override
    public final void reset() throws CardCauseException, StatusWordException {

    	LOGGER.debug("closeSession");

        // The plain wrapper goes in first, so the commands below are sent unprotected even if
        // secure messaging was active.
        cardChannel.setSecureWrapper(new PlainWrapper());

        try {
            // A GENERAL AUTHENTICATE built from an all-null template, with Le 0, is sent again and
            // again, and the loop ends on the first non-success status word. A transmit error
            // aborts with CardCauseException before the AID select.
            while (cardChannel.transmit(new GeneralAuthenticate()
                    .setData(new DynamicAuthenticationTemplate(null, null, null, null, null, null, null).getBerElement())
                    .setLe(0)
                    .build()).isSuccess()) ;
        } catch (TerminalException e) {
            throw new CardCauseException("Transmit error while closing session", e);
        }

        // Leaves the short AID selected; a failing select propagates as StatusWordException or
        // CardCauseException.
        selectAid(KnownAids.shortAid);
    }


    /**
     * <s>Parse file size</s>
     *
     * @param fciData
     * @return file size
     * @throws SimpleCardException
     */
    @Override
    public int parseFileSize(byte[] fciData) throws SimpleCardException {
        return 0;
    }

    /**
     * <s>Select File</s>
     *
     * @param fileId
     * @return 0
     * @throws CardCauseException
     */
    @Override
    public int selectFile(byte[] fileId) throws SimpleCardException, StatusWordException, CardCauseException {

        LOGGER.debug("selectFile");

        try {
            // The path is selected relative to the current DF, so the wanted application must
            // already be selected.
            SelectWithData select = new SelectWithData().setPath(fileId);
            select.setP1((select.referenceControl = SelectMode.SELECT_EF_UNDER_CURRENT_DF).code);
            ResponseApdu response = cardChannel.transmit(select.setLe(0).build());

            // Status words are checked from specific to general. 6A82 (file not found) and 6982
            // (security status not satisfied) get their own exceptions, and any other non-success
            // word becomes a StatusWordException.
            if (response.getSw() == 0x6a82) {
                throw new CardFileNotFoundException(response.getSw());
            }

            if (response.getSw() == 0x6982) {
                throw new SecurityViolationException(response.getSw());
            }

            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw());
            }
            return 0;

        } catch (TerminalException e) {
            throw new CardCauseException("Error during file select EF (EFID = " + HexUtil.bytesToHex(fileId) + ")", e);
        }
    }

    /**
     * <s>Get command apdu list for sign</s>
     *
     * @param key
     * @param message
     * @param algo
     * @param hashAlgo
     * @param padding
     * @param prehashMode
     * @return CommandApdu List
     * @throws CardOperationException
     * @throws CardException2
     */
    @Override
    public final List<CommandApdu> buildSignCommands(KeyRecord key, byte[] message, KeyAlgorithm algo, HashAlgorithm hashAlgo, PaddingScheme padding, boolean prehashMode) throws CardOperationException, CardException2 {
        throw new CardException2("not implemented");
    }

    /**
     * <s>get max read length</s>
     *
     * @return maxReadLength
     */
    @Override
    public Integer getMaxReadLength() {

        // Limits by case: cosmo gives 1500 bytes. MICROSD and PCSC terminals give 8158 when the
        // secure wrapper is enabled, else 8 * 1024 = 8192. Any other terminal type gives 64 * 1024
        // = 65536. For example, a PCSC reader whose wrapper reports enabled gets 8158.
        if (cosmo) {
            return 1500;
        }
        if (cardChannel.connection.getCard().terminal.getType().equals(TerminalType.MICROSD)) {
            return (cardChannel.secureWrapper.isEnabled()) ? 8158 : 8 * 1024;
        }
        if (cardChannel.connection.getCard().terminal.getType().equals(TerminalType.PCSC)) {
            return (cardChannel.secureWrapper.isEnabled()) ? 8158 : 8 * 1024;
        } else
            return 64 * 1024;
    }

    /**
     * <s>Read file</s>
     *
     * @param fileId
     * @return file content
     * @throws CardCauseException
     */
    @Override
    public byte[] readFile(byte[] fileId) throws CardOperationException, SimpleCardException, StatusWordException, CardCauseException {

        LOGGER.debug("readFile");
        // Selects the EF under the current DF, and its exceptions propagate unchanged.
        selectFile(fileId);
        int offset;
        int fileSize;

        LOGGER.info("Check file size ...");
        try {
            /*
             * LDS files are BER-TLV coded, so read the header instead of reading chunks of the maximum read size
             */
            ResponseApdu headerResponse = cardChannel.transmit(new ReadBinary().setLe(0).build());

            // 6982, 6A80 and 6A82 map to dedicated exceptions. 6282 (end reached before the
            // requested length) returns a copy of whatever data arrived, with no BER parsing.
            if (headerResponse.getSw() == 0x6982) {
                throw new SecurityViolationException(headerResponse.getSw());
            }
            if (headerResponse.getSw() == 0x6a80) {
                throw new CardStatusException(headerResponse.getSw(), "Wrong command data field format");
            }
            if (headerResponse.getSw() == 0x6a82) {
                throw new CardFileNotFoundException(headerResponse.getSw());
            }

            // EOF reached
            if (headerResponse.getSw() == 0x6282) {

                LOGGER.warn("End of file/record has been reached");
                /*
                 * Return the last chunk of data read
                 */
                return headerResponse.getData().clone();
            }

            if (!headerResponse.isSuccess())
                throw new StatusWordException(headerResponse.getSw());

            // BerTag.getLength gives the number of tag bytes at position 0, and readBerLength is
            // given that size as the position of the length field. A result of -1 marks an
            // unparsable length.
            fileSize = CardUtils.readBerLength(headerResponse.getData(), BerTag.getLength(headerResponse.getData(), 0));
            if (fileSize == -1) {
                throw new CardOperationException("Invalid data: file is not a valid BER-TLV value");
            }

            // offset is the header size, made of the tag bytes plus the bytes the length field
            // needs for fileSize. Example: with a one-byte tag, fileSize 300, and berLengthSize
            // giving 3 for it, offset is 4 and the expected total is 304.
            offset = BerTag.getLength(headerResponse.getData(), 0) + CardUtils.berLengthSize(fileSize);
            int totalExpectedLength = offset + fileSize;

            // If the first answer already holds the whole TLV, it is cut to exactly header plus
            // value, and any surplus bytes are logged and dropped. Otherwise the full expected
            // length goes to the inherited readBinary.
            if (totalExpectedLength <= headerResponse.getData().length) {
                if (totalExpectedLength < headerResponse.getData().length) {
                    LOGGER.warn("Invalid state: data length (" + headerResponse.getData().length + ") is larger than expected value " +
                            "(" + totalExpectedLength + " bytes)");
                }
                return Arrays.copyOfRange(headerResponse.getData(), 0, totalExpectedLength);
            }
        } catch (TerminalException e) {
            throw new CardCauseException("An exeption occured while reading file EFID = " + HexUtil.bytesToHex(fileId), e);
        }

        /*
         * Read the rest of the elementary file.
         */

        return readBinary(fileId, offset + fileSize);
    }

    /**
     * <s>Select AID</s>
     *
     * @param aid
     * @return FCIData
     * @throws StatusWordException
     */
    @Override
    public final byte[] selectAid(Aid aid) throws StatusWordException, CardCauseException {

        // aid.bytes is logged before the length check, so even a rejected AID shows up in the
        // debug log.
        LOGGER.debug("Select AID {}", HexUtil.bytesToHex(aid.bytes));
        try {
            ApduBuilder select = new SelectByName();
            byte[] aidBytes = aid.getBytes();
            int length = aidBytes.length;
            // ISO 7816 AIDs are 5 to 16 bytes long; any other length fails with
            // IllegalArgumentException before any command is sent.
            if (length < 5 || length > 16) {
                throw new IllegalArgumentException("AID must be between 5 and 16 bytes: " + length);
            }
            select.setData(Arrays.copyOfRange(aidBytes, 0, length).clone());
            ResponseApdu response = cardChannel.transmit(select.setLe(0).build());

            // 6A82 becomes CardFileNotFoundException naming the AID, and any other failure a
            // StatusWordException carrying the status word in hex.
            if (response.getSw() == 0x6a82) {
                throw new CardFileNotFoundException(response.getSw(), "Application not found: " + aid);
            }

            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw(), "Select by AID = " + aid + " failed: 0x" + Integer.toHexString(response.getSw()));
            }

            return response.getData();
            
        } catch (TerminalException e) {
            throw new CardCauseException("Error during AID selection - AID = " + aid, e);
        }
    }

    /**
     * <s>Authenticate with key (Establish Secure Channel)</s>
     *
     * @param key
     * @return active secure channel
     * @throws CardException2
     */
    @Override
    public boolean authenticateWithKey(Key key) throws CardException2, NoSuchAlgorithmException {

        boolean result;

        LOGGER.debug("openSession");

        // Without PACE entries in the card access data, the channel wrapper is left as it is and
        // the method reports success.
        if (secureMessaging.paceInfos.isEmpty()) {
            /*
             * PACE not supported
             */
            return true;
        }
        // PACE runs over the current channel with the card access data read at construction.
        SecureMessaging sm = new SecureMessaging(new PaceProtocol(cardChannel, secureMessaging));

        try {
            // A false result from initialize is logged and returned, and the channel's wrapper is
            // left untouched.
            result = sm.initialize(key);

            if (!result) {
                LOGGER.error("Failed to initialize secure messaging");
                return false;
            }

        } catch (ChainedCardException ex) {
            // Failures are translated: ChainedCardException becomes CredentialValueException,
            // CardWrapperException becomes SecureCardException, and any other CardException2 is
            // wrapped in a new CardException2.
            throw new CredentialValueException(ex);
        } catch (CardWrapperException e) {
            throw new SecureCardException("An exception occurred", e);
        } catch (CardException2 e) {
            throw new CardException2("An exception occurred while establishing secure messaging", e);
        }

        // The wrapper is replaced only after a successful initialize, so later transmits go
        // through secure messaging until reset restores a plain wrapper.
        cardChannel.setSecureWrapper(sm);
        return true;
    }

    /**
     * <s>get get cosmo boolean </s>
     *
     * @return cosmo boolean
     */
    public final boolean isCosmoX() {

        LOGGER.debug("isCosmoX");

        try {
            // Sends GET DATA with class byte 0x80 and P1 0xDF. The card counts as cosmo exactly
            // when it answers 6982, and any other status word means false.
            return cardChannel.transmit(new GetData().setP1((byte) 0xDF).setP2((byte) 0xDF66).setCla((byte) 0x80).build()).getSw() == 0x6982 ? true : false;
        } catch (TerminalException e) {
            // A transmit error is only logged and falls through to false, so the constructor does
            // not fail on this probe.
            LOGGER.error("Error while access applet version", e);
        }
        return false;
    }
}
