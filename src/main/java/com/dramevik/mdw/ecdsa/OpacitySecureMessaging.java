/*
 * Wraps and unwraps smart-card APDUs in an AES secure-messaging channel whose session keys come
 * from an ephemeral-static ECDH handshake with the card. The static factory picks a P-256 or P-384
 * suite from the application type, or falls back to a no-op wrapper when the card lacks the needed
 * container or suite. init runs the inner OpacityProtocol once to obtain enc, cmac and rmac keys,
 * builds ciphers and MAC engines from them, and may then install itself on the channel and open a
 * session. After that, encrypt and decrypt work in pairs: encrypt sets the flag that tells decrypt
 * whether to unwrap, and decrypt advances the counter that both use to derive IVs. A response that
 * cannot be verified drops every key, so the object must be initialized again before further use.
 */
package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.FailedCredentialException;
import com.dramevik.mdw.exception.FailedSecureMessagingException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.piv.KeyReference;
import com.dramevik.mdw.piv.PivConstants;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexStrings;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.MacEngine;
import com.dramevik.mdw.piv.ProtocolContext;
import com.dramevik.mdw.icc.algorithm.AesCipher;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.iso7816.type.DynamicAuthenticationTemplate;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Response;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptogramOfUnstructuredData;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptographicChecksum;
import com.dramevik.mdw.icc.iso7816.type.sm.PlainValue;
import com.dramevik.mdw.icc.iso7816.type.sm.ProcessingStatus;
import com.dramevik.mdw.icc.iso7816.type.sm.UnsecuredNe;
import com.dramevik.mdw.data.nist.SecureMessagingCertificateSignerContainer;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.apdu.GeneralAuthenticateApdu;
import com.dramevik.mdw.smartcardio.apdu.GetDataApdu;
import com.dramevik.mdw.smartcardio.apdu.SetKeyReferenceApdu;
import com.dramevik.mdw.smartcardio.stack.ISecureMessaging;
import com.dramevik.mdw.smartcardio.stack.ISecureProtocol;
import com.dramevik.mdw.smartcardio.stack.NoOpSecureMessaging;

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
 * Instances are built only through create; the constructor leaves all crypto members null until
 * init succeeds.
 */
public class OpacitySecureMessaging implements ISecureMessaging {

	private static final Logger logger = LoggerFactory.getLogger(OpacitySecureMessaging.class);

	/**
	 * Gates encrypt and decrypt, which both return null while it is false; init sets it and
	 * destroySessionKeys clears it.
	 */
	private boolean initialized = false;
	/**
	 * True when the last command left encrypt wrapped; decrypt unwraps only then, so responses to
	 * pass-through commands come back untouched.
	 */
	private boolean wrapped = false;
	/**
	 * Supplies curve parameters, certificate and signature checks, the fixed info and the X9.63
	 * KDF used by the handshake.
	 */
	private CertificateVerifier cipherSuite;

	/**
	 * The four members below all come from one handshake; they are null before init and after
	 * destroySessionKeys.
	 */
	private MacEngine rmacVerifier;
	private MacEngine cmacSigner;
	/**
	 * ECB is used only to turn the counter into an IV block; CBC with ISO 9797 method 2 padding
	 * carries the data, both under the enc key.
	 */
	private AesCipher ecbCipher;
	private AesCipher cbcCipher;

	/**
	 * Shared by a command and its response: encrypt reads it without changing it, and decrypt
	 * increments it after a successful unwrap.
	 */
	private int sendCounter;

	/**
	 * Gives access to the card containers, application properties and the channel used to send the
	 * handshake APDUs.
	 */
	private ProtocolContext channel;

	private OpacitySecureMessaging(ProtocolContext channel, CertificateVerifier cipherSuite) {
		this.cipherSuite = cipherSuite;

		this.rmacVerifier = null;
		this.cmacSigner = null;
		this.ecbCipher = null;
		this.cbcCipher = null;

		this.channel = channel;
		// init sets the counter back to 1 whenever a new tunnel is opened.
		this.sendCounter = 1;
	}

	/**
	 * Create OPACITY Secure Messaging wrapper
	 * 
	 * @return Secure Messaging object
	 */
	public static ISecureMessaging create(ProtocolContext channel) {

		// The secure-messaging certificate container must be present and non-empty; otherwise a
		// NoOpSecureMessaging is returned and nothing is wrapped.
		if ((!channel.getContainers().containsKey(KeyReference.SECURE_MESSAGING.certAlias))
				|| channel.getContainers().get(KeyReference.SECURE_MESSAGING.certAlias).isEmpty()) {
			logger.error("Cannot initialize PIV Secure Messaging : " + KeyReference.SECURE_MESSAGING.certAlias
					+ " data object is missing.");
			return new NoOpSecureMessaging();
		}

		// Suite type CS2 selects P256Suite and CS7 selects P384Suite; any other type also gets the
		// no-op wrapper.
		if (channel.getApplicationProperties().getType().equals(CurveSuiteBase.SuiteType.CS2)) {
			return new OpacitySecureMessaging(channel, new CertificateVerifier(new P256Suite()));
		} else if (channel.getApplicationProperties().getType().equals(CurveSuiteBase.SuiteType.CS7)) {
			return new OpacitySecureMessaging(channel, new CertificateVerifier(new P384Suite()));
		} else {
			logger.error("Cannot initialize PIV Secure Messaging : Unsupported Cipher Suite");
			return new NoOpSecureMessaging();
		}
	}

