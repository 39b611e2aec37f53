/*
 * Opens a PIV secure messaging tunnel through an elliptic-curve key agreement with the card, then
 * encrypts and MACs outgoing command APDUs and checks and decrypts the responses. forSmartcard
 * picks the curve from the card's cipher suite and falls back to a PlainWrapper when secure
 * messaging cannot be used. initialize runs the inner key exchange once, builds the AES ciphers
 * and CMAC signers from the derived keys, and may then authenticate with a pairing code through
 * the new tunnel. wrap and unwrap share the message counter, the two MAC chaining buffers and the
 * wrapped flag, so each wrapped command must be followed by the unwrap of its response before the
 * next wrap. Any response that fails parsing or MAC checking drops every session key and closes
 * the tunnel.
 */
package app.mw.core.piv.opacity;

import app.card.file.CardUtils;
import app.card.container.data.SecureMessagingCertificateContainer;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardMessageException;
import app.card.exception.ChainedCardException;
import app.card.exception.CredentialValueException;
import app.piv.PivKeyId;
import app.piv.keys.ec.AbstractEcCurve;
import app.piv.keys.ec.CertificateVerifier;
import app.piv.keys.ec.P256Curve;
import app.piv.keys.ec.P384Curve;
import app.piv.keys.ec.PivCertificate;
import app.piv.SecurityConstants;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TransmitException;
import apdu.command.ApduBuilder;
import apdu.command.GeneralAuthenticate;
import apdu.command.GetData;
import app.card.transport.PlainWrapper;
import app.card.transport.SecureWrapper;
import app.card.transport.SessionKeyDeriver;
import app.crypto.util.CmacHelper;
import app.crypto.util.EcUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.StringUtil;

import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;
import com.dramevik.mw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mw.icc.iso7816.type.dynauth.Response;
import com.dramevik.mw.icc.iso7816.type.sm.CryptogramOfUnstructuredData;
import com.dramevik.mw.icc.iso7816.type.sm.CryptographicChecksum;
import com.dramevik.mw.icc.iso7816.type.sm.PlainValue;
import com.dramevik.mw.icc.iso7816.type.sm.ProcessingStatus;
import com.dramevik.mw.icc.iso7816.type.sm.UnsecuredNe;
import com.dramevik.mw.icc.util.AesCryptoUtil;
import com.dramevik.mw.smartcards.piv.PIVSmartcard;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PIV Secure Messaging
 */
public class OpacitySecureWrapper implements SecureWrapper {

    /**
     * Logger
     */
    public static final Logger logger = LoggerFactory.getLogger(OpacitySecureWrapper.class);

    /**
     * Secure Messaging tunnel state
     */
    public boolean tunnelOpen = false;

    /**
     * Whether the last command was wrapped
     */
    public boolean wrapped = false;

    /**
     * Certificates suite verifier
     */
    public CertificateVerifier suiteVerifier;

    /**
     * Message Authentication Code signer for responses
     */
    public CmacHelper rmacSigner;

    /**
     * Message Authentication Code signer for commands
     */
    public CmacHelper cmacSigner;

    /**
     * Symmetric cipher for IV encryption
     */
    public AesCryptoUtil ecbCipher;

    /**
     * Symmetric cipher for APDU wrapping
     */
    public AesCryptoUtil cbcCipher;

    /**
     * Current Smartcard
     */
    public PIVSmartcard smartcard;

    /**
     * Message counter
     */
    public int counter;

    /** INNER CLASSES DECLARATION **/

    /**
     * OPACITY implementation of an Elliptic Curve Diffie-Hellman key exchange
     */
    public class OpacityKeyExchange implements SessionKeyDeriver {

        /** PUBLIC METHODS **/

        /**
         * Perform OPACITY Key Exchange and Key Derivation
         *
         * @param context Unused
         * @return Encryption, CMAC signer and RMAC signer session keys
         * @throws InvalidKeySpecException              If key exchange parameters are wrong
         * @throws NoSuchAlgorithmException             If algorithm used are not handled
         * @throws InvalidAlgorithmParameterException   If key exchange parameters are wrong
         * @throws InvalidKeyException                  If Host Public key is wrong
         */
        @Override
        public Map<String, SecretKey> deriveSessionKeys(final Key context) throws InvalidKeySpecException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

            /** Initialize Variables **/
            Map<String, SecretKey> sessionKeys = new HashMap<>();

            /** OPACITYProvider specific variables **/
            // Reader specific information
            byte[] readerIdentifier = SecurityConstants.DEFAULT_SECRET;
            // The exchange runs in a fixed order: generate a host ephemeral pair, send it with
            // GENERAL AUTHENTICATE, parse the card's answer and certificate, read and check the
            // secure messaging certificate chain, run ECDH, derive keys, and check the card's
            // cryptogram. Every failure returns an empty map instead of throwing, and initialize
            // treats a map without all three keys as failure. The reader identifier and card
            // acceptance bytes are sent in the challenge and fed again into OtherInfo, so both
            // sides hash the same bytes.
            byte[] clientCardAcceptance = SecurityConstants.ZERO;

            /** Debug **/
            logger.debug("OPACITY - Encryption parameters");
            // The cast relies on the verifier holding an AbstractEcCurve, as forSmartcard builds
            // it for both supported suites; the curve spec, digest sizes, OIDs and key lengths
            // used below all come from this object.
            AbstractEcCurve curve = (AbstractEcCurve) suiteVerifier.curve;
            // These debug lines print the same curve parameters that key generation and the point
            // check below use.
            logger.debug("Cipher Suite: " + curve.suiteName);
            logger.debug("PRIME : " + ((ECFieldFp) curve.curveSpec.getCurve().getField()).getP().toString(16));
            logger.debug("CURVE_PARAMETER_A : " + curve.curveSpec.getCurve().getA().toString(16));
            logger.debug("CURVE_PARAMETER_B : " + curve.curveSpec.getCurve().getB().toString(16));

            /** Perform Key Exchange **/

