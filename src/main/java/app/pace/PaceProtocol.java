/*
 * Runs a password-based key agreement with a contactless chip over an APDU channel and turns a
 * password key into secure-messaging session keys. deriveSessionKeys checks the password against
 * the card's access data and sends MSE:Set AT. It then sends a chain of General Authenticate
 * commands: get the encrypted nonce, exchange mapping data, swap ephemeral public keys, and swap
 * authentication tokens. PaceCrypto, built from the first PACE info, does the key derivation, key
 * generation and token work, and a mapping object turns the nonce into fresh domain parameters.
 * Failures inside the protocol log and return an empty map, while transmission and status-word
 * errors are thrown.
 */
package app.pace;

import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.ChainedCardException;
import app.card.exception.StatusWordException;
import app.card.file.CardUtils;
import app.asn1.model.ChipAuthenticationInfo;
import app.asn1.model.ProtocolData;
import app.card.transport.ApduTransceiver;
import app.card.transport.SessionKeyDeriver;
import app.crypto.util.MrzUtil;
import app.crypto.util.PublicKeyCodec;
import app.crypto.util.SubLds;
import app.secure.messaging.PasswordType;
import app.smartcard.terminal.ResponseApdu;
import apdu.command.GeneralAuthenticate;
import apdu.command.ManageSecurityEnvironment;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.Oid;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;
import com.dramevik.mw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mw.icc.iso7816.type.dynauth.CommittedChallenge;
import com.dramevik.mw.icc.iso7816.type.dynauth.Exponential;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mw.icc.iso7816.type.sm.CryptogramOfBerTlv;
import com.dramevik.mw.icc.iso7816.type.sm.CryptogramOfSmField;
import com.dramevik.mw.icc.iso7816.type.sm.PlainValue;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mw.icc.util.AesCryptoUtil;
import com.dramevik.mw.icc.util.HashUtil;
import com.dramevik.mw.icc.util.LdsConstants;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The aim of this class is to implement the Password Authenticated Connection
 * Establishment protocol.
 */
public class PaceProtocol implements SessionKeyDeriver {

    /**
     * Shared by all instances; the nonce-decryption step logs through PaceCrypto.logger instead of
     * this logger.
     */
    public static final Logger LOG = LoggerFactory.getLogger(PaceProtocol.class);


    /**
     * Read for its passwordInfos and paceInfos lists; the constructor does not check it, so a null
     * value fails at the first access.
     */
    public CardAccess config;
    /**
     * Carries every command of the exchange, in order; the card keeps the protocol state between
     * these calls.
     */
    public ApduTransceiver channel;