	/**
	 * Splits a wrapped response body into "data", "status" and "mac" entries; an empty map signals
	 * any failure, and decrypt treats it as fatal.
	 */
	private static Map<String, byte[]> parseWrappedResponse(byte[] buffer) {

		Map<String, byte[]> parsed = new HashMap<>();

		if (buffer == null) {
			logger.error("Buffer Null");
			return new HashMap<>();
		}

		// The smallest valid body is status plus checksum: with one-byte tags and lengths that is
		// 2 + 2 + 2 + 8 = 14 bytes.
		if (buffer.length < 14) {
			logger.error("Invalid length. Must be at least 14 bits instead of (" + buffer.length + ")");
			return new HashMap<>();
		}

		// Encode implicit tagging as ASN.1 structure to easily decode it
		byte[] implicitBuffer = CrtTemplate.encodeTlvValue((byte) ConstructedSequence.TAG.getValue(), buffer);

		// Decode ASN1 structure
		DataElement decoded;
		// The body arrives as bare TLV elements, so it is first wrapped in a constructed-sequence
		// tag, letting the decoder return one sequence whose children are those elements.
		try {
			decoded = new DefaultElementDecoder().decode(implicitBuffer, 0, implicitBuffer.length);
		} catch (Exception e) {
			logger.error("Invalid TLV encoding", e);
			return new HashMap<>();
		}

		// Check ASN.1 structure
		if (!(decoded instanceof ImplicitConstructedSequence)) {
			logger.error("Invalid TLV parsing");
			return new HashMap<>();
		}

		List<?> contents = ((ImplicitConstructedSequence) decoded).getElementList();

		// Three elements mean cryptogram, status and checksum, in that order; two mean status and
		// checksum only.
		if (contents.size() == 3) {
			// A cryptogram value should be one leading byte plus whole AES blocks, e.g. 33 = 1 + 2
			// × 16; a mismatch is only logged.
			if ((((DataElement) contents.get(0)).getBerValueLength() <= 0)
					|| (((DataElement) contents.get(0)).getBerValueLength() % 16 != 1)) {
				logger.warn("Encoded Encrypted PIV Data is NULL or is not padded");
			}

			// Status must carry exactly two bytes and the checksum exactly eight; otherwise the
			// map is empty.
			if ((((DataElement) contents.get(1)).getTag().getValue() != ProcessingStatus.tag.getValue())
					|| (((DataElement) contents.get(1)).getBerValueLength() != 2)) {
				logger.error("Invalid element for Processing Status ("
						+ HexUtils.bytesToHex(((DataElement) contents.get(1)).getBerElement()) + ")");
				return new HashMap<>();
			}

			if ((((DataElement) contents.get(2)).getTag().getValue() != CryptographicChecksum.tag.getValue())
					|| (((DataElement) contents.get(2)).getBerValueLength() != 8)) {
				logger.error("Invalid element for Encoded Rmac (0x"
						+ HexUtils.bytesToHex(((DataElement) contents.get(2)).getBerElement()) + ")");
				return new HashMap<>();
			}

			// The data value still holds its leading byte, which decrypt strips before decrypting.
			parsed.put("data", ((DataElement) contents.get(0)).getBerValue());
			parsed.put("status", ((DataElement) contents.get(1)).getBerValue());
			parsed.put("mac", ((DataElement) contents.get(2)).getBerValue());
		} else if (contents.size() == 2) {
			// The two-element form has no cryptogram, so decrypt returns only the status bytes.
			if ((((DataElement) contents.get(0)).getTag().getValue() != ProcessingStatus.tag.getValue())
					|| (((DataElement) contents.get(0)).getBerValueLength() != 2)) {
				logger.error("Invalid element for Processing Status ("
						+ HexUtils.bytesToHex(((DataElement) contents.get(0)).getBerElement()) + ")");
				return new HashMap<>();
			}

			if ((((DataElement) contents.get(1)).getTag().getValue() != CryptographicChecksum.tag.getValue())
					|| (((DataElement) contents.get(1)).getBerValueLength() != 8)) {
				logger.error("Invalid element for Encoded Rmac (0x"
						+ HexUtils.bytesToHex(((DataElement) contents.get(1)).getBerElement()) + ")");
				return new HashMap<>();
			}

			parsed.put("status", ((DataElement) contents.get(0)).getBerValue());
			parsed.put("mac", ((DataElement) contents.get(1)).getBerValue());
		} else {
			// Any other element count is rejected with an empty map.
			logger.error(
					"Invalid data structure. Must have 2 elements  instead of (" + contents.size() + ")");
			return new HashMap<>();
		}

		return parsed;
	}