            ECPrivateKey hostPrivateKey;
            ECPublicKey hostPublicKey;

            // Generate host ephemeral key pair
            while (true) {

                // Generate Key pair
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
                // A new generator and SecureRandom are created on every pass, so each retry draws
                // a fresh pair.
                kpg.initialize(curve.curveSpec, new SecureRandom());
                KeyPair hostKeyPair = kpg.generateKeyPair();
                // Store private key
                hostPrivateKey = (ECPrivateKey) hostKeyPair.getPrivate();
                // Store public key
                hostPublicKey = (ECPublicKey) hostKeyPair.getPublic();

                // Check that Host Public Key is a valid ECC and on the field
                boolean isValid = false;
                // A pair is kept only if its public point is not the point at infinity, both
                // coordinates lie in [0, p), and the point satisfies y^2 = x^3 + a*x + b mod p.
                if (!ECPoint.POINT_INFINITY.equals(hostPublicKey.getW())) {

                    BigInteger x = hostPublicKey.getW().getAffineX();
                    BigInteger y = hostPublicKey.getW().getAffineY();
                    BigInteger p = ((ECFieldFp) curve.curveSpec.getCurve().getField()).getP();

                    if ((x.compareTo(BigInteger.ZERO) >= 0) && (x.compareTo(p) < 0) && (y.compareTo(BigInteger.ZERO) >= 0) && (y.compareTo(p) < 0)) {

                        BigInteger a = curve.curveSpec.getCurve().getA();
                        BigInteger b = curve.curveSpec.getCurve().getB();
                        isValid = y.modPow(BigInteger.valueOf(2), p).equals(x.modPow(BigInteger.valueOf(3), p).add(a.multiply(x)).add(b).mod(p));
                        // toString(16) drops leading zeros, so a coordinate whose top hex digit is
                        // zero fails this length test and the loop draws another pair; this keeps
                        // later hex-to-byte conversions of the coordinates at full width. For
                        // example, if securityBits were 128, each coordinate would need exactly 64
                        // hex digits.
                        isValid &= x.toString(16).length() == curve.securityBits / 2;
                        isValid &= y.toString(16).length() == curve.securityBits / 2;
                    }
                }
                // The loop has no attempt limit and ends only when a pair passes every check.
                if (isValid)
                    break;
            }

            // Print Host Public Key for debug
            logger.debug("Host Pu Key: X " + hostPublicKey.getW().getAffineX().toString(16) + " - Y " + hostPublicKey.getW().getAffineY().toString(16));

            // Filled in by parse once the card returns its certificate in the GENERAL AUTHENTICATE
            // answer.
            PivCertificate cardCvc = new PivCertificate();

            // Send Public Key to card
            // - General Authenticate

            // Prepare Host's Public Key point
            byte[] pubKeyRaw = EcUtils.encodeECPoint(hostPublicKey.getW(), hostPublicKey.getParams().getCurve());

            // Build Command with card acceptance, reader identifier and host public key as challenge
            ApduBuilder apduBuilder = new GeneralAuthenticate()
                    .setChainedIns(true)
                    .setKeyRef(PivKeyId.SECURE_MESSAGING.keyId)
                    .setAlgorithmRef(curve.strength)
                    .setData(new DynamicAuthenticationTemplate(null, new Challenge(CardUtils.concatArrays(clientCardAcceptance, readerIdentifier, pubKeyRaw)), new Response(new byte[0]), null, null, null, null).getBerElement())
                    .setLe(0);

            // Transmit Command
            ResponseApdu responseApdu;
            try {
                // The command targets the secure messaging key with the curve strength as
                // algorithm reference; its challenge is card acceptance, reader identifier and
                // encoded host point concatenated, and the empty Response element asks the card to
                // answer in kind.
                responseApdu = smartcard.cardChannel.transmit(apduBuilder.build());
            } catch (final TransmitException e) {
                // Transmission errors are not rethrown; the empty map makes initialize report that
                // the tunnel could not open.
                logger.error("An exception occurred", e);
                return new HashMap<>();
            }

            // Parse Response
            if ((short) responseApdu.getSw() != (short) 0x9000) {
                // Both sides are cast to short, so only an exact 0x9000 status passes.
                logger.error(" - General Authenticate failed : response is 0x" + Integer.toHexString(responseApdu.getSw()));
                return new HashMap<>();
            } else if (responseApdu.getData().length == 0) {
                logger.error(" - General Authenticate failed : response data is not null but empty");
                return new HashMap<>();
            }
            byte[] data = responseApdu.getData();

            // Extract ICC data from the response template
            byte[] iccGaData = new byte[0];
            // Bodies shorter than 64 bytes are refused without parsing; iccGaData then stays empty
            // and the check below returns.
            if (data.length < 64) {
                logger.error("Invalid length. Must be at least 64 bits instead of (" + data.length + ")");
            } else {
                boolean isValid = true;
                DataElement tlvData;
                try {
                    // The factory must yield a constructed 0x7C template holding exactly one 0x82
                    // element; any other shape is logged and leaves iccGaData empty.
                    tlvData = new UniversalDataElementFactory().make(data, 0, data.length);
                } catch (final Exception e) {
                    isValid = false;
                    logger.error("Invalid TLV encoding", e);
                    tlvData = null;
                }
                if (isValid) {
                    if (!(tlvData instanceof ImplicitConstructedSequence)) {
                        logger.error("Invalid TLV parsing");
                    } else {
                        ImplicitConstructedSequence sequence = (ImplicitConstructedSequence) tlvData;
                        List<DataElement> dataElements = sequence.getElementList();
                        if (sequence.getTag().getValue() != DynamicAuthenticationTemplate.TAG.getValue()) {
                            logger.error("Invalid Tag. Must be 0x7C instead of (0x" + Integer.toHexString(sequence.getTag().getValue()) + ")");
                        } else if (dataElements.size() != 1) {
                            logger.error("Invalid data structure. Must be 1 instead of (" + dataElements.size() + ")");
                        } else if (dataElements.get(0).getTag().getValue() != Response.TAG.getValue()) {
                            logger.error("Invalid tag . Must be 0x82 instead of (0x" + Integer.toHexString(dataElements.get(0).getTag().getValue()) + ")");
                        } else {
                            DataElement element = dataElements.get(0);
                            // The value of that single element carries the control byte, card
                            // nonce, card cryptogram and card certificate, split apart below.
                            iccGaData = element.getBerValue();
                        }
                    }
                }
            }
            if (iccGaData.length == 0) {
                logger.error("Parsing GENERAL AUTHENTICATE Response Data: Failed");
                return new HashMap<>();
            }

