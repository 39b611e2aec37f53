/*
 * Builds the APDU sequences this card needs for key generation and import, certificate and file
 * writes, deletion, signing and deciphering, and sends some card commands directly, on top of the
 * PKCS#15 base class. Most protected builders only assemble and return command lists, each usually
 * starting by selecting the directory's AID prefix and then its child DF. Verification,
 * invalidation and the biometric-template probe do reach the card, through the inherited channel
 * or executeCredentialOperation. Credential lookup reads the inherited keys, securityObjects,
 * dataObjects and credentials maps. When those give nothing, it falls back to PIN or biometric
 * credentials built for the current ADF.
 */
package com.dramevik.mdw.authentic;

import com.dramevik.mdw.acr.CredentialLookup;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.FileCommandType;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.asn1.KeyListContainer;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.card.BioAuthTemplate;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.PasswordCredential;
import com.dramevik.mdw.credential.p15.P15BiometricCredential;
import com.dramevik.mdw.credential.p15.PinCredential;
import com.dramevik.mdw.ias.ExtendedLengthCheck;
import com.dramevik.mdw.data.nist.BiometricGroupContainer;
import com.dramevik.mdw.data.security.SecurityData;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.fcp.FileControlParameters;
import com.dramevik.mdw.fcp.security.CipherMechanism;
import com.dramevik.mdw.fcp.security.KeyUsage;
import com.dramevik.mdw.fcp.security.MseDataObject;
import com.dramevik.mdw.fcp.security.MseTag;
import com.dramevik.mdw.fcp.security.PinUsagePolicy;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.algorithm.CardDataParser;
import com.dramevik.mdw.icc.nist.BiometricInformationGroupTemplate;
import com.dramevik.mdw.pace.IsoPublicKey;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.security.p15.P15PrivateKey;
import com.dramevik.mdw.security.p15.P15PrivateKeyRecord;
import com.dramevik.mdw.security.p15.PinRecord;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.apdu.SetKeyReferenceApdu;
import com.dramevik.mdw.smartcardio.apdu.CreateFileApdu;
import com.dramevik.mdw.smartcardio.apdu.DeleteFileApdu;
import com.dramevik.mdw.smartcardio.apdu.GenerateKeyPairApdu;
import com.dramevik.mdw.smartcardio.apdu.GetDataApdu;
import com.dramevik.mdw.smartcardio.apdu.ManageSecurityEnvironmentApdu;
import com.dramevik.mdw.smartcardio.apdu.PerformSecurityOperation;
import com.dramevik.mdw.smartcardio.apdu.PutDataApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu;
import com.dramevik.mdw.smartcardio.apdu.VerifyApdu;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;
import com.dramevik.mdw.smartcardio.apdu.ResponseType;
import com.dramevik.mdw.smartcardio.apdu.SelectMode;
import com.dramevik.mdw.smartcardio.securityoperation.checksum.ChecksumSecurityOperation;

import java.io.IOException;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card-specific subclass of AbstractPkcs15Card; every overriding method here is final, so
 * subclasses cannot change any of these card operations.
 */
public class AuthenticSmartcard extends AbstractPkcs15Card {

	private static final Logger logger = LoggerFactory.getLogger(AuthenticSmartcard.class);

	/**
	 * Sets ExtendedLengthCheck as the chaining policy on the inherited channel and the inherited
	 * maxReadLength to 255, so both apply before any command is built or sent through this
	 * instance.
	 */
	public AuthenticSmartcard(SecureCardStack securityAdapter) {
		super(securityAdapter);
		logger.info("New Authentic Smartcard");
		this.channel.setChaining(new ExtendedLengthCheck());
		this.maxReadLength = 255;
	}