	/**
	 * Drops the session keys and closes the channel after a response that cannot be trusted.
	 *
	 * @return the exception that reports it, for the caller to throw
	 */
	private FailedSecureMessagingException destroySessionKeys() {
		// Clears every key holder and both flags, so encrypt and decrypt return null until init
		// opens a new tunnel.
		logger.error("Error in secure messaging: Destroying Session Keys ...");
		this.ecbCipher = null;
		this.cbcCipher = null;
		this.cmacSigner = null;
		this.rmacVerifier = null;
		this.initialized = false;
		this.wrapped = false;

		// The exception is returned rather than thrown, so callers write "throw
		// destroySessionKeys()" and the keys are cleared first.
		return new FailedSecureMessagingException("Reset Secure Messaging");
	}

	@Override
	public ResponseAPDU decrypt(ResponseAPDU response) throws SecureMessagingException {

		// Stays empty when the response has no cryptogram, so the result then holds only the
		// status bytes.
		byte[] decrypted = new byte[0];

		// Before init, or for a null response, there is nothing to unwrap and null is returned.
		if (!initialized || (response == null)) {
			return null;
		}

		// Responses to unwrapped commands, and any response whose SW1 is 0x61, are returned as
		// received.
		if (wrapped && (response.getSW1() != 0x61)) {
			if (response.isOk()) {
				// A wrapped command whose response cannot be parsed ends the session, as does any
				// non-OK status further down.
				Map<String, byte[]> parsed = parseWrappedResponse(response.getData());
				if (parsed.isEmpty()) {
					logger.warn("Failed to parse Response APDU");
					throw destroySessionKeys();
				}

				if (parsed.get("status") == null) {
					logger.error("Problem with command status word");
					return response;
				}

				// The MAC covers the whole body except its last 10 bytes, which are the checksum
				// element itself: 2 bytes of tag and length plus 8 MAC bytes.
				boolean accepted = rmacVerifier.verifyMac(
						ByteUtils.copyRange(response.getData(), 0, response.getData().length - 10),
						parsed.get("mac"));
				if (!accepted) {
					logger.error("Cannot authenticate Response MAC");
					throw destroySessionKeys();
				} else {
					if (parsed.get("data") != null) {

						// The response IV is the ECB-encrypted counter block prefixed with 0x80;
						// for counter 1 the string is "80 " followed by 29 zeros and a 1, which
						// differs from the command IV only in its first byte.
						byte[] decryptingIv = ecbCipher.encrypt(HexUtils
								.hexToBytes(HexStrings.normalizeHex(String.format("80 %030X", sendCounter))));
						// Byte 0 of the cryptogram value is skipped; only the blocks after it are
						// decrypted.
						decrypted = cbcCipher.decryptWithIv(decryptingIv, Arrays.copyOfRange(parsed.get("data"), 1,
								parsed.get("data").length));
					}
				}

				// The result carries the plaintext followed by the two inner status bytes, which
				// take the place of the outer status word.
				ResponseAPDU result = new ResponseAPDU(ByteUtils.concat(decrypted, parsed.get("status")));
				// Incremented only after a fully verified response, so the next command and its
				// response both use the next counter value.
				sendCounter++;
				logger.debug("Response wrapped   -> " + response.toString());
				logger.debug("Response unwrapped -> " + result.toString());
				return result;

			} else {
				// A non-OK outer status on a wrapped exchange is also treated as a broken channel.
				throw destroySessionKeys();
			}
		} else {
			return response;
		}
	}

	@Override
	public CommandAPDU encrypt(CommandAPDU command) {

		// Before init, or for a null command, null is returned.
		if (!initialized || (command == null)) {
			return null;
		}

		// Commands with these instruction bytes are sent unwrapped
		boolean alreadyEncrypted = false;
		// Commands with these instruction bytes go out as they are, and wrapped is cleared so
		// decrypt passes their responses through.
		for (byte noEncryption : new byte[]{(byte) 0xA4, (byte) 0xC0, (byte) 0x2C}) {
			if (noEncryption == (byte) command.getINS()) {
				alreadyEncrypted = true;
				break;
			}
		}

		if (alreadyEncrypted) {
			wrapped = false;
			return command;
		}

		// Encrypt command body

		byte[] decryptingIv = ecbCipher.encrypt(HexUtils.hexToBytes(String.format("%032X", sendCounter)));
		// The counter becomes 32 hex digits, i.e. one 16-byte block, e.g. counter 1 gives 15 zero
		// bytes then 0x01; its ECB encryption is the CBC IV.
		byte[] encrypted = cbcCipher.encryptWithIv(decryptingIv, command.getData());
		// The ciphertext goes into a cryptogram element whose value starts with an indicator byte,
		// matching the byte that decrypt skips.
		byte[] ciphered = new CryptogramOfUnstructuredData(true, 0x01, encrypted).getBerElement();
		logger.debug("ENC Counter: " + String.format("%032X", sendCounter));
		logger.debug("IV: " + ByteUtils.toHex(decryptingIv));
		logger.debug("Encrypted message: " + ByteUtils.toHex(ciphered));

		// Mac command header (unwrapped header padded with zeroes + command body).

		byte[] messageHeader = new byte[]{(byte) 0x0C, (byte) command.getINS(), (byte) command.getP1(),
				(byte) command.getP2()};
		// The 4-byte header plus this 12-byte block (plain-value tag and zeros) gives 4 + 12 = 16
		// bytes, one full AES block ahead of the body in the MAC input.
		byte[] paddedHeader = new byte[]{(byte) PlainValue.tag.getValue(), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00};
		byte[] ne = new byte[0];
		// An expected-length element is added only when the original command has an Ne; it then
		// appears in both the MAC input and the body.
		if (command.getNe() != -1) {
			ne = new UnsecuredNe(true, 0x00).getBerElement();
		}

		// MAC input order: padded header, cryptogram, then the optional Ne element; changing the
		// order would make the card reject the MAC.
		byte[] macData = ByteUtils.concatAll(messageHeader, paddedHeader, ciphered, ne);
		byte[] macOut = cmacSigner.generateMac(macData);
		// Only the first 8 bytes of the CMAC output go into the checksum element.
		byte[] mac = new CryptographicChecksum(Arrays.copyOfRange(macOut, 0, 8)).getBerElement();
		logger.debug("Encrypted message CMAC and MCV: " + ByteUtils.toHex(macOut));

		// The body sent is cryptogram, Ne element and checksum, without the padded header, which
		// is used only for the MAC.
		byte[] wrappedBuffer = ByteUtils.concatAll(ciphered, ne, mac);
		logger.debug("Full message length: " + wrappedBuffer.length);
		// The wrapped APDU keeps INS, P1 and P2, uses class byte 0x0C and asks for 65536 bytes,
		// the largest extended-length response.
		CommandAPDU result = new CommandAPDU(0x0C, command.getINS(), command.getP1(), command.getP2(), wrappedBuffer,
				65536);
		// Tells decrypt that the matching response must be unwrapped and verified.
		wrapped = true;
		logger.debug("Command to wrap -> " + command.toString());
		logger.debug("Command wrapped -> " + result.toString());
		return result;
	}

