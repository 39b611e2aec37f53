/*
 * Runs a PIV card session: the constructor selects an application, reads the container discovery
 * map, tries to put a secure wrapper on the channel and reads the pairing and retired-certificate
 * flags. setSecureMode then loads credentials and key containers, can pull retired certificates
 * from an online key history, and links each certificate container to the key pair that has the
 * same key reference. Admin login is a challenge-response: buildCommand asks the card for a
 * challenge, authenticate enciphers it with the supplied key bytes and sends it back. Signing
 * sends one GENERAL AUTHENTICATE command, and processResponse pulls the result out of the nested
 * BER reply. The credentials, keyPairs and keyContainers maps are filled lazily by the init
 * methods, and later steps read them.
 */
package com.dramevik.mw.smartcards.piv;

import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import apdu.command.ApduBuilder;
import apdu.command.GeneralAuthenticate;
import apdu.command.Verify;
import app.card.seal.PasswordSealer;
import app.card.transport.ApduTransceiver;
import app.card.transport.SecureWrapper;
import app.card.container.data.CertificateContainer;
import app.card.container.data.ContainerType;
import app.card.container.data.DiscoveryObject;
import app.card.container.data.KeyHistoryObject;
import card.container.template.CertificateTemplate;
import card.container.template.ExtendedTemplate;
import app.channel.transport.TransportChannel;
import app.credential.AbstractCredential;
import app.credential.CredentialInfo;
import app.credential.PasswordCredential;
import app.card.file.CardUtils;
import app.card.exception.CardCauseException;
import app.card.exception.CardOperationException;
import app.card.exception.CredentialLockedException;
import app.card.exception.CredentialValueException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import app.card.exception.UnknownStatusException;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyParameters;
import app.crypto.keys.KeyParameters.KeyFamily;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.piv.keycontainer.ContainerSession;
import app.piv.keycontainer.KeyContainerDescriptor;
import app.piv.keycontainer.KeyContainerInfo;
import javax.crypto.spec.SecretKeySpec;
import app.piv.AlgorithmId;
import app.piv.ApplicationPropertyTemplate;
import app.piv.KeyHistoryReader;
import app.piv.PivContainer;
import app.piv.PivDataObject;
import app.piv.PivDataReader;
import app.piv.PivKeyId;
import app.mw.core.piv.opacity.OpacitySecureWrapper;
import app.card.aid.AbstractCardSession;
import app.card.aid.KnownAids;
import app.secure.status.Length1290Rule;
import app.crypto.util.EcUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.PaddingUtil;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;
import com.dramevik.mw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mw.icc.iso7816.type.dynauth.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PIVSmartcard extends AbstractCardSession {
	public static final Logger logger = LoggerFactory.getLogger(PIVSmartcard.class);
	/**
	 * Keyed by container description. Being a TreeMap, setSecureMode walks it in sorted key order.
	 */
	public Map<String, PivContainer> dataObjects;
	/**
	 * Keyed by a unique alias built in initKeyList, which clears and refills it as a whole.
	 * buildCommand triggers initKeyList when this map is empty.
	 */
	public Map<String, KeyContainerInfo> keyContainers;
	/**
	 * Starts as an empty history object and is replaced in setSecureMode only when a non-empty key
	 * history container is listed.
	 */
	public KeyHistoryObject retiredCertificates;
	/**
	 * Both flags stay false unless the discovery object is listed, non-empty and read without
	 * error in the constructor.
	 */
	public boolean pairingEnabled, retiredCertsAllowed;
	public ApplicationPropertyTemplate applicationProperties;

	public PIVSmartcard(ApduTransceiver transceiver) throws NoSuchAlgorithmException {
		super(transceiver);
		logger.info("New PIV Smartcard");
		dataObjects = new TreeMap<>();
		keyContainers = new ConcurrentHashMap<>();
		retiredCertificates = new KeyHistoryObject();
		pairingEnabled = false;
		retiredCertsAllowed = false;
		// The chaining rule is set before the first APDU, so selectAid and the discovery reads
		// below already use it.
		cardChannel.setChainer(new Length1290Rule());
		try {
			// A failure is only logged, and applicationProperties then stays null.
			applicationProperties = new ApplicationPropertyTemplate(selectAid(KnownAids.extraAid));
		} catch (CardException2 e) {
			logger.error("PIVSmartcard Contructor: Failed to init the Application Property Template");
		}
		try {
			// If discovery fails, the map stays empty, so the discovery and key history checks
			// later are skipped.
			dataObjects.putAll(PivDataReader.readContainerDiscovery(this));
		} catch (CardException2 e) {
			logger.error("PIVSmartcard Contructor: Failed to init the PIV Data Object map", e);
		}
		SecureWrapper secureWrapper = OpacitySecureWrapper.forSmartcard(this);
		try {
			// The wrapper is installed only when initialize returns true. Reads before this point
			// ran without it, and the cardholder read below goes through it if it was installed.
			if (secureWrapper.initialize(new SecretKeySpec(new byte[1], "OPACITY")))
				cardChannel.setSecureWrapper(secureWrapper);
		} catch (CardException2 e) {
			logger.error("PIVSmartcard Contructor: Failed to init the secure messaging", e);
		}
		// The discovery object must be both listed and non-empty before it is read.
		if (dataObjects.containsKey(ContainerType.DISCOVERY_OBJECT.description)
				&& !dataObjects.get(ContainerType.DISCOVERY_OBJECT.description).isEmpty()) {
			try {
				DiscoveryObject piv = PivDataReader.readCardholderInfo(this);
				pairingEnabled = piv.getDiscoveryData().isPairingCode();
				retiredCertsAllowed = piv.getDiscoveryData().isVirtualContactInterface();
			} catch (CardException2 e) {
				logger.error("PIVSmartcard Contructor: Failed to get the PIV Discovery Object", e);
			}
		}
	}

	@Override
	public final byte[] processResponse(byte[] response, boolean unwrap) {
		logger.debug("extractSignature");
		ConstructedSequence signature = new ConstructedSequence(response, 0, response.length);
		DataElement outer = signature.getDataElements().get(0);
		signature = new ConstructedSequence(outer.getBerValue(), 0, outer.getBerValue().length);
		outer = signature.getDataElements().get(0);
		return outer.getBerValue();
	}

	@Override
	public boolean authenticate(CredentialInfo credential, byte[] password)
			throws CardOperationException, CredentialValueException, StatusWordException, CardCauseException {
		logger.debug("authenticate");
		Objects.requireNonNull(credential, "Null credential");
		Objects.requireNonNull(password, "Null buffer");
		// The lookup compares map values, so the credential must be one of those from
		// initCredentialList. Unlike deAuthenticate, an unknown credential gives false instead of
		// an exception.
		if (!credentials.containsValue(credential)) {
			logger.error("Authenticate: Credential (" + credential.getDisplayName() + ") not found");
			return false;
		}
		// The admin credential is picked out by its label string. That label must match the one
		// initCredentialList adds.
		if (credential.getLabel().equals("ADMINISTRATOR PIN")) {
			logger.debug("authenticateAdmin");
			// The key must be listed as a non-silent container with a symmetric algorithm. An
			// absent container is rejected before get is called.
			if (!keyContainers.containsKey(PivKeyId.CARD_MANAGEMENT.description)
					|| (keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).silent)
					|| (!keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).descriptor.algorithm.family.symmetric)) {
				logger.error("Cannot authenticate as PIV Card Application Administrator. "
						+ PivKeyId.CARD_MANAGEMENT.description + " is missing or wrong type.");
				return false;
			}

			AbstractCardSession.logger.debug("generateRandom");
			byte[] challenge;
			try {
				// buildCommand builds the challenge request. A non-success status raises
				// UnknownStatusException, and the challenge bytes come from the nested reply via
				// unwrapData.
				ResponseApdu r = cardChannel.transmit(buildCommand(32));
				if (!r.isSuccess()) {
					throw new UnknownStatusException(r.getSw());
				}
				challenge = unwrapData(r.getData());
			} catch (CardException2 e) {
				throw new CardCauseException("Transmit error during generate random operation", e);
			}

			byte[] cryptogram;
			try {
				Cipher cipherOut;
				// The container's key family picks the cipher: DES maps to DESede and AES to AES,
				// both ECB without padding. The password bytes are used directly as the key, so a
				// key length the cipher rejects gives InvalidKeyException and false. A challenge
				// that is not a whole number of blocks fails in doFinal and also returns false.
				if (keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).descriptor.algorithm.family
						.equals(KeyFamily.DES)) {
					cipherOut = Cipher.getInstance("DESEDE/ECB/NoPadding");
					SecretKeySpec keySpecOut = new SecretKeySpec(password, "DESEDE");
					// Mode 1 is Cipher.ENCRYPT_MODE.
					cipherOut.init(1, keySpecOut);
				} else if (keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).descriptor.algorithm.family
						.equals(KeyFamily.AES)) {
					cipherOut = Cipher.getInstance("AES/ECB/NoPadding");
					SecretKeySpec keySpecOut = new SecretKeySpec(password, "AES");
					cipherOut.init(1, keySpecOut);
				} else {
					logger.error("Cannot authenticate as PIV Card Application Administrator. Error with algorithm type "
							+ keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).descriptor.algorithm.jceName);
					return false;
				}
				// With NoPadding the output size equals the challenge length. For example, a
				// 16-byte challenge yields 16 bytes: update writes enc_len bytes and doFinal
				// writes the rest from that offset.
				cryptogram = new byte[cipherOut.getOutputSize(challenge.length)];
				int enc_len = cipherOut.update(challenge, 0, challenge.length, cryptogram, 0);
				cipherOut.doFinal(cryptogram, enc_len);
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | ShortBufferException
					| IllegalBlockSizeException | BadPaddingException e) {
				logger.error("Cannot cipher challenge for PIV Card Application Administrator authentifcation. "
						+ e.toString());
				return false;
			}

			// The cryptogram goes in the response field. It is sent with the container's own key
			// reference and the algorithm id mapped from its algorithm.
			Response rspCard = new Response(cryptogram);
			DynamicAuthenticationTemplate authCommand = new DynamicAuthenticationTemplate(null, null, rspCard, null,
					null, null, null);
			ApduBuilder apdu = new GeneralAuthenticate().setChainedIns(true)
					.setKeyRef(keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).descriptor.keyRef)
					.setAlgorithmRef(AlgorithmId.fromAlgorithm(keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).descriptor.algorithm).id)
					.setData(authCommand.getBerElement()).setLe(0);
			try {
				ResponseApdu r = cardChannel.transmit(apdu.build());
				if (!r.isSuccess()) {
					throw new StatusWordException(r.getSw(), "Transmit error during admin auth operation");
				}
			} catch (CardException2 e) {
				throw new CardCauseException("Transmit error during admin auth operation", e);
			}
			// The admin label is recorded as authenticated only after the card accepts the
			// cryptogram.
			authenticatedCredential = "ADMINISTRATOR PIN";
			return true;
		}
		return super.authenticate(credential, password);
	}

	@Override
	public final CommandApdu buildCommand(int size)
			throws CardOperationException, StatusWordException, CardCauseException {
		logger.debug("generateRandomCommand");
		if (keyContainers.isEmpty())
			initKeyList();
		if (!keyContainers.containsKey(PivKeyId.CARD_MANAGEMENT.description)
				|| keyContainers.get(PivKeyId.CARD_MANAGEMENT.description).silent) {
			throw new IllegalStateException("Key Container with alias (" + PivKeyId.CARD_MANAGEMENT.description
					+ ") for random generation is not found");
		}
		Challenge cmd = new Challenge(new byte[0]);
		DynamicAuthenticationTemplate authCommand = new DynamicAuthenticationTemplate(null, cmd, null, null, null,
				null, null);
		return new GeneralAuthenticate().setChainedIns(true).setKeyRef((byte) -101)
				.setAlgorithmRef(AlgorithmId.fromAlgorithm(
						(keyContainers.get(PivKeyId.CARD_MANAGEMENT.description)).descriptor.algorithm).id)
				.setData(authCommand.getBerElement()).setLe(0).build();
	}

	@Override
	public final List<CommandApdu> buildSignCommands(KeyRecord key, byte[] data, KeyAlgorithm algo, HashAlgorithm hash,
			PaddingScheme scheme, boolean unwrap) throws CardException2 {
		logger.debug("signCommand");
		KeyParameters algoCipher = key.algorithm;
		for (AlgorithmId algorithm : AlgorithmId.values()) {
			if (!algorithm.algorithm.equals(algoCipher) || (!algoCipher.family.equals(KeyFamily.RSA)
					&& !algoCipher.family.equals(KeyFamily.ECC)))
				continue;
			boolean checked = false;
			if (key.algorithm.family.equals(KeyFamily.RSA)) {
				// RSA input is padded to the modulus length in bytes. For example, keySize 2048
				// gives 2048 >> 3 = 256 bytes. If the padded result is not exactly 256 bytes,
				// checked stays false and CardOperationException is thrown.
				data = PaddingUtil.padIso7816(data, key.algorithm.keySize >> 3);
				if (data.length == (key.algorithm.keySize >> 3))
					checked = true;
			} else if (key.algorithm.family.equals(KeyFamily.ECC)) {
				// ECC input longer than the key size in bytes keeps only its leading bytes. For
				// example, a 48-byte hash with a 256-bit key is cut to its first 32 bytes. Shorter
				// input is passed through unchanged.
				if ((key.algorithm.keySize >> 3) < data.length) {
					logger.warn("Trim hash to match private key size (" + key.algorithm.keySize + ")");
					data = Arrays.copyOfRange(data, 0,
							(key.algorithm.keySize >> 3) + 0);
				}
				checked = true;
			}
			if (!checked)
				throw new CardOperationException(
						"Input data has invalid length " + data.length + " for algorithm " + algorithm.label);
			Challenge cmd = new Challenge(data);
			// The empty response element asks the card to return the signature in that field.
			// processResponse later extracts it.
			Response rspCard = new Response(new byte[0]);
			DynamicAuthenticationTemplate authCommand = new DynamicAuthenticationTemplate(null, cmd, rspCard, null,
					null, null, null);
			ApduBuilder apdu = new GeneralAuthenticate().setChainedIns(true).setKeyRef(key.keyRef)
					.setAlgorithmRef(algorithm.id).setData(authCommand.getBerElement()).setLe(0);
			return Collections.singletonList(apdu.build());
		}
		throw new IllegalArgumentException("Not a valid RSA or ECC algorithm : " + algoCipher.name());
	}

	@Override
	public final byte[] unwrapData(byte[] response) {
		return processResponse(response, false);
	}

	public Map<String, PivContainer> getDataObjects() {
		// Returns a new map, so callers cannot add or remove the card's entries. The PivContainer
		// values are the same objects, and the sorted order of the TreeMap is not kept.
		return new ConcurrentHashMap<>(dataObjects);
	}

	@Override
	public final void setSecureMode(boolean enforceSecurity) throws CardException2 {
		logger.info("Content Discovery Process -- Start");

		initCredentialList();
		initKeyList();

		logger.info("== Certificate List Init - Start ==");
		keyReferences.clear();
		// Retired certificates are handled only when the secure wrapper is off or the discovery
		// object allows them.
		if (!cardChannel.secureWrapper.isEnabled() || retiredCertsAllowed) {
			if (dataObjects.containsKey(ContainerType.KEY_HISTORY_OBJECT.description)
					&& !dataObjects.get(ContainerType.KEY_HISTORY_OBJECT.description).isEmpty()) {
				retiredCertificates = PivDataReader.readSecurityInfo(this);
				// The on-card count is the first value byte of the tag 193 element in the history
				// template. The log shows 255 when there is no template.
				logger.info("There are "
						+ ((retiredCertificates.template == null) ? 255
								: (int) ((ImplicitOctetString) ((ExtendedTemplate) retiredCertificates.template)
										.getMandatoryElement(new BerTag(193))).getBerValue()[0])
						+ "  on-card retired certificates");
				logger.info(
						"There are " + retiredCertificates.getKeyHistoryCount() + " off-card retired certificates");
				logger.info("URL : " + retiredCertificates.getOnlineUrl());
				// Off-card certificates are fetched only when the history lists some and gives a
				// non-empty URL. A malformed URL is logged and skips the fetch.
				if (retiredCertificates.getKeyHistoryCount() != 0 && !retiredCertificates.getOnlineUrl().isEmpty()) {
					try {
						Map<PivKeyId, X509Certificate> offCardCerts = KeyHistoryReader
								.fetchKeyHistory(new URL(retiredCertificates.getOnlineUrl()));
						for (Map.Entry<PivKeyId, X509Certificate> offCardCert : offCardCerts.entrySet()) {
							// A fetched certificate is stored only if its key id is within the
							// retired range and a container with that reference name exists. An
							// encoding failure for one certificate is logged, and the loop goes on
							// with the next.
							if (CardUtils.isWithinRetiredRange(retiredCertificates, offCardCert.getKey())
									&& dataObjects.containsKey(offCardCert.getKey().referenceName)) {
								try {
									dataObjects.get(offCardCert.getKey().referenceName)
											.load(CertificateTemplate.encodeCertificate(offCardCert.getValue()));
								} catch (CertificateEncodingException | IOException t) {
									logger.error("An exception occurred while storing a container", t);
								}
							}
						}
					} catch (MalformedURLException e) {
						logger.error("Failed to retrieve off-card certificates", e);
					}
				}
			}
		}

		for (String containerName : dataObjects.keySet()) {
			// Only non-empty asymmetric PivDataObject containers become certificate entries. Other
			// container types are handled in the file list pass below.
			if (!(dataObjects.get(containerName) instanceof PivDataObject))
				continue;
			PivDataObject container = (PivDataObject) dataObjects.get(containerName);
			if (container.isEmpty() || !container.fileType.asymmetric)
				continue;
			boolean associated = false;
			// only the first key with a matching reference is associated
			for (KeyRecord key : keyPairs.values()) {
				// A certificate and a key pair are linked when the container's key id equals the
				// key's reference byte.
				if (container.fileType.keyId != key.keyRef)
					continue;
				associated = true;
				ContainerSession containerSession = new ContainerSession(container, key, this);
				// The entry name comes from EcUtils.generateUniqueName, given the names already in
				// keyReferences and the certificate name.
				keyReferences.put(EcUtils.generateUniqueName(keyReferences.keySet(), ((CertificateContainer) container.fileInfo).name), containerSession);
				logger.debug("Certificate found: " + ((CertificateContainer) container.fileInfo).name
						+ " (isEmpty: " + container.isEmpty() + ", isOnline: "
						+ CardUtils.isWithinRetiredRange(retiredCertificates, containerSession.containerInfo.fileType) + ")");
				logger.debug("Association cert/key : " + ((CertificateContainer) container.fileInfo).name + " / "
						+ key.alias + " (0x" + HexUtil.byteToHex(key.keyRef) + ")");
				break;
			}
			// A certificate with no matching key pair is still listed, with a null key.
			if (!associated) {
				ContainerSession containerSession = new ContainerSession(container, null, this);
				keyReferences.put(EcUtils.generateUniqueName(keyReferences.keySet(), ((CertificateContainer) container.fileInfo).name), containerSession);
				logger.debug("Certificate found: " + ((CertificateContainer) container.fileInfo).name
						+ " (isEmpty: " + container.isEmpty() + ", isOnline: "
						+ CardUtils.isWithinRetiredRange(retiredCertificates, containerSession.containerInfo.fileType) + ")");
			}
		}
		logger.info("== Certificate List Init - End ==");

		// Only when security is enforced does each non-empty container that is not a certificate
		// container get a TransportChannel, keyed by its file name.
		if (enforceSecurity) {
			logger.info("== File List Init - Start ==");
			for (PivContainer container_record : dataObjects.values()) {
				if (container_record.isEmpty() || (container_record instanceof PivDataObject))
					continue;
				secureChannelStates.put(container_record.getFileInfo().name,
						new TransportChannel(container_record, this));
			}
			logger.info("== File List Init - End ==");
		}
		logger.info("Content Discovery Process -- End");
	}

	@Override
	public final boolean authenticateWithKey(final Key secretKey) throws CardException2 {
		logger.debug("openSession");
		initCredentialList();
		if ((pairingEnabled) && (credentials.containsKey("PAIRING CODE"))) {
			logger.info("== Smartcard Pairing - Start ==");
			if (!secretKey.getFormat().equals("PAIRING CODE")) {
				logger.error("Unsupported password type: " + secretKey.getFormat());
				logger.info("== Smartcard Pairing - End ==");
				return false;
			} else {
				try {
					if (!authenticate(credentials.get("PAIRING CODE"),
							secretKey.getEncoded())) {
						logger.error("Fail to initialize security conditions");
						logger.info("== Smartcard Pairing - End ==");
						return false;
					}
				} catch (CredentialLockedException e) {
					// A locked credential is rethrown as CredentialValueException. The key is
					// sealed only after the card accepts it.
					throw new CredentialValueException(e);
				}
				PasswordSealer.getInstance().seal(secretKey);
				logger.info("== Smartcard Pairing - End ==");
				return true;
			}
		}
		return true;
	}

	@Override
	public final boolean deAuthenticate(CredentialInfo credential)
			throws CardOperationException, StatusWordException, CardCauseException {
		logger.debug("deAuthenticate");
		Objects.requireNonNull(credential, "Null credential");
		if (!credentials.containsValue(credential))
			throw new CardOperationException("Credential (" + credential.getDisplayName() + ") not found");
		if (credential.getLabel().equals("ADMINISTRATOR PIN")) {
			logger.error("DeAuthenticate Credential (" + credential.getDisplayName() + "): Not Supported");
			return false;
		}
		logger.info("Deauthentication for credential: " + credential.getDisplayName());
		try {
			ResponseApdu r = cardChannel.transmit(new Verify.VerifyReset().setQualifier(credential.getId()).build());
			if (!r.isSuccess())
				throw new StatusWordException(r.getSw());
		} catch (CardException2 e) {
			throw new CardCauseException("Transmit error while deauthenticate", e);
		}
		super.deAuthenticate(credential);
		return true;
	}

	@Override
	public final int parseFileSize(byte[] dontCare) throws SimpleCardException {
		throw new SimpleCardException("Not supported feature");
	}

	/**
	 * Does nothing once any credential is loaded. Otherwise it reads the card's CHV map and then
	 * adds an admin credential under its label, which authenticate and deAuthenticate match by
	 * string.
	 */
	public final void initCredentialList() throws CardException2 {
		if (!credentials.isEmpty())
			return;
		logger.info("== Credential List Init - Start ==");
		credentials.putAll(PivDataReader.readChvMap(this));
		AbstractCredential admin = new PasswordCredential.DefaultPasswordCredential("ADMINISTRATOR PIN", (byte) 0x00,
				(PasswordCredential.PasswordFormat.ASCII_NUMERIC), (byte) 0xFF, (byte) 0x00, (byte) 0xFF, false, false);
		credentials.put(admin.label, admin);
		logger.info("== Credential List Init - End ==");
	}

	public final void initKeyList() throws CardOperationException, StatusWordException, CardCauseException {
		// Both maps are built fresh and then swapped into keyPairs and keyContainers, so entries
		// missing from the card's current list are dropped.
		Map<String, KeyContainerInfo> keyList = new ConcurrentHashMap<>();
		Map<String, KeyContainerDescriptor> keyPairList = new ConcurrentHashMap<>();
		logger.info("== Key List Init - Start ==");
		for (KeyContainerInfo container_record : PivDataReader.readKeyContainers(this)) {
			KeyContainerDescriptor fileRecord = container_record.descriptor;
			String tmpAlias = fileRecord.alias;
			// Only non-silent asymmetric containers become key pairs. If their alias is not
			// already a key, an existing alias whose descriptor is equal is reused, which keeps
			// names stable when this runs again.
			if (!(container_record.silent) && fileRecord.containerId.asymmetric) {
				if (!keyPairs.containsKey(tmpAlias)) {
					for (String alias : keyPairs.keySet()) {
						if (container_record.descriptor.equals(keyPairs.get(alias))) {
							tmpAlias = alias;
							break;
						}
					}
				}
				keyPairList.put(EcUtils.generateUniqueName(keyPairList.keySet(), tmpAlias), container_record.descriptor);
			}
			// Every container goes into keyList, silent and symmetric ones included. This is why
			// the log below counts keyContainers minus keyPairs as free.
			keyList.put(EcUtils.generateUniqueName(keyList.keySet(), tmpAlias), container_record);
		}
		keyPairs.clear();
		keyPairs.putAll(keyPairList);
		keyContainers.clear();
		keyContainers.putAll(keyList);
		logger.debug("Key List Init - End : " + keyPairs.size() + " keys are used / "
				+ (keyContainers.size() - keyPairs.size()) + " are free");
		logger.info("== Key List Init - End ==");
	}
}