            Map<String, byte[]> iccContainer = new HashMap<>();

            // Layout is 1 control byte, digestLength bytes of nonce, 16 bytes of cryptogram, then
            // the certificate. With a digestLength of 32, cbicc is byte 0, nicc bytes 1 to 32, the
            // cryptogram bytes 33 to 48 and cicc from byte 49 on, so at least 49 bytes are needed.
            if (iccGaData.length < curve.digestLength + 17) {
                logger.error("Invalid length. Must be at least" + (curve.digestLength + 17) + " bits instead of (" + iccGaData.length + ")");
            } else {

                // Extract fields
                iccContainer.put("cbicc", Arrays.copyOfRange(iccGaData, 0, 1));
                iccContainer.put("nicc", Arrays.copyOfRange(iccGaData, 1, 1 + curve.digestLength));
                iccContainer.put("authcryptogramicc", Arrays.copyOfRange(iccGaData, 1 + curve.digestLength, 1 + curve.digestLength + 16));
                // The end index arithmetic cancels out to iccGaData.length, so cicc runs to the
                // end of the value.
                iccContainer.put("cicc", Arrays.copyOfRange(iccGaData, 1 + curve.digestLength + 16, iccGaData.length - (1 + curve.digestLength + 16) + (1 + curve.digestLength + 16)));
            }

            // The map is empty only when the length check above failed.
            if (iccContainer.isEmpty()) {
                logger.error("Splitting GENERAL AUTHENTICATE Response Data: Failed");
                return new HashMap<>();
            }

            // Set values for future use
            byte[] protocolControlByte = iccContainer.get("cbicc");
            byte[] randomNumberIcc = iccContainer.get("nicc");
            byte[] authenticationCryptogramICC = iccContainer.get("authcryptogramicc");

            // A successful parse fills the card CVC's public point, issuer and subject ids, OIDs
            // and raw bytes, all used later for chain checks, the card identifier and ECDH.
            if (!cardCvc.parse(iccContainer.get("cicc"))) {
                logger.error("Parsing Card Verifiable Certificate: KO");
                return new HashMap<>();
            } else {
                logger.info("Parsing Card Verifiable Certificate: OK");
            }

            // The control byte must be a single byte equal to zero; any other value ends the
            // exchange.
            if (!(protocolControlByte.length == 1 && protocolControlByte[0] == 0)) {
                logger.error("Protocol Control byte returned by smartcard must be 0 instead of (" + (int) protocolControlByte[0] + ")");
                return new HashMap<>();
            }

            // Request Secure Messaging certificate
            // - GET DATA

            // Prepare GET DATA APDU
            ApduBuilder getData = new GetData()
                    .setAltIns(true)
                    .setData(CardUtils.encodeTlv((byte) 0x5C, PivKeyId.SECURE_MESSAGING.tag.getBytes()))
                    .setLe(0);

            // Transmit Command
            ResponseApdu response;
            // GET DATA names the secure messaging certificate object by a 0x5C tag wrapped around
            // the object's tag bytes.
            try {
                response = smartcard.cardChannel.transmit(getData.build());
            } catch (final TransmitException e) {
                logger.error("An exception occurred", e);
                return new HashMap<>();
            }

            // An empty body is handled the same as a failing status word.
            if (!response.isSuccess() || response.getData().length == 0) {
                logger.error("GET DATA failed : response is 0x" + Integer.toHexString(response.getSw()));
                return new HashMap<>();
            }

            // Parse Certificate
            SecureMessagingCertificateContainer container = new SecureMessagingCertificateContainer();
            try {
                // The container provides an X.509 certificate and, when present, an intermediate
                // CVC.
                container.parse(response.getData());
            } catch (final IOException e) {
                logger.error("An exception occurred", e);
                return new HashMap<>();
            }

            if (container.certificate == null) {
                logger.error("Parsing Secure Messaging Certificate: Failed");
                return new HashMap<>();
            } else {
                logger.info("Parsing Secure Messaging Certificate: OK");
            }

            // Check certificate validity
            try {
                // Validity is checked against the current time; expired and not-yet-valid
                // certificates each end the exchange with an empty map.
                container.certificate.checkValidity();
            } catch (final CertificateExpiredException certificateExpiredException) {
                logger.error("Secure Messaging Certificate: Expired", certificateExpiredException);
                return new HashMap<>();
            } catch (final CertificateNotYetValidException certificateNotYetValidException) {
                logger.error("Secure Messaging Certificate: Not yet valid", certificateNotYetValidException);
                return new HashMap<>();
            }

            // Get ICC PK
            PivCertificate intermediateCvc = container.intermediateCvc;
            PublicKey cardPublicKey;