	@Override
	public boolean init(Key password) throws SecureMessagingException, NoSuchAlgorithmException {

		// Locks on the class, so init calls on all instances are serialised, not only those on
		// this object.
		synchronized (OpacitySecureMessaging.class) {
			if (!initialized) {
				// Open Secure Messaging
				Map<String, SecretKey> sessionKeys = new HashMap<>();

				// Get Session Keys by running OPACITY protocol
				logger.info("Open Tunnel -- Start");
				try {
					// The password is not passed to the handshake; a thrown key exception is only
					// logged and leaves the map empty, which the next check turns into a false
					// result.
					sessionKeys = new OpacityProtocol().open(null);
				} catch (InvalidKeySpecException | InvalidAlgorithmParameterException | InvalidKeyException e1) {
					logger.error("An exception occurred", e1);
				}

				// All three keys are required; a failed handshake returns an empty map, so this
				// catches every failure path of open.
				if (!sessionKeys.containsKey("enc") || !sessionKeys.containsKey("cmac")
						|| !sessionKeys.containsKey("rmac")) {
					logger.error("Failed to open OPACITY Tunnel");
					logger.info("Open Secure Messaging -- End");
					return false;
				}

				// Both AES modes are built from the same enc key: ECB derives IVs and CBC carries
				// the data.
				ecbCipher = new AesCipher(AesCipher.AesMode.ECB_NO_PAD, sessionKeys.get("enc").getEncoded());
				cbcCipher = new AesCipher(AesCipher.AesMode.CBC_ISO9797_M2, sessionKeys.get("enc").getEncoded());
				cmacSigner = new MacEngine(sessionKeys.get("cmac").getEncoded());
				rmacVerifier = new MacEngine(sessionKeys.get("rmac").getEncoded());
				// The map is cleared once the engines hold the key bytes, so the SecretKey objects
				// are not kept here.
				sessionKeys.clear();

				// A new tunnel always restarts at counter 1 with no pending wrapped command.
				sendCounter = 1;
				initialized = true;
				wrapped = false;

				logger.info("Open Tunnel -- End");

			}

			// Complete Card Authentication if needed
			if (initialized && password.getFormat().equals(channel.getCardType())) {
				// This object is installed on the channel before openSession runs, so it is
				// already in place for anything that call transmits.
				channel.getChannel().setSecureMessaging(this);
				try {
					// A credential value error is rethrown as a credential failure; a generic
					// service error is only logged, and init still reports true.
					channel.openSession(password);
				} catch (CredentialValueException e) {
					throw new FailedCredentialException(e);
				} catch (GenericServiceException e) {
					logger.error("An exception occurred", e);
				}
			}
		}

		// True once the tunnel is open, even when the session step was skipped or failed with a
		// logged service error.
		return initialized;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Runs the key-establishment handshake using the enclosing object's channel and cipher suite;
	 * init creates it each time a tunnel is opened.
	 */
	final class OpacityProtocol implements ISecureProtocol {

		/**
		 * Gives the handshake access to the outer object's cipher suite and channel.
		 */
		private OpacitySecureMessaging session = OpacitySecureMessaging.this;

		private OpacityProtocol() {
		}

		/**
		 * Returns the value of the single response element inside a dynamic authentication
		 * template, or an empty array on any failure.
		 */
		private static byte[] parseAuthResponse(byte[] buffer) {

			if (buffer == null) {
				logger.error("Buffer Null");
				return new byte[0];
			}

			// Bodies shorter than 64 bytes are rejected before decoding.
			if (buffer.length < 64) {
				logger.error("Invalid length. Must be at least 64 bits instead of (" + buffer.length + ")");
				return new byte[0];
			}

			DataElement decoded;
			try {
				decoded = new DefaultElementDecoder().decode(buffer, 0, buffer.length);
			} catch (Exception e) {
				logger.error("Invalid TLV encoding", e);
				return new byte[0];
			}

			if (!(decoded instanceof ImplicitConstructedSequence)) {
				logger.error("Invalid TLV parsing");
				return new byte[0];
			}

			ImplicitConstructedSequence icsDecoded = (ImplicitConstructedSequence) decoded;
			List<?> contents = icsDecoded.getElementList();

			// The outer tag must be the dynamic authentication template and it must hold exactly
			// one element, the response.
			if (icsDecoded.getTag().getValue() != DynamicAuthenticationTemplate.tag.getValue()) {
				logger.error("Invalid Tag. Must be 0x7C instead of (0x"
						+ Integer.toHexString(icsDecoded.getTag().getValue()) + ")");
				return new byte[0];
			}

			if (contents.size() != 1) {
				logger.error("Invalid data structure. Must be 1 instead of (" + contents.size() + ")");
				return new byte[0];
			}

			if (((DataElement) contents.get(0)).getTag().getValue() != Response.TAG.getValue()) {
				logger.error("Invalid tag . Must be 0x82 instead of (0x"
						+ Integer.toHexString(((DataElement) contents.get(0)).getTag().getValue()) + ")");
				return new byte[0];
			}

			// This value is the card's reply: control byte, nonce, auth cryptogram and
			// certificate, which open splits by offset.
			return ((DataElement) contents.get(0)).getBerValue();
		}

		@Override
		public final Map<String, SecretKey> open(Key password)
				throws InvalidKeySpecException,
				InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {

			// Filled only after every certificate check and the key derivation succeed; each
			// failure returns a new empty map instead.
			final Map<String, SecretKey> keys = new HashMap<>();
			final byte[] hostId = PivConstants.HOST_ID;
			final byte[] hostControlByte = PivConstants.HOST_CONTROL_BYTE;

			logger.debug("OPACITY - Encryption parameters");
			logger.debug("Cipher Suite: " + this.session.cipherSuite.getCurve().getSuiteName());
			logger.debug("PRIME : "
				+ ((ECFieldFp) this.session.cipherSuite.getCurve().getCurveSpec()
						.getCurve().getField()).getP().toString(16));
			logger.debug("CURVE_PARAMETER_A : "
				+ this.session.cipherSuite.getCurve().getCurveSpec().getCurve().getA().toString(16));
			logger.debug("CURVE_PARAMETER_B : "
				+ this.session.cipherSuite.getCurve().getCurveSpec().getCurve().getB().toString(16));
			
			KeyPairGenerator kpg;
			KeyPair kp;
			ECPublicKey hostPublicKey = null;
			ECPrivateKey hostPrivateKey = null;

			boolean correctKey = false;
			// Ephemeral host key pairs are generated until one passes all checks below; there is
			// no retry limit.
			while (!correctKey) {
				kpg = KeyPairGenerator.getInstance("EC");
				kpg.initialize(this.session.cipherSuite.getCurve().getCurveSpec(), new SecureRandom());
				kp = kpg.generateKeyPair();
				hostPrivateKey = (ECPrivateKey) kp.getPrivate();
				hostPublicKey = (ECPublicKey) kp.getPublic();

				correctKey = true;

				// The point at infinity is rejected at once.
				if (ECPoint.POINT_INFINITY.equals(hostPublicKey.getW())) {
					correctKey = false;
				} else {
					BigInteger x = hostPublicKey.getW().getAffineX();
					BigInteger y = hostPublicKey.getW().getAffineY();

					// Each coordinate must lie in the range 0 to p - 1 of the curve's prime field.
					BigInteger p = ((ECFieldFp) this.session.cipherSuite.getCurve()
							.getCurveSpec().getCurve().getField()).getP();

					// check OK: x, y in range 0, p-1
					if ((x.compareTo(BigInteger.ZERO) < 0) || (x.compareTo(p) >= 0)
							|| (y.compareTo(BigInteger.ZERO) < 0) || (y.compareTo(p) >= 0)) {
						correctKey = false;
					} else {
						// The point must satisfy y^2 = x^3 + ax + b mod p.
						BigInteger a = this.session.cipherSuite.getCurve().getCurveSpec().getCurve().getA();
						BigInteger b = this.session.cipherSuite.getCurve().getCurveSpec().getCurve().getB();
						BigInteger two = BigInteger.valueOf(2);
						BigInteger three = BigInteger.valueOf(3);

						// check OK: the point satisfies the equation y^2 = x^3
						// +ax+b mod p.
						if (!(y.modPow(two, p)
								.equals(x.modPow(three, p).add(a.multiply(x)).add(b).mod(p))))
							correctKey = false;

						// check OK : coordinates comply with byte length
						// according to the curve in use (security strength)
						if ((x.toString(16).length() != (this.session.cipherSuite.getCurve().getStrengthBits() >> 1))
								|| (y.toString(16).length() != (this.session.cipherSuite.getCurve().getStrengthBits()
										>> 1))) {
							// Both coordinates must have exactly half of getStrengthBits hex
							// digits; a coordinate with a leading zero nibble gives a shorter
							// string and forces another key pair.
							correctKey = false;
						}
					}
				}
			}

			logger.debug("Host Pu Key: X "
					+ hostPublicKey.getW().getAffineX().toString(16) + " - Y "
					+ hostPublicKey.getW().getAffineY().toString(16));

			// Card Verifiable Certificate
			VerifiableCertificate cvcCert = new VerifiableCertificate();
			byte[] encCicc;

			// The host public point is encoded for the challenge and later fed into the fixed info
			// through hostPublicKey.
			byte[] encWe = EncodingUtils.encodePoint(hostPublicKey.getW(),
					hostPublicKey.getParams().getCurve());

			GeneralAuthenticateApdu serviceRequest = GeneralAuthenticateApdu.create()
					.withPaddingIndicator(true);
			// P2 names the secure-messaging key and P1 the curve's id; the challenge is control
			// byte, host id and encoded point, and the empty response element asks the card to
			// answer.
			serviceRequest.setP2(KeyReference.SECURE_MESSAGING.keyId);
			serviceRequest.setP1(this.session.cipherSuite.getCurve().getId());
			SetKeyReferenceApdu.ApduBuilder serviceCommand = serviceRequest.setData(new DynamicAuthenticationTemplate(
					null,
					new Challenge(ByteUtils.concatAll(hostControlByte, hostId, encWe)),
					new Response(new byte[0]), null, null, null, null).getBerElement())
					.setLe(0x00);

			ResponseAPDU service;
			try {
				// A transport error, a status other than 0x9000 or empty data each end the
				// handshake with an empty map.
				service = this.session.channel.getChannel().transmit(serviceCommand.build());
			} catch (CardException e) {
				logger.error("An exception occurred", e);
				return new HashMap<>();
			}

			if ((short) service.getSW() != (short) 0x9000) {
				logger.error(
						" - General Authenticate failed : response is 0x" + Integer.toHexString(service.getSW()));
				return new HashMap<>();
			}

			if (service.getData().length == 0) {
				logger.error(" - General Authenticate failed : response data is not null but empty");
				return new HashMap<>();

			}

			// An empty result means the template or its single response element was invalid.
			byte[] encAWithSignatureComponent = parseAuthResponse(service.getData());
			if (encAWithSignatureComponent.length == 0) {
				logger.error("Parsing GENERAL AUTHENTICATE Response Data: Failed");
				return new HashMap<>();
			}

			// Get data components from general authenticate response

			Map<String, byte[]> components = new HashMap<>();
			// Field size in bytes, used as the length of the card nonce.
			int strengthBytes = this.session.cipherSuite.getCurve().getByteLength();

			if (encAWithSignatureComponent == null) {
				logger.error("Buffer Null");
				components = new HashMap<>();
			} else {

				// The reply must hold at least 1 control byte, n nonce bytes and 16 cryptogram
				// bytes; e.g. with n = 32 the cryptogram is at offsets 33..48 and the certificate
				// starts at 49.
				if (encAWithSignatureComponent.length < 17 + strengthBytes) {
					logger.error("Invalid length. Must be at least" + (17 + strengthBytes)
							+ " bits instead of (" + encAWithSignatureComponent.length + ")");
					components = new HashMap<>();
				} else {
					components.put("cbicc", ByteUtils.copyRange(encAWithSignatureComponent, 0, 1));
					components.put("nicc",
							ByteUtils.copyRange(encAWithSignatureComponent, 1, strengthBytes));
					components.put("authcryptogramicc", ByteUtils.copyRange(encAWithSignatureComponent,
							1 + strengthBytes, 16));
					components.put("cicc",
							ByteUtils.copyRange(encAWithSignatureComponent, 1 + strengthBytes + 16,
									encAWithSignatureComponent.length - (1 + strengthBytes + 16)));
				}
			}
			if (components.isEmpty()) {
				logger.error("Splitting GENERAL AUTHENTICATE Response Data: Failed");
				return new HashMap<>();
			}

			byte[] cbicc = components.get("cbicc");
			byte[] nicc = components.get("nicc");
			byte[] authCryptogramIcc = components.get("authcryptogramicc");

			// Everything after the auth cryptogram is the card's verifiable certificate; a parse
			// failure ends the handshake.
			encCicc = components.get("cicc");

			// Parse and Check Card Verifiable Certificate

			if (!cvcCert.parse(encCicc)) {
				logger.error("Parsing Card Verifiable Certificate: KO");
				return new HashMap<>();
			} else {
				logger.info("Parsing Card Verifiable Certificate: OK");
			}
			// Holds the X.509 signer certificate and the optional intermediate certificate that
			// GET DATA returns.
			SecureMessagingCertificateSignerContainer signerCert = new SecureMessagingCertificateSignerContainer();

			// The card's control byte must be exactly one zero byte.
			if (cbicc.length != 1 || cbicc[0] != 0) {
				logger.error(
						"Protocol Control byte returned by smartcard must be 0 instead of (" + cbicc[0] + ")");
				return new HashMap<>();
			}

			// Reads the secure-messaging container, named by the container tag inside a 0x5C
			// element, using an extended-length APDU.
			SetKeyReferenceApdu.ApduBuilder getDataCommand = GetDataApdu.create()
					.withExtendedFlag(true).setData(CrtTemplate.encodeTlvValue((byte) 0x5C, KeyReference.SECURE_MESSAGING.tag.toBytes()))
					.setLe(0x00);

			ResponseAPDU response;
			try {
				response = this.session.channel.getChannel().transmit(getDataCommand.build());
			} catch (CardException e) {
				logger.error("An exception occurred", e);
				return new HashMap<>();
			}

			// A non-OK status or empty data ends the handshake.
			if (!response.isOk() || (response.getData().length == 0)) {
				logger.error("GET DATA failed : response is 0x" + Integer.toHexString(response.getSW()));
				return new HashMap<>();
			}

			try {
				// A parse error, or a parse that yields no certificate, ends the handshake.
				signerCert.parseSecureMessagingCertificateSigner(response.getData());
			} catch (IOException e) {
				logger.error("An exception occurred", e);
				return new HashMap<>();
			}

			if (signerCert.getCertificate() == null) {
				logger.error("Parsing Secure Messaging Certificate: Failed");
				return new HashMap<>();
			} else {
				logger.info("Parsing Secure Messaging Certificate: OK");
			}

			try {
				// Validity is checked against the current time; expired and not-yet-valid
				// certificates both end the handshake.
				signerCert.getCertificate().checkValidity();
			} catch (CertificateExpiredException e) {
				logger.error("Secure Messaging Certificate: Expired", e);
				return new HashMap<>();
			} catch (CertificateNotYetValidException e) {
				logger.error("Secure Messaging Certificate: Not yet valid", e);
				return new HashMap<>();
			}

			PublicKey certPublicKey = null;

			// Without an intermediate certificate the X.509 key verifies the card certificate
			// directly; a subject key identifier mismatch is only logged at debug level.
			if (signerCert.getIntermediateCvc() == null) {
				// Secure Messaging Certificate Self-Signed Certificate:

				// Check Subject Key Identifier //
				if (ByteUtils.compareRange(cvcCert.getIssuerId(), 0,
						CrtTemplate.toBerBytes(CrtTemplate.toBerBytes(signerCert.getCertificate().getExtensionValue("2.5.29.14"))), 0, 8) != 0) {
					logger.debug("Secure Messaging Certificate: Invalid Subject Key Identifier");
				}

				certPublicKey = signerCert.getCertificate().getPublicKey();
			} else {
				// Check Card Verifiable Certificate Signer //

				// Check inner card verifiable certificate
				if (!signerCert.getIntermediateCvc().isRsaSha256Signed()) {
					// The intermediate certificate must report an RSA SHA-256 signature, its
					// subject must equal the card certificate's issuer, and the X.509 key must
					// verify its signature.
					logger.error(
							"Checking Intermediate CVC: KO - Role ID is " + (signerCert.getIntermediateCvc().isCaRole() ? "ok" : " wrong"));
					return new HashMap<>();

				} else {
					// Check Certificate chain
					if (!MessageDigest.isEqual(signerCert.getIntermediateCvc().getSubjectId(),
							cvcCert.getIssuerId())) {
						logger.error("Checking Intermediate CVC: KO - Certificate Chain is broken");
						return new HashMap<>();

					}

					// Check Subject Key Identifier //
					if (ByteUtils.compareRange(signerCert.getIntermediateCvc().getIssuerId(), 0,
							CrtTemplate.toBerBytes(CrtTemplate.toBerBytes(signerCert.getCertificate().getExtensionValue("2.5.29.14"))), 0, 8) == 0) {
						logger.info("Checking Intermediate CVC: OK");
					} else {
						logger.debug("Checking Intermediate CVC: Invalid Subject Key Identifier");
					}

					try {
						if (this.session.cipherSuite.verifySignature(signerCert.getIntermediateCvc(), signerCert.getCertificate().getPublicKey())) {
							logger.info("Checking Intermediate CVC Digital Signature: OK");
						} else {
							logger.error("Checking Intermediate CVC Digital Signature: KO");
							return new HashMap<>();
						}
					} catch (SignatureException | InvalidKeyException e) {
						logger.error("Checking Intermediate CVC Digital Signature: Failed", e);
						return new HashMap<>();
					}

					// The intermediate certificate's EC point, on the suite's curve, becomes the
					// key that verifies the card certificate.
					ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(signerCert.getIntermediateCvc().getPublicKeyPoint(),
							this.session.cipherSuite.getCurve().getCurveSpec());
					KeyFactory keyFactory = KeyFactory.getInstance("EC");
					certPublicKey = keyFactory.generatePublic(pubKeySpec);
				}

			}

			// Check Card Verifiable Certificate //

			// Check if Card Verifiable Certificate uses the same Elliptic
			// Curve Domain Parameters according to cipherSuite used
			if (this.session.cipherSuite.matchesCurveOid(cvcCert)) {
				logger.info("Checking CVC Public Key Domain Parameters: OK");
			} else {
				logger.error("Checking CVC Public Key Domain Parameters: KO - Version "
						+ cvcCert.getPublicKeyOid().toString() + " not supported");
				return new HashMap<>();
			}

			// Check if Card Verifiable Certificate uses the same Signature
			// Algorithm according to cipherSuite used
			if (this.session.cipherSuite.matchesSignatureOid(cvcCert)) {
				logger.info("Checking CVC Signature Algorithm: OK");
			} else {
				logger.error("Checking CVC Signature Algorithm: KO - Version "
						+ cvcCert.getSignatureAlgorithmOid().toString() + " not supported");
				return new HashMap<>();
			}

			// Check cvc integrity
			if (certPublicKey != null) {
				// Checked only after the curve and signature OIDs match the suite; with no key
				// from either branch the handshake fails.
				try {
					if (this.session.cipherSuite.verifySignature(cvcCert, certPublicKey)) {
						logger.info("Checking CVC Digital Signature: OK");
					} else {
						logger.error("Checking CVC Digital Signature: KO");
						return new HashMap<>();
					}
				} catch (SignatureException | InvalidKeyException e) {
					logger.error("Checking CVC Digital Signature: failed", e);
					return new HashMap<>();
				}
			} else {
				logger.error("Checking CVC Digital Signature: Not Done");
				return new HashMap<>();
			}

			// Compute CICC 
			byte[] cicc = ByteUtils.copyRange(MessageDigest.getInstance("SHA-256").digest(cvcCert.getBody()), 0, 8);

			// cicc is the first 8 bytes of SHA-256 over the card certificate body and feeds both
			// the fixed info and message A; the card's static key is rebuilt from the
			// certificate's point.
			ECPublicKeySpec pubCardKeySpec = new ECPublicKeySpec(cvcCert.getPublicKeyPoint(),
					this.session.cipherSuite.getCurve().getCurveSpec());
			KeyFactory keyFactory = KeyFactory.getInstance("EC");
			ECPublicKey cardPublicKey = (ECPublicKey) keyFactory.generatePublic(pubCardKeySpec);
			// ECDH between the ephemeral host private key and the card's static public key gives
			// the shared secret.
			KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
			keyAgreement.init(hostPrivateKey);
			keyAgreement.doPhase(cardPublicKey, true);
			byte[] sharedSecret = keyAgreement.generateSecret();

			// Binds host id, control byte, host public key, cicc, card nonce and card control byte
			// into the KDF input; an empty result ends the handshake.
			byte[] fixedInfo = this.session.cipherSuite.buildFixedInfo(hostId, hostControlByte, hostPublicKey, cicc, nicc, cbicc);
			if (fixedInfo.length == 0) {
				logger.error("Building OtherInfo: Failed");
				return new HashMap<>();
			}

			// X9.63 KDF over the shared secret with the fixed info; the output length depends on
			// the curve's modulus bits.
			byte[] kdfMaterial = this.session.cipherSuite.kdfX963(sharedSecret, this.session.cipherSuite.getCurve().getModulusBits(), fixedInfo);
			byte[] kR;

			if (kdfMaterial == null) {
				logger.error("Key Derivation Function : Failed");
				return new HashMap<>();
			}

			try {
				// The keying material is split by splitIntoBlocks using modulus bits >> 5; block
				// order is fixed: kR first, then cmac, enc and rmac.
				List<ByteBuffer> blocks = ByteUtils.splitIntoBlocks(kdfMaterial, this.session.cipherSuite.getCurve().getModulusBits() >> 5);

				kR = blocks.get(0).array();

				// Secure Messaging Session keys
				keys.put("cmac", new SecretKeySpec(blocks.get(1).array(), "AES"));
				keys.put("enc", new SecretKeySpec(blocks.get(2).array(), "AES"));
				keys.put("rmac", new SecretKeySpec(blocks.get(3).array(), "AES"));

			} catch (IOException e) {
				logger.error("Parsing KDF Keying Material: Failed", e);
				return new HashMap<>();
			}
			// The shared secret is zeroed once the keys are built, since it is not needed again.
			Arrays.fill(sharedSecret, (byte) 0);

			// Compute A
			byte[] calculatedPublicKey = hostPublicKey.getEncoded();
			// The last getStrengthBits >> 1 bytes of the host key's encoding are taken as the
			// point component of message A.
			byte[] componentW = Arrays.copyOfRange(calculatedPublicKey,
					calculatedPublicKey.length - (this.session.cipherSuite.getCurve().getStrengthBits() >> 1),
					calculatedPublicKey.length);
			// Message A is a fixed prefix, cicc, host id and that component; the card's cryptogram
			// must be a MAC of it under kR.
			byte[] messageA = ByteUtils.concatAll(HexUtils.hexToBytes("4B435F315F56"), cicc, hostId, componentW);

			// A mismatch means the card derived different keys, so the session keys are discarded
			// and an empty map is returned.
			if (!MacEngine.verifyWithKey(kR, messageA, authCryptogramIcc)) {
				logger.error("Checking Auth Cryptogram ICC: KO");
				logger.error("Encoded Host Public Key: " + HexUtils.bytesToHex(componentW));
				return new HashMap<>();
			} else {
				logger.info("Checking Auth Cryptogram ICC: OK");
			}

			// kR is used only for this check and is zeroed before the session keys are returned.
			Arrays.fill(kR, (byte) 0);

			return keys;
		}
	}
}
