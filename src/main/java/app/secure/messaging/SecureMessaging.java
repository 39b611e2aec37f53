/*
 * Wraps outgoing command APDUs and unwraps incoming response APDUs under a secure messaging
 * session keyed from the key passed to initialize. initialize derives encryption, MAC and counter
 * material once, picks AES or DES engines from the encryption key's algorithm, and marks the
 * session active; until then wrap and unwrap just return null. wrap and unwrap both increment the
 * shared send sequence counter and put it into the MAC input, and for AES also derive the IV from
 * it, so each wrapped command's response must be unwrapped next, in order. Protocol failures found
 * in unwrap call destroySessionKeys, which clears the engines and always throws.
 */
package app.secure.messaging;

import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardMessageException;
import app.card.exception.CardWrapperException;
import app.card.exception.SecureCardException;
import app.card.file.CardUtils;
import app.card.seal.PasswordSealer;
import app.card.transport.SecureWrapper;
import app.card.transport.SessionKeyDeriver;
import app.crypto.util.HexUtil;
import app.crypto.util.KeyParamUtil;
import app.crypto.util.PaddingUtil;
import app.crypto.util.StringUtil;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.sm.CryptogramOfBerTlv;
import com.dramevik.mw.icc.iso7816.type.sm.CryptogramOfUnstructuredData;
import com.dramevik.mw.icc.iso7816.type.sm.CryptographicChecksum;
import com.dramevik.mw.icc.iso7816.type.sm.ProcessingStatus;
import com.dramevik.mw.icc.iso7816.type.sm.SecuredSw;
import com.dramevik.mw.icc.iso7816.type.sm.UnsecuredNe;
import com.dramevik.mw.icc.util.AesCryptoUtil;
import com.dramevik.mw.icc.util.CryptoUtil;
import com.dramevik.mw.icc.util.DesCryptoUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one session's engines, flags and counter as plain mutable fields; only initialize takes a
 * lock, wrap and unwrap do not.
 */
public class SecureMessaging implements SecureWrapper {

    public static final Logger logger = LoggerFactory.getLogger(SecureMessaging.class);

    /**
     * AES-only CBC cipher without padding, used solely to encrypt the encoded counter into the IV;
     * the DES path never assigns it.
     */
    public CryptoUtil noPadCipher;
    /**
     * CBC cipher with ISO 9797 method 2 padding, built from the "enc" key, that encrypts command
     * data and decrypts response data.
     */
    public CryptoUtil dataCipher;

    /**
     * MAC engine keyed from the "mac" key; each doFinal call resets it, so wrap and unwrap reuse
     * it without reinitializing.
     */
    public Mac macAlgorithm;

    public SessionKeyDeriver keyDeriver;

    /**
     * When true, the counter is encoded in 16 bytes, the IV is the encrypted counter and padding
     * uses 16-byte blocks; when false, 8 bytes, an all-zero IV and 8-byte blocks.
     */
    public boolean usesAes;

    /**
     * Set only by a fully successful initialize and cleared by destroySessionKeys; wrap and unwrap
     * return null while it is false.
     */
    public boolean sessionActive;
    /**
     * Set by wrap; while it is false unwrap returns responses unparsed, and a response without
     * secure messaging objects ends the session only while it is true.
     */
    public boolean awaitingResponse;

    /**
     * Shared by both directions and incremented once per wrap and once per unwrap; initialize
     * parses the "ssc" key bytes as an unsigned hex number, so eight bytes that are all zero
     * except a final 0x01 give 1.
     */
    public BigInteger sendSequenceCounter;

    /**
     * Starts inactive with a zero counter; initialize loads the real counter value.
     */
    public SecureMessaging(SessionKeyDeriver keyDeriver)
    {
        this.keyDeriver = keyDeriver;
        this.usesAes = false;
        this.sessionActive = false;
        this.awaitingResponse = false;
        this.sendSequenceCounter = BigInteger.ZERO;

        // Runs before any Mac.getInstance lookup in initialize, which asks for the provider named
        // "BC".
        KeyParamUtil.registerProviders();
    }