    /**
     * Returns a map with the keys "enc", "mac" and "ssc" on success. Any check that fails returns
     * a fresh empty map, so callers detect failure by emptiness. Transmit errors are wrapped in
     * CardCauseException, and non-success status words raise StatusWordException. Each step
     * depends on data from the previous card response, so the order of the commands cannot change.
     */
    @Override
    public Map<String, SecretKey> deriveSessionKeys(Key passwordKey) throws CardException2, NoSuchAlgorithmException {

        Map<String, SecretKey> sessionKeys = new HashMap<>();
        // getEncoded may return null for some Key implementations, so both null and zero length
        // are caught below.
        byte[] passwordData = passwordKey.getEncoded();

        // verify input data
        if (passwordData == null || passwordData.length == 0) {
            LOG.error("Invalid Input Data");
            return new HashMap<>();
        }

        // The key's format string selects the password type; any format missing from
        // PasswordTypes.passwordTypes is rejected before the card is contacted.
        if (!PasswordTypes.passwordTypes.containsKey(passwordKey.getFormat())) {
            LOG.error("Invalid Input: password type " + passwordKey.getFormat() + " is not supported");
            return new HashMap<>();
        }

        List<String> availablePasswordTypes = new ArrayList<>();
        // Each advertised password protocol OID is converted to a name, so it can be compared with
        // the enum name of the requested type.
        for (ProtocolData info : config.passwordInfos) {
            availablePasswordTypes.add(CardUtils.oidToPasswordName(info.protocol));
        }
        // If the card advertises no password infos, the list is empty and this check is skipped,
        // so any supported type is allowed.
        if (!availablePasswordTypes.isEmpty() && !availablePasswordTypes.contains(PasswordTypes.passwordTypes.get(passwordKey.getFormat()).name())) {
            LOG.error("Password type " + passwordKey.getFormat() + " not supported by this card");
            return new HashMap<>();
        }

        // For the MRZ type, only the format "MRZ" is parsed from text; another format that maps to
        // MRZ uses its encoded bytes as they are. In both cases the bytes are then replaced by
        // their SHA-1 hash, which is 20 bytes long.
        if (PasswordTypes.passwordTypes.get(passwordKey.getFormat()).equals(PasswordType.MRZ)) {
            if (passwordKey.getFormat().equals("MRZ")) {
                LOG.info("Extracting the MRZ Information");
                passwordData = MrzUtil.parseMrz(new String(passwordKey.getEncoded())).getBytes();
            }
            LOG.debug("MRZ Information: " + passwordData.length + " bytes");
            HashUtil hashUtil = new HashUtil(LdsConstants.AlgoId.SHA1);
            passwordData = hashUtil.hash(passwordData);
        }

        // Checked after the password so that an unusable password fails first; only element 0 of
        // this list is used below.
        if (config.paceInfos.isEmpty()) {
            LOG.error("Invalid State: PACE Information is missing");
            return new HashMap<>();
        }

        LOG.info("== STEP 0  : Initialize PACE Protocol ==");

        // the first PACE info of the card selects the protocol parameters
        ChipAuthenticationInfo cardPaceInfo = config.paceInfos.get(0);
        PaceParameters params = new PaceParameters(cardPaceInfo);
        PaceCrypto paceCrypto = new PaceCrypto(params);
        LOG.info("Pace parameters:");
        LOG.info("Mapping    : " + params.getKeyAgreementType().toString());
        // Converts the OID into a readable suite name, but only for the log line; an OID that is
        // not in the list is logged unchanged.
        String oidStr = params.oid;
        if ("0.4.0.127.0.7.2.2.4.1.1".equals(oidStr)) {
            oidStr = "id-PACE-DH-GM-3DES-CBC-CBC";
        } else if ("0.4.0.127.0.7.2.2.4.1.2".equals(oidStr)) {
            oidStr = "id-PACE-DH-GM-AES-CBC-CMAC-128";
        } else if ("0.4.0.127.0.7.2.2.4.1.3".equals(oidStr)) {
            oidStr = "id-PACE-DH-GM-AES-CBC-CMAC-192";
        } else if ("0.4.0.127.0.7.2.2.4.1.4".equals(oidStr)) {
            oidStr = "id-PACE-DH-GM-AES-CBC-CMAC-256";
        } else if ("0.4.0.127.0.7.2.2.4.3.1".equals(oidStr)) {
            oidStr = "id-PACE-DH-IM-3DES-CBC-CBC";
        } else if ("0.4.0.127.0.7.2.2.4.3.2".equals(oidStr)) {
            oidStr = "id-PACE-DH-IM-AES-CBC-CMAC-128";
        } else if ("0.4.0.127.0.7.2.2.4.3.3".equals(oidStr)) {
            oidStr = "id-PACE-DH-IM-AES-CBC-CMAC-192";
        } else if ("0.4.0.127.0.7.2.2.4.3.4".equals(oidStr)) {
            oidStr = "id-PACE_DH-IM-AES-CBC-CMAC-256";
        } else if ("0.4.0.127.0.7.2.2.4.2.1".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-GM-3DES-CBC-CBC";
        } else if ("0.4.0.127.0.7.2.2.4.2.2".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-GM-AES-CBC-CMAC-128";
        } else if ("0.4.0.127.0.7.2.2.4.2.3".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-GM-AES-CBC-CMAC-192";
        } else if ("0.4.0.127.0.7.2.2.4.2.4".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-GM-AES-CBC-CMAC-256";
        } else if ("0.4.0.127.0.7.2.2.4.4.1".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-IM-3DES-CBC-CBC";
        } else if ("0.4.0.127.0.7.2.2.4.4.2".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-IM-AES-CBC-CMAC-128";
        } else if ("0.4.0.127.0.7.2.2.4.4.3".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-IM-AES-CBC-CMAC-192";
        } else if ("0.4.0.127.0.7.2.2.4.4.4".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-IM-AES-CBC-CMAC-256";
        } else if ("0.4.0.127.0.7.2.2.4.6.2".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-CAM-AES-CBC-CMAC-128";
        } else if ("0.4.0.127.0.7.2.2.4.6.3".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-CAM-AES-CBC-CMAC-192";
        } else if ("0.4.0.127.0.7.2.2.4.6.4".equals(oidStr)) {
            oidStr = "id-PACE-ECDH-CAM-AES-CBC-CMAC-256";
        }
        LOG.info("CipherSuite: " + oidStr);
        LOG.info("OID        : " + params.oid);
        LOG.info("Password   : " + PasswordTypes.passwordTypes.get(passwordKey.getFormat()).name());
        LOG.info("DomainName : " + params.getCurveName());
        LOG.info("Cipher Alg : " + params.getCipherTransformation());
        LOG.info("Digest Alg : " + params.getDigestAlgorithm());
        LOG.info("KA     Alg : " + params.getKeyAgreementAlgorithm());
        LOG.info("Mac    Alg : " + params.getMacAlgorithm());
        LOG.info("Key Length : " + Integer.toString(params.getKeyLength()));

        // The MSE data is the mechanism OID as a TLV, then a direct reference equal to the
        // password type's ordinal plus one (ordinal 0 gives 1), then the card's parameter id as an
        // indirect reference.
        byte[] mseSETAT = CardUtils.concatArrays(
                CardUtils.appendTlv(CryptographicMechanismReference.TAG.getBytes(),
                        (new Oid(params.oid)).getBerValue()),
                new DirectReference((byte) (PasswordTypes.passwordTypes.get(passwordKey.getFormat()).ordinal() + 1)).getBerElement(),
                new IndirectReference(cardPaceInfo.parameterId.byteValue()).getBerElement());

        LOG.debug("Send MSE:Set AT");
        ResponseApdu response;
        try {
            // The status word is checked inside the try block, but StatusWordException is not a
            // CardException2 catch here, so it passes through unwrapped.
            response = channel.transmit((new ManageSecurityEnvironment())
                                            .setOperation(ManageSecurityEnvironment.Operation.SET_MUTUAL_AUTHENTICATION)
                                            .setTag(ManageSecurityEnvironment.Tag.AUTHENTICATION)
                                            .setData(mseSETAT)
                                            .build());
            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw(), "Incorrect Response APDU during MSE:Set AT for PACE protocol.");
            }
        } catch (app.smartcard.terminal.CardException2 e) {
            throw new CardCauseException("Transmit error during MSE:Set AT for PACE protocol.", e);
        }

        LOG.info("== STEP 1  : Get Encrypted Nonce ==");

        // Get Encrypted Nonce Z
        try {
            // CLA 0x10 sets the ISO 7816 command-chaining bit for the first three General
            // Authenticate steps; the final step does not set it, which ends the chain.
            response = channel.transmit((new GeneralAuthenticate())
                                            .setCla((byte) 0x10)
                                            .setData((new DynamicAuthenticationTemplate(null, null, null, null, null, null, null)).getBerElement())
                                            .setLe(0x00)
                                            .build());
            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw(), "Incorrect Response APDU during Get Encrypted Nonce for PACE Protocol.");
            }
        } catch (app.smartcard.terminal.CardException2 e) {
            throw new CardCauseException("Transmit error during Get Encrypted Nonce for PACE protocol.", e);
        }

        // The nonce is taken from the element tagged like PlainValue; if that tag is missing, an
        // empty map is returned.
        SubLds subLds = new SubLds(response.getData());
        if (!subLds.findTag(PlainValue.TAG.getBytes())) {
            LOG.error("Error while parsing encrypted nonce z");
            return new HashMap<>();
        }
        byte[] encryptedNonceZ = subLds.getContent();
        LOG.debug("Encrypted Nonce z: " + CardUtils.toHex(encryptedNonceZ));

        LOG.info("== STEP 2  : Decrypt Nonce ==");
        // The password key is derived from the (possibly hashed) password bytes, using the
        // PASSWORD derivation mode.
        SecretKey secretPasswordKey = paceCrypto.deriveKey(passwordData, PasswordTypes.KeyDerivationMode.PASSWORD);
        // stays empty if the nonce cannot be decrypted
        byte[] nonceS = new byte[0];
        // A zero-length nonce and every decryption exception are only logged. In those cases
        // nonceS stays zero-length and is still passed to mapGenerator.
        if (encryptedNonceZ.length == 0) {
            PaceCrypto.logger.error("Input Data Null");
        } else {
            try {
                Cipher cipher = Cipher.getInstance(paceCrypto.params.getCipherTransformation(), "BC");
                try {
                    // The IV is a zero block the size of the cipher block, for example 16 bytes
                    // for AES or 8 for 3DES, and it is recomputed from the cipher that was
                    // created.
                    cipher.init(Cipher.DECRYPT_MODE, secretPasswordKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
                    try {
                        nonceS = cipher.doFinal(encryptedNonceZ);
                    } catch (IllegalBlockSizeException | BadPaddingException e) {
                        PaceCrypto.logger.error("Wrong data for cipher - Exception: " + e.getMessage());
                    }
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                    PaceCrypto.logger.error("Cipher initialization failed. Block Size: "
                            + Integer.toString(cipher.getBlockSize()) + " - Exception: " + e.getMessage());
                }
            } catch (NoSuchPaddingException | NoSuchProviderException e) {
                PaceCrypto.logger.error("Unsupported Cipher: " + paceCrypto.params.getCipherTransformation() + " - Exception: " + e.getMessage());
            }
        }

        LOG.info("== STEP 3.A: Exchange additional Data for Mapping ==");
        // Data exchange depends on the key agreement type
        MappingBase mapping; // assigned on every path that does not throw
        // The mapping class depends on both the key agreement type and the algorithm name. GENERIC
        // or INTEGRATED combined with ECDH or DH gives one of four mappings. Any other pairing,
        // and any other type, throws CardException2.
        if (paceCrypto.params.getKeyAgreementType().equals(PasswordTypes.KeyAgreementType.GENERIC)) {
            // implements P'
            if (paceCrypto.params.getKeyAgreementAlgorithm().equals("ECDH")) { // generic ECDH mapping
                mapping = new GenericEcMapping(paceCrypto);
            } else if (paceCrypto.params.getKeyAgreementAlgorithm().equals("DH")) { // generic (Finite Field) DH mapping
                mapping = new GenericDhMapping(paceCrypto);
            } else {
                throw new CardException2("Invalid data: Key Agreement algorithm \"" + paceCrypto.params.getKeyAgreementAlgorithm()
                        + "\" does not match requested mapping \"" + paceCrypto.params.getKeyAgreementType().name() + "\"");
            }
        } else if (paceCrypto.params.getKeyAgreementType().equals(PasswordTypes.KeyAgreementType.INTEGRATED)) {
            // implements P''
            if (paceCrypto.params.getKeyAgreementAlgorithm().equals("ECDH")) { // integrated ECDH mapping
                mapping = new IntegratedEcMapping(paceCrypto);
            } else if (paceCrypto.params.getKeyAgreementAlgorithm().equals("DH")) { // integrated (Finite Field) DH mapping
                mapping = new IntegratedDhMapping(paceCrypto);
            } else {
                throw new CardException2("Invalid data: Key Agreement algorithm \"" + paceCrypto.params.getKeyAgreementAlgorithm()
                        + "\" does not match requested mapping \"" + paceCrypto.params.getKeyAgreementType().name() + "\"");
            }
        } else {
            throw new CardException2("Chip Authentication Mapping is not supported");
        }

        // Send map's nonce to card, receive card's nonce.
        byte[] mappingData = new byte[0];
        // The value returned here is sent as the Challenge, while the log prints the mapping's
        // nonce field.
        byte[] sharedDH = mapping.generatePublicKey();
        LOG.debug("Mapping Data: " + CardUtils.toHex(mapping.nonce));
        try {
            response = channel.transmit((new GeneralAuthenticate())
                                            .setCla((byte) 0x10)
                                            .setData((new DynamicAuthenticationTemplate(null,
                                                                                        new Challenge(sharedDH),
                                                                                        null, null, null, null)).getBerElement())
                                            .setLe(0x00)
                                            .build());
            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw(), "Incorrect Response APDU during Map Nonce for PACE Protocol.");
            }
        } catch (app.smartcard.terminal.CardException2 e) {
            throw new CardCauseException("Transmit error during Map Nonce for PACE protocol.", e);
        }

        // implements P'
        if (params.getKeyAgreementType().equals(PasswordTypes.KeyAgreementType.GENERIC)) {
            // Only the generic mappings reply with mapping data: the card's answer is unwrapped
            // under the SM-field cryptogram tag and combined into a shared secret. The cast
            // requires both generic mapping classes to implement KeyAgreementMapping. For
            // integrated mapping, mappingData stays empty.
            mappingData = ((KeyAgreementMapping) mapping).computeSharedSecret(unwrapResponse(response.getData(), true));
        } // nothing to do for integrated mapping

        LOG.info("== STEP 3.B: Compute new ephemeral domain parameters ==");
        // Combines the decrypted nonce with the mapping data to produce the ephemeral domain
        // parameters. Both the terminal's key pair and the decoding of the chip's key use these
        // parameters.
        AlgorithmParameterSpec pcdKeyParamSpec = mapping.mapGenerator(nonceS, mappingData);

        LOG.info("== STEP 3.C: Perform Key Agreement ==");
        KeyPair kp = paceCrypto.generateKeyPair(pcdKeyParamSpec);
        PublicKey pcdEphemeralPublicKey = kp.getPublic();
        PrivateKey pcdEphemeralPrivateKey = kp.getPrivate();
        // PublicKeyCodec.encodePublicKey gives the wire form that is sent next as the
        // CommittedChallenge.
        LOG.info("Ephemeral PCD " + params.getKeyAgreementAlgorithm() + " Public Key: " + CardUtils.toHex(PublicKeyCodec.encodePublicKey(pcdEphemeralPublicKey)));

        // Send our ephemeral public key to card, receive chip's public key.
        try {
            response = channel.transmit((new GeneralAuthenticate())
                                            .setCla((byte) 0x10)
                                            .setData((new DynamicAuthenticationTemplate(null,
                                                                                        null,
                                                                                        null,
                                                                                        new CommittedChallenge(PublicKeyCodec.encodePublicKey(pcdEphemeralPublicKey)),
                                                                                        null, null)).getBerElement())
                                            .setLe(0x00)
                                            .build());
            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw(), "Incorrect Response APDU during Key Agreement for PACE Protocol.");
            }
        } catch (app.smartcard.terminal.CardException2 e) {
            throw new CardCauseException("Transmit error during Key Agreement for PACE protocol.", e);
        }

        // The chip's key is read under the BER-TLV cryptogram tag. If that tag is missing,
        // unwrapResponse yields an empty array, and the null check below stops the run when
        // decoding returns null.
        PublicKey picEphemeralPublicKey = PublicKeyCodec.decodePublicKey(unwrapResponse(response.getData(), false), pcdKeyParamSpec);
        if (picEphemeralPublicKey == null) {
            LOG.error("PICC Ephemeral Public Key is null");
            return new HashMap<>();
        }

        // Stops the run when the chip's ephemeral public key has the same encoding as the
        // terminal's own key.
        if (MessageDigest.isEqual(picEphemeralPublicKey.getEncoded(), pcdEphemeralPublicKey.getEncoded())) {
            LOG.error("Ephemeral (EC)DH public keys are equal");
            return new HashMap<>();
        }

        // Compute shared secret Secret K
        byte[] sharedSecretK = paceCrypto.keyAgreement(pcdEphemeralPrivateKey, picEphemeralPublicKey);

        LOG.info("== STEP 3.D: Derivate Session Keys ==");
        // Both keys come from the same shared secret K; only the derivation mode differs, which
        // keeps the encryption and MAC keys distinct.
        SecretKey kEnc = paceCrypto.deriveKey(sharedSecretK, PasswordTypes.KeyDerivationMode.ENC);
        SecretKey kMac = paceCrypto.deriveKey(sharedSecretK, PasswordTypes.KeyDerivationMode.MAC);

        LOG.info("== STEP 3.E: Generate Authentication Token ==");
        // Generate our Authentication Token
        byte[] pcdAuthToken = paceCrypto.computeAuthToken(kMac, picEphemeralPublicKey, cardPaceInfo);

        // Send response to card, receive Authentication Token.
        try {
            // No CLA is set here, so this last command closes the chain opened by the earlier CLA
            // 0x10 commands.
            response = channel.transmit((new GeneralAuthenticate())
                                            .setData((new DynamicAuthenticationTemplate(null,
                                                                                        null,
                                                                                        null, null, null,
                                                                                        new Exponential(pcdAuthToken))).getBerElement())
                                            .setLe(0x00)
                                            .build());
            // Status 0x6300 is checked before isSuccess so that a rejected token raises
            // ChainedCardException instead of a generic status-word error.
            if (response.getSw() == 0x6300) {
                throw new ChainedCardException("Failed to achieve mutual authentication");
            }
            if (!response.isSuccess()) {
                throw new StatusWordException(response.getSw(), "Incorrect Response APDU during Mutual Authentication for PACE Protocol.");
            }
        } catch (app.smartcard.terminal.CardException2 e) {
            throw new CardCauseException("Transmit error during Mutual Authentication for PACE protocol.", e);
        }

        byte[] dataResponse = response.getData();
        byte[] picAuthenticationToken = new byte[0];

        // For responses shorter than 8 bytes, and for every parse failure below,
        // picAuthenticationToken stays empty. The later comparison then fails and an empty map is
        // returned.
        if (dataResponse.length < 8) {
            LOG.error("Invalid length. Must be at least 8 bytes instead of (" + Integer.toString(dataResponse.length) + ")");
        } else {
            DataElement dataElement = null;
            boolean decoded = false;
            try {
                // Any exception from decoding is caught and logged; the decoded flag tells the
                // branches below whether dataElement is usable.
                dataElement = (new UniversalDataElementFactory()).make(dataResponse, 0, dataResponse.length);
                decoded = true;
            } catch (Exception e) {
                LOG.error("Invalid TLV encoding", e);
            }
            if (!decoded) {
                // the encoding error has already been logged
            } else if (!(dataElement instanceof ImplicitConstructedSequence)) {
                LOG.error("Invalid TLV parsing");
            } else {
                ImplicitConstructedSequence imcdseq = (ImplicitConstructedSequence) dataElement;
                List<DataElement> l = imcdseq.getElementList();
                // The outer element must carry the dynamic authentication template tag, which the
                // log message gives as 0x7C.
                if (imcdseq.getTag().getValue() != DynamicAuthenticationTemplate.TAG.getValue()) {
                    LOG.error("Invalid Tag. Must be 0x7C instead of (0x" + Integer.toHexString(imcdseq.getTag().getValue()) + ")");
                } else if (l.isEmpty()) { // should at least contain one tag
                    LOG.error("Invalid data structure. Must be 1 instead of (" + l.size() + ")");
                } else {
                    // Only the first inner element is read; any further elements are reported with
                    // a warning and ignored.
                    if (l.size() > 1) {
                        LOG.warn("Conditional elements included with response data are not managed");
                    }
                    // The first inner element must carry the 0x86 tag, and its value bytes become
                    // the chip's token.
                    if (l.get(0).getTag().getValue() != ProprietarySecurityAttributeData.TAG.getValue()) {
                        LOG.error("Invalid tag . Must be 0x86 instead of (0x" + Integer.toHexString(l.get(0).getTag().getValue()) + ")");
                    } else {
                        picAuthenticationToken = l.get(0).getBerValue();
                    }
                }
            }

        }

        // The expected chip token is the MAC over the terminal's own ephemeral key, as explained
        // at pcdAuthToken.
        byte[] tPcd = paceCrypto.computeAuthToken(kMac, pcdEphemeralPublicKey, cardPaceInfo);
        // MessageDigest.isEqual compares the two arrays without stopping at the first difference.
        // A length mismatch, including an empty received token, also counts as unequal.
        if (!MessageDigest.isEqual(tPcd, picAuthenticationToken)) {
            LOG.error("Verify PICC Authentication Token: KO. Expected: " + CardUtils.toHex(tPcd) + " / Received: " + CardUtils.toHex(picAuthenticationToken));
            return new HashMap<>();
        } else {
            LOG.info("Verify PICC Authentication Token: OK");
        }

        if (params.getKeyAgreementType().equals(PasswordTypes.KeyAgreementType.CHIP_AUTHENTICATION)) {
            LOG.info("STEP 4  : Verify Chip Authentication Token ==");

            if (!subLds.findTag(new byte[]{(byte) 0x8A})) { // Authentication token (CHIP_AUTHENTICATION)
                LOG.error("Chip Authentication Data are not present");
                return new HashMap<>();
            }
            byte[] chipAuthData = subLds.getContent();

            // IV source: a block filled with FF
            byte[] iV = new byte[16];
            Arrays.fill(iV, (byte) 0x00FF);

            byte[] decryptNonceResponse = paceCrypto.encrypt(kEnc, iV);

            // Switching to AES algorithm with M2 padding.
            AesCryptoUtil util = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.CBC_ISO9797_M2, ((SecretKeySpec) kEnc).getEncoded());

            byte[] authenticationToken = util.decrypt(decryptNonceResponse, chipAuthData);
        }

        // Session keys for secure messaging; the send sequence counter starts at zero.
        sessionKeys.put("enc", new SecretKeySpec(((SecretKeySpec) kEnc).getEncoded(), params.getCipherTransformation()));
        sessionKeys.put("mac", new SecretKeySpec(((SecretKeySpec) kMac).getEncoded(), params.getMacAlgorithm()));
        // BigInteger.ZERO.toByteArray() yields a single zero byte, so the counter starts out one
        // byte long.
        sessionKeys.put("ssc", new SecretKeySpec(BigInteger.ZERO.toByteArray(), ""));

        // This return is reached only after the chip's token has matched.
        return sessionKeys;
    }

    /**
     * Stores the channel and the card access data without checking them; deriveSessionKeys uses
     * both on each call.
     */
    public PaceProtocol(ApduTransceiver channel, CardAccess config) {
        this.config = config;
        this.channel = channel;
    }


    /**
     * Extracts the content of a Dynamic Authentication Data object from the
     * response data of an APDU.
     *
     * @param data    the response data of APDU
     * @param secured selects the expected tag: {@code true} for the cryptogram of
     *                an SM field, {@code false} for the cryptogram of a BER-TLV
     * @return the content of the Dynamic Authentication Data or an empty byte
     * array if an error occurred while parsing
     */
    public final byte[] unwrapResponse(byte[] data, boolean secured) {
        // A fresh parser is made for each call, so no search position is shared with the parser
        // that deriveSessionKeys keeps for the nonce response.
        SubLds subLds = new SubLds(data);
        // The flag only chooses which tag to search for: true picks the SM-field cryptogram tag
        // (used for generic mapping data), and false picks the BER-TLV cryptogram tag (used for
        // the chip's public key).
        if ((secured) ? !subLds.findTag(CryptogramOfSmField.TAG.getBytes()) : !subLds.findTag(CryptogramOfBerTlv.TAG.getBytes())) {
            LOG.error("Error while getting response data");
            return new byte[0];
        }

        // The content is returned only after findTag has succeeded; the failure path above returns
        // a new empty array.
        return subLds.getContent();
    }
}
