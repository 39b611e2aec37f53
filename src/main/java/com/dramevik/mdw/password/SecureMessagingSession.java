/*
 * Applies secure messaging to APDUs. init opens the given protocol to obtain enc, mac and ssc
 * session keys, then builds the ciphers, the MAC engine and the send sequence counter. encrypt
 * wraps each command into encrypted-data, expected-length and checksum objects, and decrypt
 * verifies and unwraps the matching response. Both directions advance the same counter before use,
 * so commands and responses must pass through in the order the card sees them. Any parse or
 * authentication failure in decrypt clears the session state and throws, after which init must run
 * again.
 */
package com.dramevik.mdw.password;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.codec.HexStrings;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.KeyConversions;
import com.dramevik.mdw.codec.Padding;
import com.dramevik.mdw.exception.FailedSecureMessagingException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.MrzParseException;
import com.dramevik.mdw.exception.MrzParsingException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.algorithm.AesCipher;
import com.dramevik.mdw.icc.algorithm.BlockCipher;
import com.dramevik.mdw.icc.algorithm.DesCipher;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptogramOfBerTlv;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptogramOfUnstructuredData;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptographicChecksum;
import com.dramevik.mdw.icc.iso7816.type.sm.ProcessingStatus;
import com.dramevik.mdw.icc.iso7816.type.sm.SecuredSw;
import com.dramevik.mdw.icc.iso7816.type.sm.UnsecuredNe;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.security.KeySealer;
import com.dramevik.mdw.smartcardio.stack.ISecureMessaging;
import com.dramevik.mdw.smartcardio.stack.ISecureProtocol;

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
 * Secure messaging session wrapping command APDUs and unwrapping response APDUs.
 */
public class SecureMessagingSession implements ISecureMessaging {
	private static final Logger logger = LoggerFactory.getLogger(SecureMessagingSession.class);

	private ISecureProtocol protocol;
	
	private boolean initialized;
	/**
	 * Once encrypt has wrapped a command this stays true until resetSession; before that, decrypt
	 * returns every response unchanged.
	 */
	private boolean commandWrapped;
	
	/**
	 * Chosen in init from the enc key's algorithm name. It decides the counter width, the IV
	 * derivation and the padding block size in both directions.
	 */
	private boolean usesAes;
	/**
	 * Only assigned on the AES path, where it encrypts the encoded counter into the per-message
	 * IV; the DES path never touches it.
	 */
	private BlockCipher ivCipher;
	private BlockCipher payloadCipher;
	private Mac macEngine;
	
	/**
	 * Shared by encrypt and decrypt, and each call adds one before use. If init loads n, a command
	 * is protected with n+1 and its response with n+2.
	 */
	private BigInteger sendSequenceCounter;

	/**
	 * The session starts uninitialized, so encrypt and decrypt return null until init succeeds.
	 */
	public SecureMessagingSession(ISecureProtocol protocol) {
		this.protocol = protocol;
		this.usesAes = false;
		this.initialized = false;
		this.commandWrapped = false;
		this.sendSequenceCounter = BigInteger.ZERO;
		
		// register security providers
		KeyConversions.initProviders();
	}
	
	/**
	 * Parses the secure-messaging objects of a response body into "data" (optional), "status" and
	 * "mac" entries. Any structural problem yields an empty map instead of an exception, and
	 * decrypt treats that as fatal.
	 */
	private static Map<String, DataElement> parseResponse(byte[] response) {
		Map<String, DataElement> data = new HashMap<>();
		if (response == null) {
			logger.error("Buffer Null");
			return new HashMap<>();
		} else if (response.length < 14) {
			logger.error("Invalid length. Must be at least 14 bytes instead of (" + response.length + ")");
			return new HashMap<>();
		}

		// The body is a bare run of objects, so it is wrapped in a constructed-sequence TLV to let
		// the decoder return them as one element list.
		byte[] berTlv = CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.value(), response);
		DataElement tlv;
		
		try {
			tlv = new DefaultElementDecoder().decode(berTlv, 0, berTlv.length);
		} catch (Exception ex) {
			logger.error("Invalid TLV encoding: " + ex.getMessage());
			return new HashMap<>();
		}
		