    @Override
    public boolean isEnabled() {
        return this.sessionActive;
    }

    @Override
    public boolean initialize(Key sessionKey) throws CardException2, NoSuchAlgorithmException {
        
        // Locks on the class object, so initialize calls on different instances also serialize; a
        // call on an already active instance returns true without deriving keys again.
        synchronized (SecureMessaging.class) {
            if (!sessionActive) {
                logger.info("== Initialize secure messaging: Start ==");

                try {

                    // Derive session keys from password
                    final Map<String, SecretKey> derivedKeys = keyDeriver.deriveSessionKeys(sessionKey);
                    
                    // Effectively change cryptographic engines
                    if (derivedKeys.containsKey("enc") && derivedKeys.containsKey("mac") && derivedKeys.containsKey("ssc")) {
                        
                        // Special case of AES
                        this.usesAes = derivedKeys.get("enc").getAlgorithm().contains("AES");

                        // Encryption uses either DES or AES 
                        if (usesAes)
                        {
                            // AES keeps two ciphers over the same key: this padded one for data
                            // and the unpadded one for turning the counter into the IV.
                            this.dataCipher = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.CBC_ISO9797_M2, derivedKeys.get("enc").getEncoded());
                            this.noPadCipher = new AesCryptoUtil(AesCryptoUtil.CipherAesAlgo.CBC_NO_PAD, derivedKeys.get("enc").getEncoded());
                        }
                        else
                        {
                            // DES needs no IV cipher because wrap and unwrap fix its IV at eight
                            // zero bytes.
                            this.dataCipher = new DesCryptoUtil(DesCryptoUtil.CipherDesAlgo.CBC_ISO9797_M2, derivedKeys.get("enc").getEncoded());
                        }

                        // The MAC algorithm name comes from the derived "mac" key itself; a
                        // missing "BC" provider raises NoSuchProviderException, which is caught
                        // below and leaves the session inactive.
                        macAlgorithm = Mac.getInstance(derivedKeys.get("mac").getAlgorithm(), "BC");
                        // The DES MAC gets an explicit 8-byte zero IV, while the AES MAC is
                        // initialized with the key alone.
                        if (usesAes) 
                            macAlgorithm.init(derivedKeys.get("mac"));
                        else 
                            macAlgorithm.init(derivedKeys.get("mac"), new IvParameterSpec(new byte[8]));


                        // Start session sequence data here
                        sendSequenceCounter = new BigInteger(HexUtil.bytesToHex(derivedKeys.get("ssc").getEncoded()), 16);

                        // Clear memory
                        derivedKeys.clear();

                        // Auto-seal password
                        final PasswordSealer sealer = PasswordSealer.getInstance();
                        // The key passed in is handed to the PasswordSealer singleton before the
                        // session is marked active, so an exception from sealing also leaves the
                        // session inactive.
                        sealer.seal(sessionKey);

                        // Set as the last step of the try block, so any exception above leaves the
                        // flag false.
                        this.sessionActive = true;

                    } else {
                        // Reached when any of "enc", "mac" or "ssc" is missing; no engine has been
                        // changed and the method returns false.
                        logger.error("Failed to open protocol");
                        logger.info("== Initialize secure messaging: End ==");
                        return false;
                    }

                } catch (CardCauseException e) {
                    // Card-layer causes are rethrown wrapped as CardException2, and secure-card
                    // errors as CardWrapperException.
                    throw new CardException2(e);
                } catch (SecureCardException e) {
                    throw new CardWrapperException(e);
                } catch (InvalidKeyException e) {
                    // These exceptions are only logged; execution falls through to return
                    // sessionActive, which is still false.
                    logger.error("An exception occurred", e);
                } catch (InvalidKeySpecException e) {
                    logger.error("An exception occurred", e);
                } catch (InvalidAlgorithmParameterException e) {
                    logger.error("An exception occurred", e);
                } catch (NoSuchProviderException e) {
                    logger.error("An exception occurred", e);
                } catch (CardException2 e) {
                    logger.error("An exception occurred", e);
                }

                logger.info("== Initialize secure messaging: End ==");
            }
            // True both for a fresh successful start and for a session that was already active.
            return this.sessionActive;
        }
    }

    /**
     * Drops the cipher and MAC engines and clears both flags, so later wrap and unwrap calls
     * return null until initialize runs again; the counter is left as is and initialize reloads
     * it. It always ends by throwing CardMessageException, so no caller continues past it.
     */
    public final void destroySessionKeys() throws CardMessageException
    {
        logger.error("Destroying Session Keys ...");

        this.noPadCipher = null;
        this.dataCipher = null;
        this.macAlgorithm = null;

        this.sessionActive = false;
        this.awaitingResponse = false;

        throw new CardMessageException("Reset Secure Messaging");
    }

    /**
     * Builds a new APDU whose body holds the encrypted data object, an optional expected-length
     * object and an 8-byte checksum object, with the MAC covering counter, header and those
     * objects; returns null when the session is inactive or the command is null.
     */
    @Override
    public CommandApdu wrap(CommandApdu commandApdu) {

        byte[] encodedTlvData = new byte[0];
        byte[] encodedTlvLe = new byte[0];

        if (sessionActive && commandApdu != null) {

            // Incrementing before the MAC means the command uses the next counter value and its
            // response, incremented again in unwrap, the one after; e.g. counter 10 gives 11 here
            // and 12 for the reply.
            this.sendSequenceCounter = this.sendSequenceCounter.add(BigInteger.ONE);

            byte[] encodedSequenceCounter = new byte[0];
            byte[] encodedFullMac = new byte[0];

            byte[] usedIv = new byte[0];
            int blockSize = 16;

            if (usesAes)
            {
                // No padding for the encryption in AES
                encodedSequenceCounter = HexUtil.hexToBytes(StringUtil.leftPadZeros(this.sendSequenceCounter.toString(16), 32));
                // The AES IV is the counter block encrypted without padding; e.g. counter 11
                // padded to 32 hex digits is a 16-byte block ending in 0x0B.
                usedIv = this.noPadCipher.encrypt(encodedSequenceCounter);
                blockSize = 16;
            }
            else
            {
                // Sixteen hex digits make the DES counter exactly one 8-byte block.
                encodedSequenceCounter = HexUtil.hexToBytes(StringUtil.leftPadZeros(this.sendSequenceCounter.toString(16), 16));
                usedIv = new byte[8];
                Arrays.fill(usedIv, (byte) 0x00);
                blockSize = 8;
            }

            // Commands without a data field get no cryptogram object, so body and MAC input hold
            // only the optional expected-length object and the checksum.
            if (commandApdu.dataLength > 0) {

                // Encrypt data field first
                byte[] encodedData = dataCipher.encrypt(usedIv, commandApdu.getData());

                // Even INS carries unstructured data, odd INS carries BER-TLV data
                encodedTlvData = ((commandApdu.getIns() & 0x01) == 0x00)
                        ? new CryptogramOfUnstructuredData(true, 1, encodedData).getBerElement()
                        : new CryptogramOfBerTlv(true, encodedData).getBerElement();
            }

            // Commands of case CASE3S or CASE3E get no expected-length object; any other case may
            // get one from the rules below.
            if (!commandApdu.commandCase.equals(CommandApdu.CommandCase.CASE3S) && 
                !commandApdu.commandCase.equals(CommandApdu.CommandCase.CASE3E)) {

                int effectiveLeValue = commandApdu.expectedLength;

                if (effectiveLeValue == 65536) {
                    // An expected length of 65536 is written by hand as a TLV under UnsecuredNe's
                    // tag with a two-byte zero value.
                    encodedTlvLe = CardUtils.encodeTlv((byte)UnsecuredNe.TAG_CC.getValue(), new byte[] {0, 0});

                } else if (effectiveLeValue == -1 && commandApdu.dataLength == 0) {
                    // With expectedLength -1 and no data, an expected-length object with value 0
                    // is still added.
                    encodedTlvLe = new UnsecuredNe(true, Integer.valueOf(0)).getBerElement();

                } else if (commandApdu.expectedLength != -1) {
                    // Any other explicit expected length is encoded as is; -1 together with a data
                    // field produces no object.
                    encodedTlvLe = new UnsecuredNe(true, Integer.valueOf(commandApdu.expectedLength)).getBerElement();
                }
            }


            byte[] macResult, prependedData;

            // MAC input: SSC || padded header || data objects
            prependedData = CardUtils.concatArrays(encodedSequenceCounter, PaddingUtil.padIso7816(new byte[] {
                (byte)(commandApdu.getCla() | 0x0C), (byte)commandApdu.getIns(), (byte)commandApdu.getP1(), (byte)commandApdu.getP2()
            }, blockSize), encodedTlvData, encodedTlvLe);

            // The header was padded to a full block first, then the whole input is padded again to
            // blockSize; the header's CLA carries the same 0x0C bits as the wrapped APDU, so both
            // sides MAC identical bytes.
            macResult = macAlgorithm.doFinal(PaddingUtil.padIso7816(prependedData, blockSize));

            // Only the first 8 bytes of the MAC go into the checksum object, truncating any longer
            // MAC result.
            encodedFullMac = new CryptographicChecksum(Arrays.copyOfRange(macResult, 0, 8)).getBerElement();


            // Body order is cryptogram, expected-length and checksum objects, with absent objects
            // contributing zero bytes.
            byte[] q = CardUtils.concatArrays(encodedTlvData, encodedTlvLe, encodedFullMac);

            int useExtendedApdu1 = 0xFF;
            int useExtendedApdu2 = 256;
            // Picks 256 when the body is at most 255 bytes and the expected length is at most 256,
            // else 65536; e.g. a 30-byte body with expected length -1 gives 256, a 300-byte body
            // gives 65536.
            int finalLe = ((useExtendedApdu1 >= q.length) && (useExtendedApdu2 >= commandApdu.expectedLength)) ? 256 : 65536;

            // INS, P1 and P2 are kept and the 0x0C bits are set in CLA, matching the header that
            // was MACed.
            CommandApdu wrappedCommandApdu = new CommandApdu(commandApdu.getCla() | 0x0C, commandApdu.getIns(), commandApdu.getP1(), commandApdu.getP2(),
                                                                q, finalLe);

            // Without this flag unwrap would return the card's reply unchanged, with no MAC check.
            this.awaitingResponse = true;

            logger.debug("Command to wrap -> " + commandApdu.toString());
            logger.debug("Command wrapped -> " + wrappedCommandApdu.toString());

            return wrappedCommandApdu;
        }

        // Inactive session or null command: the counter is not incremented.
        return null;
    }

    /**
     * Checks a response's secure messaging objects, verifies its MAC with the next counter value,
     * decrypts any cryptogram, and returns a plain APDU of decrypted data followed by the secured
     * status word; returns null when the session is inactive or the response is null.
     */
    @Override
    public ResponseApdu unwrap(ResponseApdu responseApdu) throws CardException2 {

        byte[] data = new byte[0];

        if (sessionActive && responseApdu != null) {

            // Update ssc before verifying the returned icc-rmac
            this.sendSequenceCounter = this.sendSequenceCounter.add(BigInteger.ONE);

            // Data that is empty or does not start with tag 0x87, 0x85 or 0x99 carries no secure
            // messaging objects; such a response is returned unchanged, though the counter was
            // already incremented, unless the check below ends the session.
            if (responseApdu.getData().length == 0 || ((responseApdu.getData()[0] != (byte)0x87) && (responseApdu.getData()[0] != (byte)0x85)  && (responseApdu.getData()[0] != (byte)0x99))) {
                // A successful response to a wrapped command must carry secure messaging data objects
                if (this.awaitingResponse && responseApdu.isSuccess() && responseApdu.getSw1() != 0x61) {
                    logger.error("Response without secure messaging data objects");
                    // destroySessionKeys always throws, so the return below is reached only when
                    // this branch is skipped.
                    destroySessionKeys();
                }
                return responseApdu;
            }

            // A response that arrives with no wrap pending is passed through unparsed.
            if (!this.awaitingResponse) {
                return responseApdu;
            }

            // Responses with SW1 0x61 are returned as received, without a MAC check.
            if (responseApdu.getSw1() == 0x61) {
                return responseApdu;
            }

            // A non-success status ends the session unless it matches the list built here, in
            // which case parsing continues.
            if (!responseApdu.isSuccess()) {
                // Status words that do not abort secure messaging
                boolean isKnownAppresSw = responseApdu.getSw() == 0x6200;

                // Inclusive ranges; e.g. 0x6281 and 0x6300 both pass.
                isKnownAppresSw |= 0x6281 <= responseApdu.getSw() && responseApdu.getSw() <= 0x6300;
                isKnownAppresSw |= 0x6381 <= responseApdu.getSw() && responseApdu.getSw() <= 0x639F;
                // Masking the low nibble accepts 0x63C0 through 0x63CF; e.g. 0x63C2 & 0xFFF0 is
                // 0x63C0.
                isKnownAppresSw |= (responseApdu.getSw() & 0xFFF0) == 0x63C0;
                // Both sides are cast to short so the boxed values compare as Short; 0x6982
                // becomes the same negative short on each side and still matches.
                isKnownAppresSw |= (Arrays.asList((short) 0x6700, (short) 0x6884, (short) 0x6982, (short) 0x6983, (short) 0x6A80, (short) 0x6A82, (short) 0x6A88)).contains((short)responseApdu.getSw());

                if (!isKnownAppresSw) {
                    logger.error("Error in Secure Messaging");
                    destroySessionKeys();
                }
            }

            byte[] encodedData = responseApdu.getData();

            Map<String, DataElement> unwrappedDataElements = new HashMap<>();

            // The label lets a TLV parse failure jump straight to the empty-map check below.
            parseResponse:
            if (encodedData.length < 14) {
                // 14 bytes is the smallest body holding a 4-byte status object (tag, length, two
                // bytes) and a 10-byte checksum object (tag, length, eight bytes); a shorter body
                // leaves the map empty and the session ends below.
                logger.error("Invalid length. Must be at least 14 bytes instead of (" + encodedData.length + ")");
            } else {

                // Wrapping the concatenated objects in one ConstructedSequence TLV lets the
                // factory parse them all as elements of a single sequence.
                byte[] encodedDataObjects = CardUtils.encodeTlv((byte)ConstructedSequence.TAG.getValue(), encodedData);

                DataElement constructedSequence;

                try {
                    constructedSequence = new UniversalDataElementFactory().make(encodedDataObjects, 0, encodedDataObjects.length);
                } catch (Exception e) {
                    logger.error("Invalid TLV encoding: " + e.getMessage());
                    // Any parse exception leaves an empty map, which ends the session below.
                    unwrappedDataElements = new HashMap<>();
                    break parseResponse;
                }

                if (constructedSequence instanceof ImplicitConstructedSequence) {

                    List<DataElement> dataObjects = ((ImplicitConstructedSequence)constructedSequence).getElementList();

                    // Two elements are status and checksum; three add a leading cryptogram.
                    if (dataObjects.size() != 2 && dataObjects.size() != 3) {
                        logger.error("Invalid data structure. Must have 2 or 3 elements instead of (" + dataObjects.size() + ")");

                        unwrappedDataElements = new HashMap<>();
                    } else {

                        // Walks the elements in order: for two elements it starts at status, for
                        // three it is advanced past the cryptogram.
                        int macIndex = 0;

                        if (dataObjects.size() == 3) {


                            // An empty cryptogram is only logged; parsing goes on.
                            if (dataObjects.get(macIndex).getBerValueLength() <= 0) {
                                logger.warn("Encrypted data is null");
                            }

                            // Tag 0x87 carries a leading indicator byte before the cryptogram
                            if((byte) dataObjects.get(macIndex).getTag().getValue() == (byte) 0x87)
                            {
                                CryptogramOfUnstructuredData cryptogramOfUnstructuredEncData = null;

                                // Copies value bytes from index 1 to the value length, dropping
                                // only the first byte; e.g. a 17-byte value yields a 16-byte
                                // cryptogram.
                                cryptogramOfUnstructuredEncData = new CryptogramOfUnstructuredData(true, 1, 
                                                                Arrays.copyOfRange(dataObjects.get(macIndex).getBerValue(), 1, dataObjects.get(macIndex).getBerValueLength() - 1 + 1));

                                unwrappedDataElements.put("data", cryptogramOfUnstructuredEncData);
                            }
                            else
                            {
                                CryptogramOfBerTlv cryptogramOfBerEncData = null;
                                // Any tag other than 0x87 is taken as a BER-TLV cryptogram and its
                                // whole value is kept.
                                cryptogramOfBerEncData = new CryptogramOfBerTlv(true, dataObjects.get(macIndex).getBerValue());

                                unwrappedDataElements.put("data", cryptogramOfBerEncData);
                            }

                            macIndex++;
                        }

                        // The status object must carry the ProcessingStatus tag and exactly two
                        // value bytes, otherwise the map is emptied.
                        if (dataObjects.get(macIndex).getTag().getValue() == ProcessingStatus.TAG.getValue() && dataObjects.get(macIndex).getBerValueLength() == 2) {

                            // Its value bytes become the status word of the unwrapped APDU.
                            SecuredSw securedStatusWord = new SecuredSw(SecuredSw.TAG_CC, dataObjects.get(macIndex).getBerValue(), 0, 2);
                            unwrappedDataElements.put("status", securedStatusWord);

                            macIndex++;

                            // The next element must carry the checksum tag and exactly eight
                            // bytes, the length of the truncated MAC computed below.
                            if (dataObjects.get(macIndex).getTag().getValue() == CryptographicChecksum.TAG.getValue() && dataObjects.get(macIndex).getBerValueLength() == 8) {
                                CryptographicChecksum cryptographicChecksum = new CryptographicChecksum(dataObjects.get(macIndex).getBerValue());
                                unwrappedDataElements.put("mac", cryptographicChecksum);
                            } else {
                                logger.error("Invalid element for Encoded Rmac (0x" + HexUtil.bytesToHex(dataObjects.get(macIndex).getBerElement()) + ")");
                                // Replacing the whole map, rather than dropping one entry, makes
                                // the empty check below end the session.
                                unwrappedDataElements = new HashMap<>();
                            }
                        } else {
                            logger.error("Invalid element for Status Word (" + HexUtil.bytesToHex(dataObjects.get(macIndex).getBerElement()) + ")");
                            unwrappedDataElements = new HashMap<>();
                        }
                    }
                } else {
                    logger.error("Invalid TLV parsing");
                    unwrappedDataElements = new HashMap<>();
                }
            }

            // Every parse failure above leaves this map empty; destroySessionKeys then throws, so
            // the return is not reached.
            if (unwrappedDataElements.isEmpty()) {
                logger.warn("Failed to parse Response APDU");
                destroySessionKeys();

                return responseApdu;
            }

            // Whenever "status" is stored, the parse also stored "mac" or emptied the map, so the
            // MAC lookup below always finds an entry.
            if (unwrappedDataElements.get("status") == null) {
                logger.error("Problem with command status word");
                destroySessionKeys();

                return responseApdu;
            }


            byte[] usedIv = new byte[0];
            byte[] encodedSequenceCounter = new byte[0];
            byte[] encodedDataToDecrypt = new byte[0];
	        byte[] prependedData = new byte[0];
            byte[] encodedFullMac = new byte[0];
            byte[] decryptedMacResult = new byte[0];
            byte[] decryptedData = data;

            int blockSize = 16;

            // Recomputes counter encoding and IV from the value just incremented, the same way
            // wrap does.
            if (usesAes)
            {
                // For AES there is no padding in the encryption
                encodedSequenceCounter = HexUtil.hexToBytes(StringUtil.leftPadZeros(this.sendSequenceCounter.toString(16), 32));
                usedIv = this.noPadCipher.encrypt(encodedSequenceCounter);
            }
            else
            {
                encodedSequenceCounter = HexUtil.hexToBytes(StringUtil.leftPadZeros(this.sendSequenceCounter.toString(16), 16));
                usedIv = new byte[8];
                Arrays.fill(usedIv, (byte) 0x00);
                blockSize = 8;
            }

            // MAC input: SSC || data object (if any) || status object
            if (unwrappedDataElements.get("data") != null)
            {
                // The data object is re-encoded from the parsed cryptogram object, tag and length
                // included, rather than copied from the raw response bytes.
                prependedData = CardUtils.concatArrays(encodedSequenceCounter, unwrappedDataElements.get("data").getBerElement(), unwrappedDataElements.get("status").getBerElement());
            }
            else
            {
                prependedData = CardUtils.concatArrays(encodedSequenceCounter, unwrappedDataElements.get("status").getBerElement());
            }

            // Padding mirrors wrap; e.g. with DES an 8-byte counter plus a 4-byte status object is
            // 12 bytes and pads to 16.
            decryptedMacResult = macAlgorithm.doFinal(PaddingUtil.padIso7816(prependedData, blockSize));

            // Only the first eight bytes of the MAC are compared
            encodedFullMac = Arrays.copyOfRange(decryptedMacResult, 0, 8);

            // Verify the computed MAC against the MAC from the card
            if (!MessageDigest.isEqual(unwrappedDataElements.get("mac").getBerValue(), encodedFullMac)) {
                // MessageDigest.isEqual compares all bytes rather than stopping at the first
                // difference; on mismatch destroySessionKeys throws, so nothing is decrypted from
                // a response whose MAC failed.
                logger.error("Cannot authenticate Response MAC");
                destroySessionKeys();
            }

            // With no cryptogram the unwrapped APDU holds only the status word, since
            // decryptedData keeps its empty initial array.
            if (unwrappedDataElements.get("data") == null) {
                encodedDataToDecrypt = new byte[0];
            } else {
                if (unwrappedDataElements.get("data") instanceof CryptogramOfUnstructuredData) {
                    // For unstructured data the cryptogram object's cipher text is decrypted,
                    // using the IV derived above.
                    encodedDataToDecrypt = ((CryptogramOfUnstructuredData)unwrappedDataElements.get("data")).getCipherText();
                    decryptedData = dataCipher.decrypt(usedIv, encodedDataToDecrypt);
                } else {
                    // BER-TLV cryptograms decrypt their whole stored value with the same IV.
                    encodedDataToDecrypt = unwrappedDataElements.get("data").getBerValue();
                    decryptedData = dataCipher.decrypt(usedIv, encodedDataToDecrypt);
                }
            }


            // Decrypted data followed by the two status bytes; e.g. 5 decrypted bytes and status
            // 90 00 form a 7-byte APDU.
            ResponseApdu unwrappedAPDU = new ResponseApdu(CardUtils.concat(decryptedData, unwrappedDataElements.get("status").getBerValue()));

            logger.debug("Response wrapped   -> " + responseApdu.toString());
            logger.debug("Response unwrapped -> " + unwrappedAPDU.toString());

            return unwrappedAPDU;
        }

        // Inactive session or null response: the counter is not incremented.
        return null;
    }

}