            // Without an intermediate CVC, the X.509 certificate's public key is the key that must
            // verify the card CVC.
            if (intermediateCvc == null) {
                byte[] autorithKeyIdBerValue = container.certificate.getExtensionValue("2.5.29.14");
                byte[] keyIdentifier = CardUtils.decodeBerValue(CardUtils.decodeBerValue(autorithKeyIdBerValue));
                if (CardUtils.compareRanges(cardCvc.issuerId, 0, keyIdentifier, 0, 8) == 0)
                    cardPublicKey = container.certificate.getPublicKey();
                else {
                    logger.debug("Secure Messaging Certificate: Invalid Subject Key Identifier");
                    cardPublicKey = container.certificate.getPublicKey();
                }

            } else {

                // Check intermediate certificate role
                if (intermediateCvc.keyType != 0x12) {
                    logger.error("Checking Intermediate CVC: KO - Role ID is " + (intermediateCvc.keyType == 0x12 ? "ok" : " wrong"));
                    return new HashMap<>();
                }

                // Check that the intermediate certificate issued the card certificate
                if (!MessageDigest.isEqual(intermediateCvc.subjectId, cardCvc.issuerId)) {
                    logger.error("Checking Intermediate CVC: KO - Certificate Chain is broken");
                    return new HashMap<>();
                }

                byte[] autorithKeyIdBerValue = container.certificate.getExtensionValue("2.5.29.14");
                byte[] keyIdentifier = CardUtils.decodeBerValue(CardUtils.decodeBerValue(autorithKeyIdBerValue));
                if (CardUtils.compareRanges(intermediateCvc.issuerId, 0, keyIdentifier, 0, 8) == 0) {
                    logger.info("Checking Intermediate CVC: OK");
                } else {
                    logger.debug("Checking Intermediate CVC: Invalid Subject Key Identifier");
                }
                // The intermediate CVC must verify under the X.509 certificate's key; a false
                // result or a verifier exception ends the exchange.
                try {
                    if (suiteVerifier.verify(intermediateCvc, container.certificate.getPublicKey())) {
                        logger.info("Checking Intermediate CVC Digital Signature: OK");
                    } else {
                        logger.error("Checking Intermediate CVC Digital Signature: KO");
                        return new HashMap<>();
                    }
                } catch (final InvalidKeyException | SignatureException e) {
                    logger.error("Checking Intermediate CVC Digital Signature: Failed", e);
                    return new HashMap<>();
                }

                // The intermediate CVC's point, rebuilt on the suite curve, becomes the key that
                // verifies the card CVC; a KeyFactory failure propagates as
                // InvalidKeySpecException to initialize.
                ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(intermediateCvc.publicPoint, curve.curveSpec);
                cardPublicKey = KeyFactory.getInstance("EC").generatePublic(publicKeySpec);
            }

            // Check certificate
            boolean isComplianceValid = true;
            String errorString = "";

            // Check OID version
            if (cardCvc.publicKeyOid.hashCode() != curve.curveOid.hashCode()) {
                errorString = "Version " + cardCvc.publicKeyOid.toString() + " not supported";
                isComplianceValid = false;
            }

            if (!isComplianceValid) {
                logger.error("Checking CVC Public Key Domain Parameters: KO" + " - " + errorString);
            } else
                logger.info("Checking CVC Public Key Domain Parameters: OK");
            isComplianceValid = true;

            // Check OID Signature Algorithm
            if (cardCvc.signatureOid.hashCode() != curve.signatureOid.hashCode()) {
                errorString = "Version " + cardCvc.signatureOid.toString() + " not supported";
                isComplianceValid = false;
            }

            if (!isComplianceValid) {
                logger.error("Checking CVC Signature Algorithm: KO" + " - " + errorString);
            } else
                logger.info("Checking CVC Signature Algorithm: OK");

            // The card CVC must verify under whichever key was chosen above; a false result, an
            // exception or a null key each end the exchange.
            if (cardPublicKey != null) {
                try {
                    if (suiteVerifier.verify(cardCvc, cardPublicKey)) {
                        logger.info("Checking CVC Digital Signature: OK");
                    } else {
                        logger.error("Checking CVC Digital Signature: KO");
                        return new HashMap<>();
                    }
                } catch (final InvalidKeyException | SignatureException e) {
                    logger.error("Checking CVC Digital Signature: failed", e);
                    return new HashMap<>();
                }
            } else {
                logger.error("Checking CVC Digital Signature: Not Done");
                return new HashMap<>();
            }

            // Store values
            byte[] cardIdentifier = Arrays.copyOfRange(MessageDigest.getInstance("SHA-256").digest(cardCvc.rawBytes), 0, 8);

            /** Bind the derived session keys **/
            // Prepare ICC Public Key
            ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(cardCvc.publicPoint, curve.curveSpec);
            // The 8-byte card identifier just taken from the SHA-256 of the raw CVC goes into both
            // OtherInfo and the cryptogram MAC. The card's ECDH key is the point in its CVC,
            // rebuilt on the suite curve.
            ECPublicKey iccPublicKey = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(publicKeySpec);

            // Generate Shared Secret Z = EC_X (EC_point)
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            // ECDH pairs the host ephemeral private key with the card's static public key; the
            // shared secret Z is wiped once the keys have been split out.
            keyAgreement.init(hostPrivateKey);
            keyAgreement.doPhase(iccPublicKey, true);
            byte[] sharedSecret = keyAgreement.generateSecret();

            // Generate Other Info
            byte[] fixedInfo;
            // OtherInfo is 0x04 and curve.padding followed by BER length-prefixed fields in this
            // order: reader identifier, card acceptance, host X bytes, card identifier, card nonce
            // and control byte. The host X field is the first 16 bytes of the X coordinate decoded
            // from its fixed-width hex form.
            if (readerIdentifier != null && clientCardAcceptance != null && cardIdentifier != null && randomNumberIcc != null) {
                byte[] hostKeyX = Arrays.copyOfRange(HexUtil.hexToBytes(hostPublicKey.getW().getAffineX().toString(16)), 0, 32 / 2);
                fixedInfo = CardUtils.concatArrays(new byte[]{0x04}, curve.padding,
                        CardUtils.encodeBerLength(readerIdentifier.length), readerIdentifier,
                        CardUtils.encodeBerLength(clientCardAcceptance.length), clientCardAcceptance,
                        CardUtils.encodeBerLength(hostKeyX.length), hostKeyX,
                        CardUtils.encodeBerLength(cardIdentifier.length), cardIdentifier,
                        CardUtils.encodeBerLength(randomNumberIcc.length), randomNumberIcc,
                        CardUtils.encodeBerLength(protocolControlByte.length), protocolControlByte);
            } else {
                CertificateVerifier.logger.error("Buffer Null - IDsH:" + (readerIdentifier == null)
                        + " - CBh:" + (clientCardAcceptance == null) + " - Key:" + false
                        + " - IDsICC:" + (cardIdentifier == null) + " - Nonce:" + (randomNumberIcc == null)
                        + " - CbICC:" + false);
                // An empty fixedInfo is the failure signal checked just below.
                fixedInfo = new byte[0];
            }