	/**
	 * Returns, rather than runs, the credential that guards cardOperation on the object called
	 * name. The maps are tried in the order keys, securityObjects, dataObjects, credentials, so a
	 * name in several maps uses the first. Within an access list the first credential whose type
	 * equals credType wins. Returns null when the keys or dataObjects branch finds nothing, or
	 * when name is only a credential. Throws DataException when name is in none of the maps.
	 */
	@Override
	public final Credential performOperation(CardOperation cardOperation, String name,
			Credential.CredentialType credType) throws DataException {
		logger.debug("findCredential");

		// Creation and key-pair generation have no existing object, so name is ignored: Password
		// gives the password fallback, and every other type gives the biometric one.
		if (cardOperation.equals(CardOperation.FILE_CREATE) || cardOperation.equals(CardOperation.KEY_CREATE)
				|| cardOperation.equals(CardOperation.KEY_PAIR_GENERATE)) {
			if (credType.equals(Credential.CredentialType.Password)) {
				return findPasswordCredential();
			} else {
				return findBiometricCredential();
			}
		} else if (keys.containsKey(name)) {

			// The access code depends on both the operation and whether the key's application
			// owner is enabled, so one operation can map to different codes for different keys.
			// Values in keys are cast to P15PrivateKeyRecord; any other type throws
			// ClassCastException.
			SdoCommandType cardOperationCode = SdoCommandType.fromSecurityOperation(cardOperation,
					((P15PrivateKeyRecord) keys.get(name)).getAppOwner().isEnabled());
			if (((P15PrivateKeyRecord) keys.get(name)).getAccessControlMap().containsKey(cardOperationCode)) {
				for (Credential cred : ((P15PrivateKeyRecord) keys.get(name)).getAccessControlMap()
						.get(cardOperationCode)) {
					if (cred.getType().equals(credType)) {
						return cred;
					}
				}
				// Reached only when the key has an access list for this code but no credential of
				// the requested type. A biometric request then falls back only if the card holds a
				// non-empty biometric template; otherwise control falls through to return null.
				if (credType.equals(Credential.CredentialType.Biometric) && isSecureMessagingActive()) {
					return findBiometricCredential();
				}
			}

		} else if (securityObjects.containsKey(name)) {

			FileCommandType fileCommand = FileCommandType.fromFileOperation(cardOperation);
			if (((P15PrivateKey) securityObjects.get(name)).getAccessRules().containsKey(fileCommand)) {
				for (Credential cred : ((P15PrivateKey) securityObjects.get(name)).getAccessRules()
						.get(fileCommand)) {
					if (cred.getType().equals(credType)) {
						return cred;
					}
				}
			}
			// Unlike the keys branch, this fallback runs whenever no matching rule credential is
			// found, including when the operation has no rule at all, so this branch never reaches
			// the final return null. For example, Biometric gives findBiometricCredential on both
			// sides of the template check, and Password gives findPasswordCredential.
			if (credType.equals(Credential.CredentialType.Biometric) && isSecureMessagingActive()) {
				return findBiometricCredential();
			} else if (credType.equals(Credential.CredentialType.Password)) {
				return findPasswordCredential();
			} else {
				return findBiometricCredential();
			}

		} else if (dataObjects.containsKey(name)) {

			FileCommandType fileCommand = FileCommandType.fromFileOperation(cardOperation);
			if (((SecurityData) dataObjects.get(name)).getAccessConditions().containsKey(fileCommand)) {
				for (Credential cred : ((SecurityData) dataObjects.get(name)).getAccessConditions().get(fileCommand)) {
					if (cred.getType().equals(credType)) {
						return cred;
					}
				}
			}

		} else if (!credentials.containsKey(name)) {
			throw new DataException("Alias Not Found: " + name);
		}
		return null;
	}

	/**
	 * Ignores algo and keySize; the card's response bytes go straight into IsoPublicKey.parse, so
	 * they must already be in the form that parser accepts.
	 */
	@Override
	protected final IsoPublicKey parseKeyPairResponse(KeyAlgorithm algo, int keySize, byte[] pubKey) throws DataException {
		logger.debug("getPublicKey");

		IsoPublicKey publicKey = new IsoPublicKey();
		publicKey.parse(pubKey);
		return publicKey;
	}