		if (tlv instanceof ImplicitConstructedSequence) {
			List<DataElement> elements = ((ImplicitConstructedSequence) tlv).getElementList();
			
			// The order is fixed: with three elements they must be data, status, checksum; with
			// two, status and checksum.
			if (elements.size() != 2 && elements.size() != 3) {
				logger.error("Invalid data structure. Must have 2 or 3 elements instead of (" + elements.size() + ")");
				return new HashMap<>();
			}
			
			int offset = 0;
			if (elements.size() == 3) {
				// An empty data object is only logged; parsing carries on with it.
				if (elements.get(offset).getBerValueLength() <= 0) {
					logger.warn("Encrypted data is null");
				}

				// Tag 0x87 carries a padding indicator byte before the cryptogram
				if ((byte) elements.get(offset).getTag().value() == (byte) 0x87) {
					// The first value byte is dropped, so a value of one indicator byte plus 16
					// cipher bytes stores a 16-byte cryptogram.
					data.put("data", new CryptogramOfUnstructuredData(true, 1, ByteUtils.copyRange(elements.get(offset).getBerValue(),  1, elements.get(offset).getBerValueLength() - 1)));
				} else {
					data.put("data", new CryptogramOfBerTlv(true, elements.get(offset).getBerValue()));
				}

				offset++;
			}
			
			// The status object must carry exactly two bytes, or the response is rejected.
			if (elements.get(offset).getTag().value() != ProcessingStatus.tag.value() || elements.get(offset).getBerValueLength() != 2) {
				logger.error("Invalid element for Status Word (" + HexUtils.bytesToHex(elements.get(offset).getBerElement()) + ")");
				return new HashMap<>();
			}
			// Tag 153 is 0x99. The two-byte value later becomes the trailer of the unwrapped
			// response.
			data.put("status", new SecuredSw(new Tag(153), elements.get(offset).getBerValue(), 0, 2));
			offset++;
			
			// Only an 8-byte checksum is accepted, matching the 8 MAC bytes that decrypt compares
			// against.
			if (elements.get(offset).getTag().value() != CryptographicChecksum.tag.value() || elements.get(offset).getBerValueLength() != 8) {
				logger.error("Invalid element for Encoded Rmac (0x" + HexUtils.bytesToHex(elements.get(offset).getBerElement()) + ")");
				return new HashMap<>();
			}
			data.put("mac", new CryptographicChecksum(elements.get(offset).getBerValue()));
		} else {
			logger.error("Invalid TLV parsing");
			return new HashMap<>();
		}
		