            if (fixedInfo.length == 0) {
                logger.error("Building OtherInfo: Failed");
                return new HashMap<>();
            }

            // Key derivation function (counter || Z || OtherInfo hashed per round)
            int keyingLength = curve.rsaKeyBits;
            // keyingLength counts bits and comes from curve.rsaKeyBits.
            byte[] keyingBuffer = new byte[0];
            byte[] keyingMaterial;
            if (sharedSecret != null && keyingLength >= 0) {
                MessageDigest digest = MessageDigest.getInstance(curve.digestName);
                // rounds is keyingLength divided by the digest size in bits, rounded up. For
                // example, 512 bits with a 256-bit digest gives 2 rounds and 64 bytes of material.
                int rounds = (int) Math.ceil((double) keyingLength / (digest.getDigestLength() << 3));
                for (int round = 1; round <= rounds; round++) {
                    // Each round hashes the round number, Z and fixedInfo; "%08X" renders round 1
                    // as 00000001, so the round number is 4 bytes big-endian.
                    digest.update(HexUtil.hexToBytes(String.format("%08X", round)));
                    digest.update(sharedSecret);
                    keyingBuffer = CardUtils.concatArrays(keyingBuffer, digest.digest(fixedInfo));
                    digest.reset();
                }
                // The output is cut to keyingLength bits rounded up to whole bytes; 512 bits keeps
                // 64 bytes.
                keyingMaterial = Arrays.copyOfRange(keyingBuffer, 0, keyingLength / 8 + (keyingLength % 8 > 0 ? 1 : 0));
            } else {
                CertificateVerifier.logger.error("Error with inputs - Z:" + (sharedSecret == null)
                        + " - FixedInfo:" + false + " - Length:" + keyingLength);
                keyingMaterial = null;
            }

            // Material is null only when Z was null or the length negative.
            if (keyingMaterial == null) {
                logger.error("Key Derivation Function : Failed");
                return new HashMap<>();
            }

            // Parse KDF
            byte[] authKey;
            try {
                // The material is cut into blocks of rsaKeyBits/32 bytes, so it always splits into
                // four equal keys; with 512 bits these are four 16-byte blocks. The first block is
                // kept only to check the card cryptogram, the next three become the cmac, enc and
                // rmac session keys.
                List<ByteBuffer> blocks = CardUtils.splitBlocks(keyingMaterial, curve.rsaKeyBits / 32);
                authKey = blocks.get(0).array();
                sessionKeys.put("cmac", new SecretKeySpec(blocks.get(1).array(), "AES"));
                sessionKeys.put("enc", new SecretKeySpec(blocks.get(2).array(), "AES"));
                sessionKeys.put("rmac", new SecretKeySpec(blocks.get(3).array(), "AES"));
            } catch (final IOException e) {
                logger.error("Parsing KDF Keying Material: Failed", e);
                return new HashMap<>();
            }
            // Z is zeroed as soon as the keys exist; authKey is zeroed after the cryptogram check.
            Arrays.fill(sharedSecret, (byte) 0);

            /** Check Authentication cryptogram **/

            // Parse Host public key and format it as x-only point
            byte[] rhoEnc = Arrays.copyOfRange(hostPublicKey.getEncoded(), hostPublicKey.getEncoded().length - curve.securityBits / 2, hostPublicKey.getEncoded().length);

            // Compute Authentication Cryptogram (ICC)
            byte[] macData = CardUtils.concatArrays(HexUtil.hexToBytes("4B435F315F56"), cardIdentifier, readerIdentifier, rhoEnc);

            // The card proves it derived the same keys with a CMAC under authKey over a fixed
            // 6-byte prefix, the card identifier, the reader identifier and the trailing
            // securityBits/2 bytes of the host's encoded public key. A mismatch discards every
            // key.
            if (!CmacHelper.verify(authKey, macData, authenticationCryptogramICC)) {
                logger.error("Checking Auth Cryptogram ICC: KO");
                logger.error("Encoded Host Public Key: " + HexUtil.bytesToHex(rhoEnc));
                return new HashMap<>();
            } else
                logger.info("Checking Auth Cryptogram ICC: OK");

            Arrays.fill(authKey, (byte) 0);