	@Override
	protected final CommandAPDU buildDeleteKeyApdu(KeyRecordInfo key) throws DataException {

		// A single PUT DATA in alternate-tag form; the key is addressed by algorithm code and
		// reference rather than by path, so no select commands precede it.
		PutDataApdu deleteKey = PutDataApdu.create().withAlternateTag(true);

		int algoID = 0;

		// Maps bit length to the card's algorithm code: RSA 1024 to 8, 2048 to 12, ECC 256 to 13,
		// 384 to 14. Other lengths within RSA or ECC leave the code at 0 without an exception; any
		// other family throws.
		if (key.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
			switch (key.getAlgorithm().privBitLength) {
			case 1024: {
				algoID = 8;
				break;
			}
			case 2048: {
				algoID = 12;
				break;
			}
			}
		} else if (key.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
			switch (key.getAlgorithm().privBitLength) {
			case 256: {
				algoID = 13;
				break;
			}
			case 384: {
				algoID = 14;
				break;
			}
			}
		} else {
			throw new DataException("This algorithm type \"" + key.getAlgorithm().type.name() + "\" is not supported");
		}
		// Data is template 0xA1 (byte -95) holding tag 0x80 with the algorithm code and tag 0x83
		// with the reference's low seven bits. For example, an RSA 2048 key with keyRef 0x83 gives
		// inner values 12 and 0x03.
		return deleteKey.setData(CrtTemplate.encodeTlvValue((byte) -95,
				ByteUtils.concat(CrtTemplate.encodeTlv((byte) -128, (byte) algoID),
						CrtTemplate.encodeTlv((byte) -125, (byte) (key.getKeyRef() & 0x7F))))).build();

	}

	/**
	 * Returns commands in the order the card must run them: select prefix, select child DF with
	 * FCI, PUT DATA with the algorithm code, create the key's descriptor EF, select it, write the
	 * encoded descriptor, then GENERATE KEY PAIR. Unknown algorithms leave the code at 0 instead
	 * of throwing, unlike buildWriteKeyApdus.
	 */
	@Override
	protected final List<CommandAPDU> buildGenerateKeyPairApdus(EfDirectory directory, KeyAlgorithm algorithm, int size,
			OctetStringValue desc, byte[] keyId) throws GenericServiceException {
		logger.debug("generateAsymmetricKeyPairCommand");

		List<CommandAPDU> commands = new ArrayList<CommandAPDU>();

		commands.add(SelectApdu.SelectFileApdu.create().setPath(directory.getAidPrefix().getValue()).build());
		commands.add(SelectApdu.SelectChildDfApdu.create().setPath(directory.getAidSuffix().getValue())
				.setResponseMode(ResponseType.RETURN_FCI).build());

		int algoID = 0;

		if (algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
			switch (algorithm) {
			case R1024:
				algoID = 8;
				break;
			case R2048:
				algoID = 12;
				break;
			default:
				break;
			}
		} else if (algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
			switch (algorithm) {
			case P256:
				algoID = 13;
				break;
			case P384:
				algoID = 14;
				break;
			default:
				break;
			}
		}
		commands.add(PutDataApdu.create().withAlternateTag(true).setData(CredentialApdus
				.buildCredentialCommand((byte) algoID, size, new byte[] {})).build());

		// Creates the descriptor EF named keyId under the selected DF with a fixed size of 37; the
		// key-import builder uses the same size.
		commands.add(CreateFileApdu.create()
				.setData(CredentialApdus.buildFcpSelect((short) 37, keyId, new byte[] {})).build());

		// The first key in the directory gets access rule 3 and later ones get 1. The check must
		// run before the PinRecord below is added, or even the first key would get 1.
		int accessRule = 3;
		if (!directory.getCspKeys().isEmpty()) {
			accessRule = 1;
		}

		// Container entry describing the new key
		KeyListContainer algDesc = CrtTemplate.buildMechanismInfo(desc, keyId[1], accessRule);
		// keyId[1] is read just above, so keyId needs at least two bytes. The ASN.1 encoder writes
		// backwards into a stream that starts at 1000 bytes and may grow; getArray then yields the
		// encoding in order.
		ReverseByteArrayOutputStream reverseOutputStream = new ReverseByteArrayOutputStream(1000, true);
		try {
			algDesc.encode(reverseOutputStream);
		} catch (IOException e) {
			throw new GenericServiceException("Error when encoding CSPKeyContainerIdsExtended", e);
		}

		// The directory's key list changes while the commands are only being built, before the
		// card has run them. Calling this builder again for the same directory adds another
		// record.
		directory.getCspKeys().add(new PinRecord(algDesc, keyId, directory));

		// Selects the new EF relative to the current DF without FCI, so the UPDATE BINARY chunks
		// that follow write from offset 0 into that file.
		commands.add(SelectApdu.SelectFileApdu.create().setPath(keyId)
				.setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF).setResponseMode(ResponseType.RETURN_NONE)
				.build());
		commands.addAll(buildUpdateBinaryApdus((short) 0, reverseOutputStream.getArray()));