		return data;
	}
	
	/**
	 * Always ends by throwing. Every call site in decrypt therefore stops there, and the cleared
	 * engines force a new init before further use.
	 */
	private void resetSession() throws FailedSecureMessagingException {
		logger.error("Destroying Session Keys ...");
		
		this.ivCipher = null;
		this.payloadCipher = null;
		this.macEngine = null;
		
		this.initialized = false;
		this.commandWrapped = false;
		
		throw new FailedSecureMessagingException("Reset Secure Messaging");
	}

	/**
	 * Takes a protected response and returns the plain response (decrypted data plus status word).
	 * It checks the MAC over the counter, the data object and the status object before decrypting
	 * anything.
	 */
	@Override
	public ResponseAPDU decrypt(final ResponseAPDU responseToWrapped) throws SecureMessagingException {
		byte[] responseWrappedData = new byte[0];
		byte[] responseUnwrappedData = new byte[0];
		byte[] block = null;
		boolean skipDec = false;

		// Returns null when init has not succeeded or no response was given; the counter is left
		// untouched in that case.
		if (!initialized || responseToWrapped == null) {
			return null;
		}

		// Increment SSC
		sendSequenceCounter = sendSequenceCounter.add(BigInteger.ONE);

		// Nothing to decrypt an authenticate. Only an error status may come without secure
		// messaging data objects; a success without them is refused below.
		if ((((responseToWrapped.getData() == null || responseToWrapped.getData().length == 0)
		|| (responseToWrapped.getData()[0] != (byte) 0x87 && responseToWrapped.getData()[0] != (byte) 0x85 && responseToWrapped.getData()[0] != (byte) 0x99))
		&& !responseToWrapped.isOk())
		|| (!commandWrapped) || (responseToWrapped.getSW1() == 0x61)) {
			// The counter has already been advanced for a response returned here, which keeps it
			// in step with the card. SW1 0x61 responses are always passed through unchanged.
			return responseToWrapped;
		}
		
		// Error Verification
		if (! responseToWrapped.isOk()) {
			// Status words that keep the session alive
			if ((responseToWrapped.getSW() == 0x6200)
			|| (25217 <= responseToWrapped.getSW() && responseToWrapped.getSW() <= 25344)
			|| (25473 <= responseToWrapped.getSW() && responseToWrapped.getSW() <= 25503)
			|| ((responseToWrapped.getSW() & 0xFFF0) == 0x63C0)
			|| Arrays.asList((short) 0x6700, (short) 0x6884, (short) 0x6982, (short) 0x6983, (short) 0x6A80, (short) 0x6A82, (short) 0x6A88).contains((short) responseToWrapped.getSW())) {
				// In hex, the decimal ranges are 0x6281–0x6300 and 0x6381–0x639F. These statuses,
				// 0x63Cx and the listed codes still go on to MAC verification below; any other
				// error status resets the session.
				skipDec = true;
			}
			
			if (! skipDec) {
				logger.error("Error in Secure Messaging");
				// The call throws, so decryption ends here.
				resetSession();
			}
		}
		
		// PARSE DATA ELEMENT
		Map<String, DataElement> responseWrapped = parseResponse(responseToWrapped.getData());
		// An empty map also covers a null body, which is how a success status with no
		// secure-messaging objects gets refused.
		if (responseWrapped.isEmpty()) {
			logger.warn("Failed to parse Response APDU");
			resetSession();
		}
		
		// Status Word parsed?
		if (responseWrapped.get("status") == null || responseWrapped.get("mac") == null) {
			logger.error("Problem with command status word");
			resetSession();
		}
		
		// INITIAL VECTOR PREPARATION
		byte[] initialVector = null;
		byte[] encodedSsc = null;

		if (usesAes) {
			// With AES, the counter is written as 32 hex digits (16 bytes), e.g. 5 becomes fifteen
			// zero bytes then 05, and encrypted to form the IV. DES uses 16 digits (8 bytes) and a
			// zero IV.
			encodedSsc = HexUtils.hexToBytes(HexStrings.padLeftZeros(sendSequenceCounter.toString(16), 32));
			initialVector = ivCipher.encrypt(encodedSsc);
			block = new byte[16];
		} else {
			encodedSsc = HexUtils.hexToBytes(HexStrings.padLeftZeros(sendSequenceCounter.toString(16), 16));
			initialVector = new byte[8];
			Arrays.fill(initialVector, (byte) 0);
			block = new byte[8];
		}
		
		// Verify Ciphered MAC
		byte[] macInputBytes;
		if (responseWrapped.get("data") != null) {
			macInputBytes = ByteUtils.concatAll(new byte[][] { 
				encodedSsc, 
				responseWrapped.get("data").getBerElement(), 
				responseWrapped.get("status").getBerElement() });
		} else {
			macInputBytes = ByteUtils.concatAll(new byte[][] { 
				encodedSsc, 
				responseWrapped.get("status").getBerElement() });
		}
		// The MAC input is the encoded counter, the full data object if present and the full
		// status object, padded to the cipher block size. Only the first 8 MAC bytes are compared.
		byte[] macBytes = this.macEngine.doFinal(Padding.padIso9797(macInputBytes, block.length));
		
		if (!MessageDigest.isEqual(responseWrapped.get("mac").getBerValue(), ByteUtils.copyRange(macBytes, 0, 8))) {
			logger.error("Cannot authenticate Response MAC");
			resetSession();
		}
		
		// Build DATA BLOCK
		if (responseWrapped.get("data") != null) {
			// The indicator byte was already stripped in parseResponse. A BER-TLV cryptogram is
			// decrypted from its whole value.
			if (responseWrapped.get("data") instanceof CryptogramOfUnstructuredData) {
				responseWrappedData = payloadCipher.decryptWithIv(initialVector, ((CryptogramOfUnstructuredData) responseWrapped.get("data")).getCipherText());
			} else {
				responseWrappedData = payloadCipher.decryptWithIv(initialVector, responseWrapped.get("data").getBerValue());
			}
		}
		// Plaintext is followed by the two status bytes. Without a data object the unwrapped
		// response is just the status word.
		responseUnwrappedData = ByteUtils.concat(responseWrappedData, responseWrapped.get("status").getBerValue());
		
		ResponseAPDU responseToUnwrapped = new ResponseAPDU(responseUnwrappedData);

		logger.debug("Response wrapped   -> " + responseToWrapped.toString());
		logger.debug("Response unwrapped -> " + responseToUnwrapped.toString());

		return responseToUnwrapped;
	}

	/**
	 * Wraps a plain command. The body is built from the encrypted-data object, the expected-length
	 * object and the checksum object, and CLA gets bits 0x0C set, e.g. 0x00 becomes 0x0C.
	 */
	@Override
	public CommandAPDU encrypt(final CommandAPDU commandToUnwrapped) {
		byte[] commandWrappedData = new byte[0];
		byte[] data = new byte[0];
		byte[] calcData = new byte[0];

		// Returns null before init succeeds or for a null command, leaving the counter unchanged.
		if (!initialized || commandToUnwrapped == null) {
			return null;
		}

		// Increment SSC
		sendSequenceCounter = sendSequenceCounter.add(BigInteger.ONE);
		
		// INITIAL VECTOR PREPARATION
		byte[] initialVector = null;
		byte[] encodedSsc = null;
		byte[] block = null;
		
		// Derives the IV from the freshly incremented counter, as decrypt does.
		if (usesAes) {
			encodedSsc = HexUtils.hexToBytes(HexStrings.padLeftZeros(sendSequenceCounter.toString(16), 32));
			initialVector = ivCipher.encrypt(encodedSsc);
			
			block = new byte[16];
		} else {
			encodedSsc = HexUtils.hexToBytes(HexStrings.padLeftZeros(sendSequenceCounter.toString(16), 16));
			initialVector = new byte[8];
			Arrays.fill(initialVector, (byte) 0);
			
			block = new byte[8];
		}
				
		// COMMAND DATA ENCRYPTION
		if (commandToUnwrapped.getNc() > 0) {
			// Even INS codes get the padding-indicator cryptogram (indicator 1), the same form
			// parseResponse builds for tag 0x87; odd INS codes get a BER-TLV cryptogram.
			byte[] encData = payloadCipher.encryptWithIv(initialVector, commandToUnwrapped.getData());
			if ((commandToUnwrapped.getINS() & 0x01) == 0x00) {
				data = new CryptogramOfUnstructuredData(true, 1, encData).getBerElement();
			} else {
				data = new CryptogramOfBerTlv(true, encData).getBerElement();
			}
		}

		// EXPECTED DATA LENGTH ENCODING
		if (!commandToUnwrapped.getCase().equals(CommandAPDU.CaseType.CASE3S) && !commandToUnwrapped.getCase().equals(CommandAPDU.CaseType.CASE3E)) {
			// No length object is added for case 3 commands. An Ne of 65536 uses the alternate tag
			// with two zero bytes.
			if (commandToUnwrapped.getNe() == 65536) {
				calcData = CrtTemplate.encodeTlvValue((byte) UnsecuredNe.tagAlt.value(), new byte[] { 0x00, 0x00 });
			} else if (commandToUnwrapped.getNe() == -1 && commandToUnwrapped.getNc() == 0) {
				// When no Ne is set and there is no data, a zero length object is still sent.
				final UnsecuredNe encodedLe = new UnsecuredNe(true, Integer.valueOf(0));
				calcData = encodedLe.getBerElement();
			} else if (commandToUnwrapped.getNe() != -1) {
				// Any other explicit Ne is encoded as given.
				final UnsecuredNe encodedLe = new UnsecuredNe(true, Integer.valueOf(commandToUnwrapped.getNe()));
				calcData = encodedLe.getBerElement();
			}
		}

		// BUILD CRYPTOGRAM
		byte[] macInputBytes = Padding.padIso9797(ByteUtils.concatAll(encodedSsc, 
            Padding.padIso9797(new byte[] { 
			    (byte) (commandToUnwrapped.getCLA() | 0x0C), 
			    (byte) commandToUnwrapped.getINS(), 
			    (byte) commandToUnwrapped.getP1(), 
			    (byte) commandToUnwrapped.getP2() }, block.length),
			data, calcData), block.length);
		
		// The MAC input is the counter, then the four header bytes padded to a full block, then
		// the data and length objects, with the whole padded again.
		byte[] macBytes = this.macEngine.doFinal(macInputBytes);
		
		byte[] cryptogram = new CryptographicChecksum(Arrays.copyOfRange(macBytes, 0, 8)).getBerElement();
        // The expected length is 256 when the body is at most 255 bytes and the original Ne is at
        // most 256; otherwise it is 65536. For example, a 14-byte body with Ne 32 gives 256.
        commandWrappedData = ByteUtils.concatAll(new byte[][] { data, calcData, cryptogram });

        // Encoded Expected Length
        int Ne = 255 >= commandWrappedData.length && 256 >= commandToUnwrapped.getNe()  ? 256 : 65536;

        // Wrap Command
        CommandAPDU commandToWrapped = new CommandAPDU(commandToUnwrapped.getCLA() | 0x0C, commandToUnwrapped.getINS(), commandToUnwrapped.getP1(), commandToUnwrapped.getP2(), commandWrappedData, Ne);

        // From now on, decrypt unwraps responses instead of passing them through.
        commandWrapped = true;

        logger.debug("Command to wrap -> " + commandToUnwrapped.toString());
        logger.debug("Command wrapped -> " + commandToWrapped.toString());

        return commandToWrapped;
	}

	/**
	 * Opens the protocol for session keys and sets up the ciphers, MAC and counter. It returns
	 * whether the session is initialized, and an already initialized session is not reopened.
	 */
	@Override
	public boolean init(final Key master) throws SecureMessagingException, NoSuchAlgorithmException {
		Map<String, SecretKey> sessionKeys = null;

		// The lock is on the class, so init calls on all instances run one at a time.
		synchronized (SecureMessagingSession.class) {
			if (!initialized) {
				logger.info("== Initialize secure messaging: Start ==");

				try {
					// Open new protocol
					sessionKeys = this.protocol.open(master);
					// All three entries are required; a missing one returns false with nothing set
					// up.
					if (!sessionKeys.containsKey("enc") || !sessionKeys.containsKey("mac") || !sessionKeys.containsKey("ssc")) {
						logger.error("Failed to open protocol");
						logger.info("== Initialize secure messaging: End ==");
						
						return false;
					}
					
					// AES / 3DES Cipher Inizialitation
					this.usesAes = sessionKeys.get("enc").getAlgorithm().contains("AES");
					// The AES path gets a padding cipher for payloads and a no-padding one for IV
					// encryption; the DES path gets only the padding cipher.
					if (this.usesAes) {
						this.payloadCipher = new AesCipher(AesCipher.AesMode.CBC_ISO9797_M2, sessionKeys.get("enc").getEncoded());
						this.ivCipher = new AesCipher(AesCipher.AesMode.CBC_NO_PAD, sessionKeys.get("enc").getEncoded());
					} else {
						this.payloadCipher = new DesCipher(DesCipher.DesMode.CBC_ISO9797_M2, sessionKeys.get("enc").getEncoded());
					}
					
					// AES / 3DES Mac Inizialitation
					macEngine = Mac.getInstance(sessionKeys.get("mac").getAlgorithm(), "BC");
					// The DES MAC is given an explicit zero 8-byte IV; the AES MAC uses the key
					// alone.
					if (usesAes) macEngine.init(sessionKeys.get("mac")); 
					else macEngine.init(sessionKeys.get("mac"), new IvParameterSpec(new byte[8]));
					
					// Sequence-counter Inizialitation
					this.sendSequenceCounter = new BigInteger(HexUtils.bytesToHex(sessionKeys.get("ssc").getEncoded()), 16);
					// Just before this, the ssc entry's encoded bytes are read as an unsigned hex
					// number, e.g. eight zero bytes give 0. The map is then emptied.
					sessionKeys.clear();
					
					// Storing keys
					KeySealer.getInstance().storeKey(master);

					this.initialized = true;
				} catch (TransmitException ex) {
					throw new SecureMessagingException(ex);
				} catch (final MrzParseException ex) {
					throw new MrzParsingException(ex);
				} catch (final InvalidKeyException | InvalidKeySpecException | InvalidAlgorithmParameterException | NoSuchProviderException | GenericServiceException ex) {
					// These key and provider failures are only logged, so initialized stays false
					// and init returns false.
					logger.error("An exception occurred", ex);
				}

				logger.info("== Initialize secure messaging: End ==");
			}
		}
		
		// Reflects either the earlier state or the result of this call.
		return this.initialized;
	}

	@Override
	public boolean isInitialized() {
		return this.initialized;
	}
}