            // Only the cmac, enc and rmac keys leave this method; authKey is not returned.
            return sessionKeys;
        }
    }

    /** CLASS PUBLIC METHODS **/

    /**
     * Instantiate from Smartcard's data
     *
     * @param context Smartcard
     * @return SecureMessaging for the given smartcard
     */
    public static SecureWrapper forSmartcard(final PIVSmartcard context) {

        /** Check Preconditions **/

        // Check context's data objects
        if (!context.getDataObjects().containsKey(PivKeyId.SECURE_MESSAGING.referenceName) ||
                context.getDataObjects().get(PivKeyId.SECURE_MESSAGING.referenceName).isEmpty()) {
            // Without a non-empty secure messaging data object no tunnel can be built, so commands
            // go through a plain wrapper instead.
            logger.error("Cannot initialize PIV Secure Messaging : " + PivKeyId.SECURE_MESSAGING.referenceName + " data object is missing.");
            return new PlainWrapper();
        }

        /** Secure Messaging Object Initialization **/

        if (context.applicationProperties.cardSpec.equals(AbstractEcCurve.CurveProfile.CS2)) {
            // Suite CS2 uses P-256 and CS7 uses P-384; any other suite falls back to plain
            // wrapping.
            return new OpacitySecureWrapper(context, new CertificateVerifier(new P256Curve()));
        } else if (context.applicationProperties.cardSpec.equals(AbstractEcCurve.CurveProfile.CS7)) {
            return new OpacitySecureWrapper(context, new CertificateVerifier(new P384Curve()));
        } else {
            logger.error("Cannot initialize PIV Secure Messaging : Unsupported Cipher Suite");
            return new PlainWrapper();
        }
    }

    /**
     * Wrap a command APDU for secure messaging
     *
     * @param inputApdu Plain command
     * @return Wrapped command, the plain command for excluded INS, or null if the tunnel is closed
     */
    @Override
    public CommandApdu wrap(CommandApdu inputApdu) {

        // Returns null when the tunnel is closed or the input is null, and the input itself for
        // the INS values listed below. Otherwise it returns a new APDU with CLA 0x0C carrying the
        // encrypted data object, an optional Le object and an 8-byte MAC. The counter is not
        // advanced here; only a successful unwrap moves it.
        CommandApdu wrappedApdu;

        // Check if tunnel is open
        if (tunnelOpen && inputApdu != null) {

            // Disable wrapping for certain INS
            byte[] inhibitedInsList = {
                    (byte) 0xA4, // SELECT
                    (byte) 0xC0, // GET RESPONSE
                    (byte) 0x2C // RESET RETRY
            };

            // The listed INS bytes bypass wrapping and clear wrapped, so unwrap passes their
            // responses back unchecked.
            boolean isInsInhibited = false;
            for (int i = 0, inhibitedInsListLength = inhibitedInsList.length; i < inhibitedInsListLength; i++) {
                byte ins = inhibitedInsList[i];
                if (ins == (byte) inputApdu.getIns()) {
                    isInsInhibited = true;
                    break;
                }
            }

            // Return plain Apdu
            if (isInsInhibited) {
                wrapped = false;
                return inputApdu;
            }

            // Encrypt Data & build command
            byte[] encryptedCounter = ecbCipher.encrypt(HexUtil.hexToBytes((String.format("%032X", counter))));
            // The IV is the AES-ECB encryption of the counter as 16 big-endian bytes: counter 1
            // gives fifteen zero bytes then 01. The data is CBC-encrypted with that IV; unwrap
            // likewise skips one leading value byte before decrypting responses.
            CryptogramOfUnstructuredData encryptedData = new CryptogramOfUnstructuredData(true, 0x01, cbcCipher.encrypt(encryptedCounter, inputApdu.getData()));
            byte[] encryptedDataBerElement = encryptedData.getBerElement();
            logger.debug("ENC Counter: " + (String.format("%032X", counter)));
            logger.debug("IV: " + CardUtils.toHex(encryptedCounter));
            logger.debug("Encrypted message: " + CardUtils.toHex(encryptedDataBerElement));

            // Prepare Header
            byte[] header = {
                    (byte) 0x0C, // CLA
                    (byte) inputApdu.getIns(), // INS
                    (byte) inputApdu.getP1(), // P1
                    (byte) inputApdu.getP2() // P2
            };

            // Empty Plain Value
            byte[] plainValue = {
                    (byte) PlainValue.TAG.getValue(), // TYPE
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00};

            // Set Le MSE value if required
            byte[] lengthExpected;
            // An ne of -1 means the caller gave no Le, so no Le object is sent or MACed; otherwise
            // an Le object with value 0 is added.
            if (inputApdu.ne == -1)
                lengthExpected = new byte[0];
            else
                lengthExpected = new UnsecuredNe(true, 0).getBerElement();

            // Chain CMAC over the previous MAC chaining value
            byte[] macInput = CardUtils.concatArrays(header, plainValue, encryptedDataBerElement, lengthExpected);
            // The CMAC input is the previous chaining value followed by the header, the
            // twelve-byte plain value block, the encrypted data object and the Le object. The
            // plain value block is only MAC input and is never sent. The full result becomes the
            // next chaining value, so commands must be MACed in the same order the card receives
            // them.
            byte[] Cc = cmacSigner.cmac.sign(CardUtils.concatArrays(cmacSigner.macBuffer, macInput), false);
            cmacSigner.macBuffer = Cc;
            logger.debug("Encrypted message CMAC and MCV: " + CardUtils.toHex(Cc));

            // Build cryptographical checksum from Cc
            CryptographicChecksum cryptographicChecksum = new CryptographicChecksum(Arrays.copyOfRange(Cc, 0, 64 / 8));

            // Build wrapped APDU
            byte[] apduWrappedIn = CardUtils.concatArrays(encryptedDataBerElement, lengthExpected, cryptographicChecksum.getBerElement());
            logger.debug("Full message length: " + apduWrappedIn.length);
            // Only the first 8 bytes of Cc go into the checksum object, and an Ne of 65536 asks
            // for the largest extended response.
            CommandApdu outputApdu = new CommandApdu(
                    0x0C, // CLA
                    inputApdu.getIns(), // INS
                    inputApdu.getP1(), // P1
                    inputApdu.getP2(), // P2
                    apduWrappedIn,
                    65536);

            // Set wrapped state
            this.wrapped = true;

            // Return wrapped APDU
            wrappedApdu = outputApdu;

            /** Debug **/
            logger.debug("Command to wrap -> " + inputApdu.toString());
            logger.debug("Command wrapped -> " + wrappedApdu.toString());
        } else
            wrappedApdu = null;
        return wrappedApdu;
    }

    /**
     * Unwrap a secure messaging response
     *
     * @param response Encrypted response data
     * @return Unencrypted response data
     */
    @Override
    public ResponseApdu unwrap(ResponseApdu response) throws CardException2 {

        // Returns null when the tunnel is closed or the response is null, and returns the response
        // untouched when no wrapped command preceded it or SW1 is 0x61. Otherwise it parses the
        // body, checks the RMAC, decrypts and advances the counter. A failing status word, a
        // malformed body or a MAC mismatch destroys the session keys and throws
        // CardMessageException.
        boolean status = false;

        // Check if Secure Messaging is open
        if (tunnelOpen && response != null) {

            // wrapped is never cleared here, so it keeps its value until the next wrap sets it
            // again.
            if (wrapped && response.getSw1() != 0x61) {

                // Data buffers
                byte[] rawData;
                Map<String, byte[]> dataMap = new HashMap<>();

                // When isSuccess() is false, parsing is skipped, status stays false and control
                // reaches the key destruction at the end.
                if (response.isSuccess()) {

                    // Get raw data
                    rawData = response.getData();

                    // offset is always 0, so the MAC input below is the body minus its last 10
                    // bytes. The minimum body of 14 bytes is a 4-byte status object (tag, length,
                    // 2 bytes) plus a 10-byte checksum object (tag, length, 8 bytes).
                    int offset = 0;

                    // Parse response
                    if (rawData.length < 14)
                        logger.error("Invalid length. Must be at least 14 bits instead of (" + rawData.length + ")");
                    else {

                        // Transform response data into BER-TLV encoding
                        byte[] berEncoding = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(), rawData);

                        // The body is a bare run of TLV objects, so it is wrapped in a constructed
                        // sequence tag to let the factory return them as one list.
                        DataElement dataElement;
                        boolean isValid = true;
                        try {
                            dataElement = new UniversalDataElementFactory().make(berEncoding, 0, berEncoding.length);
                        } catch (final Exception e) {
                            logger.error("Invalid TLV encoding", e);
                            dataElement = null;
                            isValid = false;
                        }
                        if (isValid) {
                            if (!(dataElement instanceof ImplicitConstructedSequence)) {
                                logger.error("Invalid TLV parsing");
                            } else {

                                // Parse template
                                List<DataElement> data = ((ImplicitConstructedSequence) dataElement).getElementList();

                                // Check length
                                if (data.size() == 3) {

                                    // An encrypted data value should be one leading byte plus
                                    // whole 16-byte blocks, for example 33 bytes for two blocks;
                                    // any other length is only warned about.
                                    if (data.get(0).getBerValueLength() <= 0 || data.get(0).getBerValueLength() % 16 != 1)
                                        logger.warn("Encoded Encrypted PIV Data is NULL or is not padded");

                                    // Three elements mean data, status and checksum in that order,
                                    // and two mean status and checksum only. The status value must
                                    // be 2 bytes and the checksum 8; a wrong element leaves
                                    // dataMap empty.
                                    if (!(data.get(1).getTag().getValue() == ProcessingStatus.TAG.getValue() && data.get(1).getBerValueLength() == 2))
                                        logger.error("Invalid element for Processing Status (" + HexUtil.bytesToHex(data.get(1).getBerElement()) + ")");
                                    else if (!(data.get(2).getTag().getValue() == CryptographicChecksum.TAG.getValue() && data.get(2).getBerValueLength() == 8))
                                        logger.error("Invalid element for Encoded Rmac (0x" + HexUtil.bytesToHex(data.get(2).getBerElement()) + ")");
                                    else {
                                        dataMap.put("data", data.get(0).getBerValue());
                                        dataMap.put("status", data.get(1).getBerValue());
                                        dataMap.put("mac", data.get(2).getBerValue());
                                    }
                                } else if (data.size() == 2) {
                                    if (!(data.get(0).getTag().getValue() == ProcessingStatus.TAG.getValue() && data.get(0).getBerValueLength() == 2))
                                        logger.error("Invalid element for Processing Status (" + HexUtil.bytesToHex(data.get(0).getBerElement()) + ")");
                                    else if (!(data.get(1).getTag().getValue() == CryptographicChecksum.TAG.getValue() && data.get(1).getBerValueLength() == 8))
                                        logger.error("Invalid element for Encoded Rmac (0x" + HexUtil.bytesToHex(data.get(1).getBerElement()) + ")");
                                    else {
                                        dataMap.put("status", data.get(0).getBerValue());
                                        dataMap.put("mac", data.get(1).getBerValue());
                                    }
                                } else
                                    logger.error("Invalid data structure. Must have 2 elements  instead of (" + data.size() + ")");
                            }
                        }
                    }

                    // Every kind of parse failure ends here: keys are dropped and the exception is
                    // thrown.
                    if (dataMap.isEmpty()) {
                        logger.warn("Failed to parse Response APDU");
                        throw destroySessionKeys();
                    }

                    // Parse Status & Check RMAC
                    if (dataMap.get("status") == null) {
                        logger.error("Problem with command status word");
                        return response;
                    }

                    // The RMAC covers every body byte before the 10-byte checksum object, chained
                    // after the previous RMAC value. The whole result becomes the new chaining
                    // value, and its first 8 bytes must equal the received MAC.
                    byte[] macInput = Arrays.copyOfRange(response.getData(), 0, response.getData().length - 10 + offset);
                    byte[] mac = dataMap.get("mac");
                    if (mac != null) {
                        // Chain RMAC over the previous MAC chaining value
                        rmacSigner.macBuffer = rmacSigner.cmac.sign(CardUtils.concatArrays(rmacSigner.macBuffer, macInput), false);
                        status = CardUtils.compareRanges(rmacSigner.macBuffer, 0, mac, 0, mac.length) == 0;
                    }
                    if (status) {

                        // The response IV is the AES-ECB encryption of 0x80 followed by the
                        // counter in 15 bytes, so counter 1 gives 80, fourteen zero bytes and 01.
                        // The counter is the same value the command used, because it only advances
                        // after the decryption here. The first value byte of the data object is
                        // skipped before CBC decryption.
                        byte[] decipheredData;
                        // Decipher Data

                        if (dataMap.get("data") != null) {

                            // Compute IV
                            byte[] encryptedICV = ecbCipher.encrypt(HexUtil.hexToBytes(StringUtil.normalizeHexInput(String.format("80 %030X", counter))));

                            // Decipher
                            decipheredData = cbcCipher.decrypt(encryptedICV, Arrays.copyOfRange(dataMap.get("data"), 1, dataMap.get("data").length));
                        } else {
                            // Without a data object the unwrapped response holds only the two
                            // status bytes.
                            decipheredData = new byte[0];
                        }
                        // Build unwrapped response
                        ResponseApdu unwrappedResponse = new ResponseApdu(CardUtils.concatArrays(decipheredData, dataMap.get("status")));

                        // Increment Message counter
                        counter++;

                        /** Debug **/

                        logger.debug("Response wrapped   -> " + response.toString());
                        logger.debug("Response unwrapped -> " + unwrappedResponse.toString());

                        // Return unwrapped response
                        return unwrappedResponse;
                    } else {
                        logger.error("Cannot authenticate Response MAC");
                    }
                }

                // If something went wrong, cleanup Secure Messaging
                if (!status) {
                    // Reached after a status word for which isSuccess() is false, or after an RMAC
                    // mismatch.
                    throw destroySessionKeys();
                }
            } else {
                // Responses passed through here are neither MAC-checked nor decrypted.
                return response;
            }
        }
        // Null is returned only when the tunnel is closed or the response is null.
        return null;
    }

    /**
     * Drops the session keys and closes the tunnel after a response that cannot be trusted
     *
     * @return The exception that reports it, for the caller to throw
     */
    private CardMessageException destroySessionKeys() {
        // Returning the exception instead of throwing it lets callers write throw
        // destroySessionKeys() in any branch. With tunnelOpen false, wrap and unwrap return null
        // until initialize opens a new tunnel.
        logger.error("Error in secure messaging: Destroying Session Keys ...");
        ecbCipher = null;
        cbcCipher = null;
        cmacSigner = null;
        rmacSigner = null;
        tunnelOpen = false;
        wrapped = false;
        return new CardMessageException("Reset Secure Messaging");
    }

    /**
     * Initialize Secure Messaging with session keys
     *
     * @param context Key whose "PAIRING CODE" format triggers pairing code authentication
     * @return True if Secure Messaging tunnel is open
     * @throws CardException2 If pairing code authentication is rejected
     */
    @Override
    public boolean initialize(final Key context) throws CardException2, NoSuchAlgorithmException {
        // The class-wide lock serializes tunnel setup across all instances. Keys are derived only
        // while the tunnel is closed; an open tunnel goes straight to the pairing code step.
        synchronized (OpacitySecureWrapper.class) {

            // Check Secure Messaging state
            if (!tunnelOpen) {

                Map<String, SecretKey> keys = new HashMap<>();
                logger.info("Open Tunnel -- Start");
                try {
                    // The key exchange ignores its argument. NoSuchAlgorithmException propagates
                    // to the caller, and the other key errors are logged and leave keys empty.
                    keys = new OpacityKeyExchange().deriveSessionKeys(null);
                } catch (final InvalidKeySpecException | InvalidAlgorithmParameterException | InvalidKeyException e) {
                    logger.error("An exception occurred", e);
                }

                // An empty or partial map from any failed step returns false before any state is
                // touched.
                if (!(keys.containsKey("enc") && keys.containsKey("cmac") && keys.containsKey("rmac"))) {
                    logger.error("Failed to open OPACITY Tunnel");
                    logger.info("Open Secure Messaging -- End");
                    return false;
                }

                // Set symmetric ciphers
                ecbCipher = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.ECB_NO_PAD, keys.get("enc").getEncoded());
                // Both ciphers share the enc key: the ECB one turns the counter into IVs, and the
                // CBC one encrypts and decrypts the data.
                cbcCipher = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.CBC_ISO9797_M2, keys.get("enc").getEncoded());

                // Set message authentication code signers
                cmacSigner = new CmacHelper(keys.get("cmac").getEncoded());
                rmacSigner = new CmacHelper(keys.get("rmac").getEncoded());

                // Clearing the map drops its references to the SecretKey objects once the ciphers
                // and signers hold their copies.
                keys.clear();

                // The counter restarts at 1 for every new tunnel, which fixes the first command
                // and response IVs.
                counter = 1;
                tunnelOpen = true;
                wrapped = false;

                logger.info("Open Tunnel -- End");
            }

            // Pairing code authentication runs whenever the tunnel is open and the key's format is
            // "PAIRING CODE", including on repeated calls with an already open tunnel.
            if (tunnelOpen) {

                /** Authenticate **/
                String format = context.getFormat();
                synchronized (smartcard) {
                    if (format.equals("PAIRING CODE")) {
                        // Link this secure messaging to smartcard in order to destroy it if something goes wrong
                        smartcard.cardChannel.setSecureWrapper(this);
                        try {
                            smartcard.authenticateWithKey(context);
                        } catch (final CredentialValueException e) {
                            // A rejected credential is rethrown as ChainedCardException; other
                            // card errors are only logged, so the method can still return true.
                            throw new ChainedCardException(e);
                        } catch (final CardException2 e) {
                            logger.error("An exception occurred", e);
                        }
                    }
                }
            }
        }
        // The result reflects only whether the tunnel is open, not whether pairing code
        // authentication succeeded.
        return tunnelOpen;
    }

    /**
     * Secure Messaging Constructor
     *
     * @param smartcard     Smartcard
     * @param suiteVerifier Certificates suite verifier
     */
    public OpacitySecureWrapper(final PIVSmartcard smartcard, final CertificateVerifier suiteVerifier) {

        // Set certificate verifier
        this.suiteVerifier = suiteVerifier;
        // Initialize message authentication code signers
        this.rmacSigner = null;
        // Ciphers and signers stay null until initialize derives keys, and the counter starts at
        // 1.
        this.cmacSigner = null;
        // Initialize symmetric ciphers
        this.ecbCipher = null;
        this.cbcCipher = null;
        // Set SmartCards used for Secure Messaging
        this.smartcard = smartcard;
        // Initialize message counter
        this.counter = 1;
    }

    /** CLASS OVERRIDDEN METHODS **/

    /**
     * @return True if Secure Messaging tunnel is open
     */
    @Override
    public boolean isEnabled() {
        // Reports the same tunnelOpen flag that wrap and unwrap check.
        return tunnelOpen;
    }
}