		// Data is template 0xAC (byte -84) holding tag 0x80 with the algorithm code and tag 0x83
		// with the low eight bits of size.
		commands.add(
				GenerateKeyPairApdu.create().withGenerateFlag(true)
						.setData(CrtTemplate
								.encodeTlvValue((byte) -84,
										ByteUtils.concat(CrtTemplate.encodeTlv((byte) -128, (byte) algoID),
												CrtTemplate.encodeTlv((byte) -125, (byte) size))))
						.setLe(0).build());

		return commands;
	}

	/**
	 * Imports existing key material with the same select, PUT DATA, create, select and
	 * descriptor-write sequence as generation. It adds a second PUT DATA carrying the key
	 * components and has no generation step. Unsupported algorithms throw DataException before any
	 * command or directory record is produced.
	 */
	@Override
	protected final List<CommandAPDU> buildWriteKeyApdus(EfDirectory directory, KeyComponents keyPair, int size,
			byte[] keyId, byte[] desc) throws GenericServiceException {
		logger.debug("writePrivateKeyCommand");

		List<CommandAPDU> commands = new ArrayList<CommandAPDU>();

		commands.add(SelectApdu.SelectFileApdu.create().setPath(directory.getAidPrefix().getValue()).build());
		commands.add(SelectApdu.SelectChildDfApdu.create().setPath(directory.getAidSuffix().getValue())
				.setResponseMode(ResponseType.RETURN_FCI).build());

		int algoID = 0;

		if (keyPair.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
			if (keyPair.getKeyAlgorithm().equals(KeyAlgorithm.R1024)) {
				algoID = 8;
			} else if (keyPair.getKeyAlgorithm().equals(KeyAlgorithm.R2048)) {
				algoID = 12;
			} else {
				throw new DataException("Key size " + keyPair.getKeyAlgorithm().privBitLength + " is not supported");
			}
		} else if (keyPair.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
			if (keyPair.getKeyAlgorithm().equals(KeyAlgorithm.P256)) {
				algoID = 13;
			} else if (keyPair.getKeyAlgorithm().equals(KeyAlgorithm.P384)) {
				algoID = 14;
			} else {
				throw new DataException("Key size " + keyPair.getKeyAlgorithm().privBitLength + " is not supported");
			}
		} else {
			throw new DataException("Invalid key algorithm: " + keyPair.getKeyAlgorithm().name);
		}

		commands.add(PutDataApdu.create().withAlternateTag(true).setData(CredentialApdus
				.buildCredentialCommand((byte) algoID, size, new byte[] {})).build());

		SetKeyReferenceApdu.ApduBuilder writeRecord;
		// RSA sends the CRT parts P, Q, QInv, DP and DQ plus modulus and exponent; ECC sends the
		// private and public points. The family was validated above, so exactly one branch runs.
		if (keyPair.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
			writeRecord = PutDataApdu.create().withAlternateTag(true).setData(CredentialApdus.buildCredentialRecord(
					(byte) algoID, size, keyPair.getComponent(KeyComponents.KeySpecField.privateP),
					keyPair.getComponent(KeyComponents.KeySpecField.privateQ),
					keyPair.getComponent(KeyComponents.KeySpecField.privateQInv),
					keyPair.getComponent(KeyComponents.KeySpecField.privateDP),
					keyPair.getComponent(KeyComponents.KeySpecField.privateDQ),
					keyPair.getComponent(KeyComponents.KeySpecField.publicModulus),
					keyPair.getComponent(KeyComponents.KeySpecField.publicExponent)));
			commands.add(writeRecord.build());
		} else if (keyPair.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
			writeRecord = PutDataApdu.create().withAlternateTag(true)
					.setData(CredentialApdus.buildCredentialPolicy((byte) algoID, size,
							keyPair.getComponent(KeyComponents.KeySpecField.eccPrivatePoint),
							keyPair.getComponent(KeyComponents.KeySpecField.eccPublicPoint)));
			commands.add(writeRecord.build());
		}

		commands.add(CreateFileApdu.create()
				.setData(CredentialApdus.buildFcpSelect((short) 37, keyId, new byte[] {})).build());

		int accessRule = 3;
		if (!directory.getCspKeys().isEmpty()) {
			accessRule = 1;
		}

		// Container entry describing the new key
		KeyListContainer algDesc = CrtTemplate.buildMechanismInfo(new OctetStringValue(desc), keyId[1], accessRule);
		ReverseByteArrayOutputStream reverseOutputStream = new ReverseByteArrayOutputStream(1000, true);
		try {
			algDesc.encode(reverseOutputStream);
		} catch (IOException e) {
			throw new GenericServiceException("Error when encoding CSPKeyContainerIdsExtended", e);
		}

		directory.getCspKeys().add(new PinRecord(algDesc, keyId, directory));

		// Unlike generation, no response mode is set here, so the builder's default applies.
		commands.add(SelectApdu.SelectFileApdu.create().setPath(keyId)
				.setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF).build());
		commands.addAll(buildUpdateBinaryApdus((short) 0, reverseOutputStream.getArray()));
		return commands;

	}

	/**
	 * Creates an EF sized to the certificate's encoding, selects it and writes the bytes from
	 * offset 0; unlike the key builders, no directory state changes.
	 */
	@Override
	protected final List<CommandAPDU> buildWriteCertificateApdus(EfDirectory directory, Certificate certificate,
			byte[] certId) throws GenericServiceException {
		logger.debug("writeCertificateCommand");
		List<CommandAPDU> commands = new ArrayList<CommandAPDU>();
		byte[] certBytes;
		try {
			certBytes = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new GenericServiceException("X.509 Certificate Encoding Exception", e);
		}

		// The length is later cast to short for the file size, so 32767 is the largest value that
		// stays positive; 32768 would become -32768.
		if (32767 < certBytes.length) {
			throw new IllegalStateException("An error occurred while writing certificate",
					new ArithmeticException("Certificate size is greater than 65535: " + Integer.toString(certBytes.length)));
		}

		commands.add(SelectApdu.SelectFileApdu.create().setPath(directory.getAidPrefix().getValue()).build());
		commands.add(SelectApdu.SelectChildDfApdu.create().setPath(directory.getAidSuffix().getValue())
				.setResponseMode(ResponseType.RETURN_FCI).build());

		commands.add(CreateFileApdu.create()
				.setData(CredentialApdus.buildFcpSelect((short) certBytes.length, certId, new byte[] {})).build());

		commands.add(SelectApdu.SelectFileApdu.create().setPath(certId)
				.setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF).build());
		commands.addAll(buildUpdateBinaryApdus((short) 0, certBytes));

		return commands;
	}

	/**
	 * Deletes an EF by identifier under the application DF; a null or empty alias throws before
	 * any command is built.
	 */
	@Override
	protected final List<CommandAPDU> buildDeleteFileApdu(EfDirectory directory, byte[] alias) {
		logger.debug("deleteCommand");

		List<CommandAPDU> commands = new ArrayList<CommandAPDU>();

		if (alias == null || alias.length == 0) {
			throw new NullPointerException("Null file identifier");
		}
		commands.add(SelectApdu.SelectFileApdu.create().setPath(directory.getAidPrefix().getValue()).build());
		commands.add(SelectApdu.SelectChildDfApdu.create().setPath(directory.getAidSuffix().getValue())
				.setResponseMode(ResponseType.RETURN_FCI).build());
		commands.add(DeleteFileApdu.create().setPath(alias).setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF)
				.build());
		return commands;
	}

	/**
	 * The size check compares against offset + length, sent as two big-endian bytes inside tag
	 * 0x80 wrapped in tag 0x62, with obj[0] and obj[1] as P1 and P2. For example, size 200, offset
	 * 150 and length 100 give 250, encoded 0x00 0xFA; values above 65535 keep only their low 16
	 * bits. The write chunks come from content, not length.
	 */
	@Override
	protected final List<CommandAPDU> buildUpdateBinaryApdu(byte[] obj, short offset, int size, int length,
			byte[] content) {
		logger.debug("updateObjectDirectoryFileCommand");

		List<CommandAPDU> commands = new ArrayList<CommandAPDU>();

		// Grow the file when the new content ends beyond its current size
		if (size < offset + length) {
			commands.add(PutDataApdu.create().withAlternateTag(true).setP1(obj[0]).setP2(obj[1])
					.setData(CrtTemplate.encodeTlvValue((byte) 98, CrtTemplate.encodeTlvValue((byte) -128,
							new byte[] { (byte) ((offset + length) >> 8), (byte) (offset + length) })))
					.build());
		}
		commands.addAll(buildUpdateBinaryApdus(offset, content));

		return commands;

	}

	/**
	 * Sends VERIFY for a credential that is already registered and returns true only if that
	 * credential resolves back to a name in the credentials map. An unregistered credential gives
	 * false without touching the card.
	 */
	@Override
	public final boolean verifyCredentialSignature(Credential credential, byte[] pinValue)
			throws DataException, CredentialValueException, GenericSWException, TransmitException {
		logger.debug("authenticate");
		VerifyApdu verifyPin = VerifyApdu.create();

		Objects.requireNonNull(credential, "Null credential");
		Objects.requireNonNull(pinValue, "Null buffer");

		if (!credentials.containsValue(credential)) {
			logger.error("Authenticate: Credential (" + credential.getDescription() + ") not found");
			return false;
		}

		logger.info("Authentication with credential: " + credential.getDescription());

		// Passwords are addressed through P2 and padded by the credential itself. Any other type
		// sends a biometric template with the qualifier flag and does not set P2 here.
		if (credential.getType().equals(Credential.CredentialType.Password)) {
			verifyPin.setP2(CredentialApdus.encodeCredentialId(
					CredentialApdus.CredentialAction.CredentialIdToBeVerified, credential.getId()));
			byte[] paddedCredential = ((PasswordCredential) credential).padCredentialValue(pinValue);
			verifyPin.setData(paddedCredential);
		} else {
			verifyPin.withQualifier(true).setData(BioAuthTemplate.buildTemplate(pinValue, (byte) 0, false));
		}
		// Cleared before sending so that, if executeCredentialOperation throws, no earlier
		// authentication stays recorded; it is set again only after the command returns.
		this.authenticatedId = "";
		executeCredentialOperation(verifyPin.build());
		this.authenticatedId = CredentialLookup.findName(this.credentials, credential);
		return this.credentials.containsKey(this.authenticatedId);

	}

	/**
	 * Accepts any key, including null, sends nothing and always reports success.
	 */
	@Override
	public final boolean openSession(Key key) {
		return true;
	}

	/**
	 * Accepts only NONE or RSA_PKCS1 padding; a null paddingScheme throws NullPointerException
	 * from the equals call. RSA keys use the PKCS#1 mechanism and ECC keys ECDH, and any other
	 * family throws DataException.
	 */
	@Override
	protected final List<CommandAPDU> buildDecipherCommands(KeyRecordInfo key, byte[] encryptedData,
			SignatureScheme.PaddingScheme paddingScheme) throws DataException {
		logger.debug("decipherCommand");

		List<CommandAPDU> commands = new ArrayList<>();

		if (key == null || encryptedData == null) {
			throw new NullPointerException("Null key record or data");
		}

		if (!paddingScheme.equals(SignatureScheme.PaddingScheme.NONE)
				&& !paddingScheme.equals(SignatureScheme.PaddingScheme.RSA_PKCS1)) {
			throw new DataException("Invalid padding mechanism for smartcard: " + paddingScheme.name);
		}

		CipherMechanism algorithm;
		if (key.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
			algorithm = CipherMechanism.RSAwithPKCS1mechanism;
		} else if (key.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
			algorithm = CipherMechanism.ECDH;
		} else {
			throw new DataException("Invalid key algorithm: " + key.getAlgorithm().name);
		}

		// The MSE sets the confidentiality environment with no hash and the reference's low seven
		// bits. PSO DECIPHER comes after it in the list so it runs under that environment.
		MseDataObject mse = PinUsagePolicy.create(MseTag.CONFIDENTIALITY, algorithm, null,
				(byte) (key.getKeyRef() & 0x7F));
		commands.add(ManageSecurityEnvironmentApdu.create()
				.setOperationBit(ManageSecurityEnvironmentApdu.OperationBit
						.fromBit(KeyUsage.COMPUTATION_DECIPHERMENT_INTERNALAUTHENTICATION.value))
				.setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.CONFIDENTIALITY).setData(mse.toBytes())
				.build());
		commands.add(PerformSecurityOperation.create().setOperation(ChecksumSecurityOperation.DECIPHER)
				.setData(encryptedData).setLe(0).build());
		return commands;
	}

	/**
	 * Falls back to RSA PKCS#1 and key reference 0 when key or type is null, or when type is
	 * neither RSA nor ECDSA. Only the low five bits of the reference are kept here, unlike the
	 * seven bits used for deletion and decipherment. For example, keyRef 0x83 gives 0x03, and 0x25
	 * gives 0x05.
	 */
	@Override
	protected final List<CommandAPDU> buildSignCommands(KeyRecordInfo key, byte[] value, SignatureScheme.KeyType type,
			SignatureScheme.HashAlgorithm hash, SignatureScheme.PaddingScheme padding, boolean noHashAlgIdent)
			throws DataException {
		logger.debug("signCommand");

		List<CommandAPDU> commands = new ArrayList<>();

		CipherMechanism algorithm = CipherMechanism.RSAwithPKCS1mechanism;
		byte tag = 0;

		if (key != null) {
			tag = (byte) (key.getKeyRef() & 0x1F);
		}

		if (type != null) {
			if (type == SignatureScheme.KeyType.RSA) {
				algorithm = CipherMechanism.RSAwithPKCS1mechanism;
			} else if (type == SignatureScheme.KeyType.ECDSA) {
				algorithm = CipherMechanism.ECDSA;
			}
		}

		// A null or unlisted hash leaves sha null, which is passed into the environment as is.
		MseDataObject.HashAlgorithm sha = null;
		if (hash != null) {
			switch (hash) {
			case SHA1:
				sha = MseDataObject.HashAlgorithm.SHA_1;
				break;
			case SHA224:
				sha = MseDataObject.HashAlgorithm.SHA_224;
				break;
			case SHA256:
				sha = MseDataObject.HashAlgorithm.SHA_256;
				break;
			case SHA384:
				sha = MseDataObject.HashAlgorithm.SHA_384;
				break;
			case SHA512:
				sha = MseDataObject.HashAlgorithm.SHA_512;
				break;
			default:
				break;
			}
		}

		// The environment is set first; PSO COMPUTE DIGITAL SIGNATURE then receives value exactly
		// as given.
		MseDataObject mse = PinUsagePolicy.create(MseTag.DIGITAL_SIGNATURE, algorithm, sha, tag);

		commands.add(ManageSecurityEnvironmentApdu.create()
				.setOperationBit(ManageSecurityEnvironmentApdu.OperationBit
						.fromBit(KeyUsage.COMPUTATION_DECIPHERMENT_INTERNALAUTHENTICATION.value))
				.setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.DIGITAL_SIGNATURE).setData(mse.toBytes())
				.build());
		commands.add(PerformSecurityOperation.create().setOperation(ChecksumSecurityOperation.COMPUTE_DIGITAL_SIGNATURE_0)
				.setData(value).setLe(0).build());
		return commands;
	}

	/**
	 * Sends a VERIFY with P1 0 and P2 encoding the invalidation action, and delegates to the base
	 * class's storeCredential only after an OK status. An unregistered credential throws
	 * DataException. A non-OK status word throws GenericSWException with that word, and a
	 * transport failure becomes TransmitException; in both cases the base call is skipped.
	 */
	@Override
	public final boolean storeCredential(Credential credential)
			throws DataException, GenericSWException, TransmitException {
		logger.debug("deAuthenticate");

		Objects.requireNonNull(credential, "Null credential");

		if (!this.credentials.containsValue(credential)) {
			throw new DataException("Credential (" + credential.getDescription() + ") not found");
		}

		logger.info("Deauthentication for credential: " + credential.getDescription());
		try {
			VerifyApdu deauthenticate = VerifyApdu.VerifyPinApdu.create();
			deauthenticate.setP2(CredentialApdus
					.encodeCredentialId(CredentialApdus.CredentialAction.CredentialIDtobeInvalidated, credential.getId()));
			ResponseAPDU responseAPDU = channel.transmit(deauthenticate.setP1((byte) 0).build());
			if (!responseAPDU.isOk()) {
				throw new GenericSWException(responseAPDU.getSW());
			}
		} catch (CardException e) {
			throw new TransmitException("Transmit error while deauthenticate", e);
		}

		return super.storeCredential(credential);
	}

	/**
	 * Returns the file size from an FCP; an empty array gives 0 without parsing, while a null
	 * array throws NullPointerException.
	 */
	@Override
	protected final int parseFileControlParameters(byte[] fcp) throws FCPException {
		logger.debug("extractSizeFromFCP");

		if (fcp.length == 0) {
			return 0;
		}

		FileControlParameters fcpObject = new FileControlParameters();
		fcpObject.parse(fcp);
		return fcpObject.getFileSize();
	}

	/**
	 * Reports whether the card holds a usable biometric template. It reads the biometric
	 * information group template with GET DATA and returns true at the first finger template whose
	 * data differs from FF FF. A non-OK status, a finger count of 0, all slots empty, or a
	 * CardException or IOException gives false.
	 */
	@Override
	public final boolean isSecureMessagingActive() {
		logger.debug("hasBioTemplate");
		try {
			ResponseAPDU responseApdu = channel.transmit(GetDataApdu.create()
					.setTag((short) BiometricInformationGroupTemplate.tag.value()).setLe(0).build());
			if (!responseApdu.isOk()) {
				logger.warn(
						"Error occurred while reading biometric template: 0x" + Integer.toHexString(responseApdu.getSW()));
				return false;
			}

			BiometricGroupContainer bioGroupContainer = new BiometricGroupContainer();
			bioGroupContainer.parse(responseApdu.getData());

			int fingerCount = bioGroupContainer.getFingerCount();
			if (fingerCount == 0) {
				return false;
			}

			// 0xFFFF marks an empty template slot
			for (final CardDataParser bioInformationTemplate : bioGroupContainer.getFingerTemplates()) {
				// Only data equal to exactly those two bytes counts as empty; data of any other
				// length, even zero, counts as a present template.
				byte[] types = bioInformationTemplate.getData();
				if (!Arrays.equals(types, new byte[] { (byte) 0xFF, (byte) 0xFF })) {
					return true;
				}
			}
		} catch (CardException | IOException e) {
			logger.error("Error while reading biometric template: ", e);
		}
		return false;
	}

	/**
	 * Prefers the base class's lookup. When that finds none, it builds a biometric credential from
	 * the ADF that cardDirectory.getAdfs() holds for currentDirectory.
	 */
	@Override
	public final Credential findBiometricCredential() {
		Credential biometricCredential = super.findBiometricCredential();
		if (biometricCredential != null) {
			return biometricCredential;
		}

		logger.warn("Use a GLOBAL BIO credential");
		return P15BiometricCredential.create(cardDirectory.getAdfs().get(currentDirectory));
	}

	/**
	 * Same fallback as findBiometricCredential, but builds a PIN credential for the current ADF
	 * when the base lookup returns null.
	 */
	@Override
	public final Credential findPasswordCredential() {
		Credential passwordCredential = super.findPasswordCredential();
		if (passwordCredential != null) {
			return passwordCredential;
		}

		logger.warn("Use a GLOBAL PIN credential");
		return PinCredential.create(cardDirectory.getAdfs().get(currentDirectory));
	}
}
