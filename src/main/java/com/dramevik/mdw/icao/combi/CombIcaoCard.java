/*
 * Represents a PKCS#15 card whose data can also sit behind a PACE-protected channel, and turns
 * generic card operations into ISO 7816 command sequences. The constructor reads the card-access
 * information once; isAuthenticationSupported, openSession and discoverContent all depend on it,
 * and openSession installs the PACE session on the shared channel. discoverContent adds the LDS
 * elementary files to the inherited data map. performOperation and verifyCredentialSignature
 * resolve and present the credential guarding a key or object. The sign, decipher and
 * shared-secret methods build MANAGE SECURITY ENVIRONMENT commands followed by a PERFORM SECURITY
 * OPERATION or INTERNAL AUTHENTICATE command. They rely on the inherited maps, cardDirectory,
 * currentDirectory and authenticatedId.
 */
package com.dramevik.mdw.icao.combi;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.CredentialLookup;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.FileCommandType;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.algorithm.CryptoMechanism;
import com.dramevik.mdw.algorithm.SignatureAlgorithm;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.card.BioAuthTemplate;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.card.KnownAids;
import com.dramevik.mdw.card.lds.LdsCard;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;
import com.dramevik.mdw.codec.DigestUtils;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.KeyConversions;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.Credential.CredentialType;
import com.dramevik.mdw.credential.p15.P15BiometricCredential;
import com.dramevik.mdw.credential.p15.PinCredential;
import com.dramevik.mdw.data.file.ElementaryFileObject;
import com.dramevik.mdw.data.security.SecurityData;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.CryptographicSWException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.FailedCredentialException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.InvalidDataException;
import com.dramevik.mdw.exception.MrzParseException;
import com.dramevik.mdw.exception.MrzParsingException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.exception.SecurityViolationException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.Asn1Integer;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.iso7816.type.FcpTemplate;
import com.dramevik.mdw.icc.iso7816.type.TemplateFactory;
import com.dramevik.mdw.password.PasswordType;
import com.dramevik.mdw.password.SecureMessagingSession;
import com.dramevik.mdw.pace.CardAccessReader;
import com.dramevik.mdw.pace.PaceProtocol;
import com.dramevik.mdw.pace.IsoPublicKey;
import com.dramevik.mdw.security.p15.P15PrivateKey;
import com.dramevik.mdw.data.DataObject;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyAlgorithm.AlgorithmFamily;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;
import com.dramevik.mdw.security.SignatureScheme.PaddingScheme;
import com.dramevik.mdw.security.mechanism.Mechanism;
import com.dramevik.mdw.security.mechanism.Mechanism.KeyPurpose;
import com.dramevik.mdw.security.p15.P15PrivateKeyRecord;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.apdu.InternalAuthenticateApdu;
import com.dramevik.mdw.smartcardio.apdu.ManageSecurityEnvironmentApdu;
import com.dramevik.mdw.smartcardio.apdu.PerformSecurityOperation;
import com.dramevik.mdw.smartcardio.apdu.VerifyApdu;
import com.dramevik.mdw.smartcardio.securityoperation.basic.CardSecurityOperation;
import com.dramevik.mdw.smartcardio.stack.ISecureMessaging;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Combined ICAO Smartcard with PACE secure messaging support
 */
public class CombIcaoCard extends AbstractPkcs15Card {

	private static final Logger LOGGER = LoggerFactory.getLogger(CombIcaoCard.class);
	/**
	 * getCardType returns this constant's name; it is not used to pick the PACE password in this
	 * class.
	 */
	private static final PasswordType ACCESS_MODE = PasswordType.CAN;
	/**
	 * The constructor copies this into the inherited maxReadLength, so that field is 220 for every
	 * instance.
	 */
	private static final int BUFFER_SIZE = 220;
	/**
	 * Card-access data read once at construction. isAuthenticationSupported reads its PACE infos,
	 * and the same instance is shared with PaceProtocol in openSession and with LdsCard in
	 * discoverContent.
	 */
	private CardAccessReader secureChannelHandler;

	
	/**
	 * Constructor
	 * 
	 * @param cardstack Secure card stack
	 */
	public CombIcaoCard(SecureCardStack cardstack)
	{
		// The superclass must be built first, because readCardAccess receives this card and works
		// through the inherited stack.
		super(cardstack);

		LOGGER.info("New CombICAO Smartcard");
		this.maxReadLength = BUFFER_SIZE;
		// This runs during construction, so the card-access data is already present before any
		// call to openSession, isAuthenticationSupported or discoverContent.
		this.secureChannelHandler = CardAccessReader.readCardAccess(this);
	}
	
	
	/**
	 * Finds the credential of the requested type that guards op on alias key, returning the first
	 * match in access-rule order. For FILE_CREATE, KEY_CREATE and KEY_PAIR_GENERATE the alias is
	 * never consulted, and the default password or biometric credential is returned. An alias
	 * found only in credentials yields null. An alias found in no map throws DataException. Any
	 * lookup that finds no credential of the right type also ends in null.
	 */
	@Override
	public final Credential performOperation(CardOperation op, String key, CredentialType credentialType) throws DataException {

		LOGGER.debug("findCredential");
		//check if keystore contains an alias for the key
		if (!op.equals(CardOperation.FILE_CREATE) && !op.equals(CardOperation.KEY_CREATE) && 
				!op.equals(CardOperation.KEY_PAIR_GENERATE))
		{
			// Maps are searched in a fixed order (keys, securityObjects, dataObjects,
			// credentials), so an alias present in several maps resolves through the first one.
			if (this.keys.containsKey(key))
			{
				//first attempt: check access controls for the requested operation
				SdoCommandType cmd = SdoCommandType.fromSecurityOperation(op, ((P15PrivateKeyRecord) this.keys.get(key)).getAppOwner().isEnabled());
				// The first attempt uses the owner application's current enabled state. For
				// example, if the app is enabled and the enabled-state entry holds only a
				// biometric credential while a password is requested, the loop finds nothing and
				// the opposite state is tried next.
				if (((P15PrivateKeyRecord) this.keys.get(key)).getAccessControlMap().containsKey(cmd))
					for (Credential localCredential : ((P15PrivateKeyRecord) this.keys.get(key)).getAccessControlMap().get(cmd))
						if (localCredential.getType().equals(credentialType))
							return localCredential;
				//second attempt: same operation with the opposite application state
				cmd = SdoCommandType.fromSecurityOperation(op, !((P15PrivateKeyRecord) this.keys.get(key)).getAppOwner().isEnabled());
				if (((P15PrivateKeyRecord) this.keys.get(key)).getAccessControlMap().containsKey(cmd))
					for (Credential localCredential : ((P15PrivateKeyRecord) this.keys.get(key)).getAccessControlMap().get(cmd))
						if (localCredential.getType().equals(credentialType))
							return localCredential;
			}
			else if (this.securityObjects.containsKey(key))
			{
				//first attempt: check access controls for the requested operation
				FileCommandType cmd = FileCommandType.fromFileOperation(op);
				// Unlike keys, a security object with no matching rule does not return null; it
				// falls back to the card-wide default credential of the requested type.
				if (((P15PrivateKey) this.securityObjects.get(key)).getAccessRules().containsKey(cmd))
					for (Credential localCredential : ((P15PrivateKey) this.securityObjects.get(key)).getAccessRules().get(cmd))
						if (localCredential.getType().equals(credentialType))
							return localCredential;
				//second attempt: fall back to the default credential of the requested type
				return credentialType.equals(CredentialType.Password) ? this.findPasswordCredential()
						: this.findBiometricCredential();
			}
			else if (this.dataObjects.containsKey(key))
			{
				//first attempt: check access controls for the requested operation
				FileCommandType cmd = FileCommandType.fromFileOperation(op);
				// Only SecurityData objects carry access conditions. Any other data object, or one
				// without an entry for cmd, falls through to return null.
				if ((this.dataObjects.get(key) instanceof SecurityData) && (
						((SecurityData)this.dataObjects.get(key)).getAccessConditions().containsKey(cmd)))
					for (Credential localCredential : ((SecurityData) this.dataObjects.get(key)).getAccessConditions().get(cmd))
						if (localCredential.getType().equals(credentialType))
							return localCredential;
				//second attempt: not done
			}
			else if (!this.credentials.containsKey(key))
			{
				// Reached only when the alias is absent from all four maps.
				throw new DataException("Alias Not Found: " + key);
			}
		}
		else
		{
			//file creation/key generation case:
			if (credentialType.equals(CredentialType.Password))
			{
				// The target does not exist yet, so no alias is looked up; the default credential
				// stands in.
				return this.findPasswordCredential();
			}
			else
			{
				return this.findBiometricCredential();
			}
		}
		//no credential found 
		return null;
	}

	
	@Override
	protected final IsoPublicKey parseKeyPairResponse(
			KeyAlgorithm algo, int priv, byte[] resp) throws GenericServiceException {
		throw new RuntimeException("not implemented");
	}
	

	@Override
	protected final CommandAPDU buildDeleteKeyApdu(KeyRecordInfo keyRecordInfo) throws DataException {
		throw new RuntimeException("not implemented");
	}

	
	@Override
	protected final List<CommandAPDU> buildGenerateKeyPairApdus(EfDirectory efDirectory, 
			KeyAlgorithm algo, int privLength, OctetStringValue keyID, byte[] authObject) throws GenericServiceException {
		throw new RuntimeException("not implemented");
	}
	
	
	@Override
	protected final List<CommandAPDU> buildWriteKeyApdus(EfDirectory efDirectory, 
			KeyComponents keyComponents, int lastModificationCounter, byte[] keyID, byte[] authObject) throws GenericServiceException {
		throw new RuntimeException("not implemented");
	}

	
	@Override
	protected final List<CommandAPDU> buildWriteCertificateApdus(EfDirectory efDirectory,
			Certificate certificateRecord, byte[] certificateID) throws GenericServiceException {
		throw new RuntimeException("not implemented");		
	}
	
	
	@Override
	protected final List<CommandAPDU> buildDeleteFileApdu(EfDirectory efDirectory, byte[] authObject) {
		throw new RuntimeException("not implemented");
	}
	
	
	@Override
	protected final List<CommandAPDU> buildUpdateBinaryApdu(byte[] buffer, short offset, int size, int len, byte[] authObject) {
		throw new RuntimeException("not implemented");
	}

	
	/**
	 * Runs the inherited discovery first. Only when empty is true, it also discovers the LDS
	 * application and merges its files. Each file is registered under "<name> [<ADF
	 * description>]", made unique against the existing keys, so entries already found by the
	 * superclass are never overwritten. Each value is rewrapped as a new ElementaryFileObject
	 * bound to this card.
	 */
	@Override
	public final void discoverContent(boolean empty) throws GenericServiceException {
		LOGGER.debug("discoveryCardContent");
		super.discoverContent(empty);

		if (empty)
		{
			AccessRule ldsAdf = new AccessRule(KnownAids.fifthAid, this);
			// The LDS reader shares this card's channel and card-access handler, so it works over
			// the same (possibly PACE-secured) channel.
			LdsCard lds = new LdsCard(channel, this.secureChannelHandler);
			lds.discoverContent(empty);
			// Every value returned by LdsCard must be an ElementaryFileObject; any other type
			// fails with ClassCastException in the cast below.
			for (Map.Entry<String, DataObject> file : lds.getFiles().entrySet())
			{
				//add discovered dg to data map
				this.dataObjects.put(EncodingUtils.uniqueName(this.dataObjects.keySet(), 
						file.getKey() + " [" + ldsAdf.getDescription() + "]"), 
						new ElementaryFileObject(((ElementaryFileObject) file.getValue()).getFileSpec(), this));
			}
			//add discovered elements to card directory
			cardDirectory.register(ldsAdf);
		}
	}


	/**
	 * True only when the card-access data listed at least one PACE info. openSession and
	 * isUninitialized both use this as their gate.
	 */
	@Override
	public final boolean isAuthenticationSupported() {
		return !this.secureChannelHandler.getPaceInfos().isEmpty();
	}

	
	/**
	 * Presents a password or biometric secret with VERIFY. An unregistered credential returns
	 * false rather than throwing. For local credentials, the owner application must be known and
	 * the current directory valid. The owner is then selected if it is not current, and always on
	 * MICROSD terminals. P2 carries the credential id. A password is padded by its PinCredential,
	 * while a biometric secret is wrapped in a BioAuthTemplate with the qualifier flag set.
	 */
	@Override
	public final boolean verifyCredentialSignature(Credential credential, byte[] secret) throws DataException, CredentialValueException, GenericSWException, TransmitException {
		LOGGER.debug("authenticate");
		
		// Null arguments raise NullPointerException with these messages, before any lookup or card
		// traffic.
		Objects.requireNonNull(credential, "Null credential");
		Objects.requireNonNull(secret, "Null buffer");
		
		if (!this.credentials.containsValue(credential))
		{
			LOGGER.error("Authenticate: Credential (" + credential.getDescription() + ") not found");
			return false;
		}

		//is verification done in pkcs15 context?
		if (credential.isLocal())
		{
			AccessRule appOwner;
			
			// find credential parent application
			if (credential.getType().equals(CredentialType.Password))
				appOwner = ((PinCredential) credential).getOwner();
			else
				appOwner = ((P15BiometricCredential) credential).getAppOwner();

			// check if parent application exists on card
			if (!this.cardDirectory.getAdfMap().containsValue(appOwner))
				throw new DataException("This credential is located in an unknown application - ADF = "
						+ appOwner.getDescription());

			// check application is active
			if (!this.cardDirectory.getAdfMap().containsKey(this.currentDirectory))
				throw new IllegalStateException("Current directory (ADF) \"" + this.currentDirectory
						+ "\" does not exist");

			// select credential parent application before authentication
			if (!appOwner.equals(this.cardDirectory.getAdfMap().get(this.currentDirectory)) || 
					this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD))
			{
				// This goes through the override below, which sends the SELECT here because the
				// owner differs from the current ADF or the terminal is MICROSD.
				this.selectAid(appOwner.getOperation());
			}
		}
	
		LOGGER.info("Authentication with credential: " + credential.getDescription());
		
		//build apdu, set pin/pin_id/mrz... 
		VerifyApdu verifyApdu = VerifyApdu.create();
		verifyApdu.setP2(credential.getId());

		if (credential.getType().equals(CredentialType.Password))
		{
			verifyApdu.setData(
					((PinCredential) credential).padCredentialValue(secret)); 
		}
		else
		{
			verifyApdu.withQualifier(true).setData(
					BioAuthTemplate.buildTemplate(secret, (byte)0x00, false));
		}
		
		//reset last authentication flag
		this.authenticatedId = "";
		//authentication done on the card
		executeCredentialOperation(verifyApdu.build());

		//when no error, it is safe to set the authentication flag of the target id
		this.authenticatedId = CredentialLookup.findName(this.credentials, credential);
		// authenticatedId is assigned only after executeCredentialOperation returns. If that call
		// throws, the flag keeps the empty value set just before, so no earlier authentication
		// survives a failed attempt.
		return this.credentials.containsKey(this.authenticatedId);
	}


	/**
	 * Establishes PACE secure messaging with secret. Cards without PACE infos return true without
	 * touching the channel. init returning false gives false. FailedCredentialException,
	 * MrzParsingException and SecureMessagingException are rethrown as CredentialValueException,
	 * MrzParseException and GenericServiceException respectively.
	 */
	@Override
	public final boolean openSession(Key secret) throws GenericServiceException, NoSuchAlgorithmException {
		LOGGER.debug("openSession");
		
		if (!isAuthenticationSupported())
			return true;
		
		ISecureMessaging secureMessaging;
		
		//PACE secure messaging
		secureMessaging = new SecureMessagingSession(
				new PaceProtocol(this.channel, this.secureChannelHandler));

		try {			
			if (!secureMessaging.init(secret))
			{
				LOGGER.error("Failed to initialize secure messaging");
				return false;
			}
		} catch (FailedCredentialException ex) {
			throw new CredentialValueException(ex);
		} catch (MrzParsingException ex) {
			throw new MrzParseException("An exception occurred", ex);
		} catch (SecureMessagingException ex) {
			throw new GenericServiceException("An exception occurred while establishing secure messaging", ex);
		}
		// The session is installed only after init succeeds, so a failed attempt leaves the
		// channel's previous secure-messaging setting in place.
		this.channel.setSecureMessaging(secureMessaging);
		return true;
	}
	
	
	/**
	 * Skips the SELECT and returns a zero-length array when the current directory maps to an ADF
	 * whose operation equals aid. The skip never happens on MICROSD terminals, which always
	 * re-select through the superclass.
	 */
	@Override
	public final byte[] selectAid(Aid aid) throws GenericSWException, TransmitException {		
		LOGGER.debug("selectAID");
		
		if (this.cardDirectory.getAdfMap().containsKey(this.currentDirectory) &&
				this.cardDirectory.getAdfMap().get(this.currentDirectory).getOperation().equals(aid) && 
				!this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD))
		{
			LOGGER.debug("Application Dedicated File (ADF) \"" + this.currentDirectory + "\" is already selected");
			return new byte[0];
		}
		
		return super.selectAid(aid);
	}


	/**
	 * Returns the input unchanged whatever keyType and algo are. In this class, digests are
	 * computed in buildSignCommands through DigestUtils.
	 */
	@Override
	protected final byte[] hashData(KeyType keyType, HashAlgorithm algo, byte[] dataToHash) throws NoSuchAlgorithmException {
		//data is passed on unchanged
		return dataToHash;
	}


	/**
	 * Performs ECDH on the card with the referenced private key and the terminal public key,
	 * returning the response data. The key must be a P15PrivateKeyRecord in a known ADF, of ECC
	 * family, with a PSO_DECIPHER access entry, and on the same curve as pubKey. The owner
	 * application is selected before transmission when needed.
	 */
	@Override
	public final byte[] deriveSharedSecret(KeyRecordInfo keyRecordInfo, ECPublicKey pubKey) throws GenericServiceException {
		LOGGER.debug("generateSharedSecret");
		
		// The commands are only collected here; selectAid below sends its SELECT before
		// transmitAll. That order means the security environment is set inside the key's
		// application.
		List<CommandAPDU> apdus = new ArrayList<CommandAPDU>();	
		if (!(keyRecordInfo instanceof P15PrivateKeyRecord))
			throw new DataException("Invalid data type: keyRef is not an instance of P15PrivateKeyRecord");
		
		P15PrivateKeyRecord keyRef = (P15PrivateKeyRecord)keyRecordInfo;
		
		//check if application exists
		AccessRule appOwner = keyRef.getAppOwner();
		if (!this.cardDirectory.getAdfMap().containsValue(appOwner))
			throw new DataException("This key is located in an unknown application - ADF = "
					+ appOwner.getDescription());

		//check current directory and consistency
		if (!this.cardDirectory.getAdfMap().containsKey(this.currentDirectory))
			throw new IllegalStateException("Current directory (ADF) \"" + this.currentDirectory 
					+ "\" does not exist");
		
		//check if given key supports key derivation
		if (!keyRef.getAlgorithm().type.equals(AlgorithmFamily.ECC))
			throw new GenericServiceException("Invalid private key type");
		
		if (!keyRef.getAccessControlMap().containsKey(SdoCommandType.PSO_DECIPHER))
			throw new GenericServiceException("Invalid private key usage");
		
		//check if terminal domain parameters match with the given curve
		String curveName = KeyConversions.findCurveName(pubKey.getParams());
		// An empty name means the public key's domain parameters matched no curve known to
		// KeyConversions.
		if (curveName.isEmpty())
			throw new GenericServiceException("Invalid public key: unknown domain parameters");

		//compare key curve with the terminal domain parameters, e.g. brainpoolP256r1
		if (!curveName.equalsIgnoreCase(keyRef.getAlgorithm().name))
			throw new GenericServiceException("Incompatible keys: EC domain parameters do not match. "
					+ "Private key " + keyRef.getAlgorithm().name + " - Public Key " + curveName);
		
		//select key agreement mode and key
		apdus.add(ManageSecurityEnvironmentApdu.create().setOperationBit(
				ManageSecurityEnvironmentApdu.OperationBit.fromBit(CryptoMechanism.CONFIDENTIALITY.p1))
			.setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CryptoMechanism.CONFIDENTIALITY.p2))
				.setData(CrtTemplate.create(CryptoMechanism.CONFIDENTIALITY,
						SignatureAlgorithm.KEY_AGREEMENT_ECDH, keyRef).getData())
			.build());
		
		//leading 0x00 padding byte before the encoded public point
		apdus.add(PerformSecurityOperation.create().setOperation(CardSecurityOperation.DECIPHER)
				.setData(ByteUtils.concat(new byte[] { 0x00 }, 
						EncodingUtils.encodePoint(pubKey.getW(), pubKey.getParams().getCurve())))	
				.setLe(0).build());
				
	    //select the key's application if needed
	    if (!appOwner.equals(this.cardDirectory.getAdfMap().get(this.currentDirectory)) ||
	    		this.channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD))
			this.selectAid(appOwner.getOperation());

		// Declared outside the try block so the response data can be returned after the status
		// checks.
		ResponseAPDU r;
		try {
			r = this.channel.transmitAll(apdus);
			if (r.getSW() == 0x6982) //security status not satisfied
			{
				throw new SecurityViolationException(r.getSW());
			}
			else if (r.getSW() == 0x6A80) //incorrect data field
			{
				throw new InvalidDataException(
						r.getSW(), "Wrong command data field format");
			}

			// Any other status rejected by isOk becomes CryptographicSWException. CardException
			// from transmission is rewrapped as TransmitException.
			if (!r.isOk())
				throw new CryptographicSWException(r.getSW());
		} catch (CardException ex) {
			throw new TransmitException("Transmit error during generate shared secret", ex);
		}

		return r.getData();
	}

	
	/**
	 * When extractFromHash is true, treats the raw signature as r followed by s, each taking half
	 * the length. For example, a 64-byte input gives r from bytes 0 to 31 and s from bytes 32 to
	 * 63. Each half is encoded as a positive INTEGER, and the two are wrapped in a SEQUENCE. When
	 * false, the bytes are returned as given.
	 */
	@Override
	protected final byte[] formatSignature(byte[] rawSignature, boolean extractFromHash) {
		LOGGER.debug("extractSignature");
		
		if (extractFromHash)
		{ 
			//raw signature is r || s, split in two halves
			byte[] r = ByteUtils.copyRange(rawSignature, 0, rawSignature.length >> 1);
			byte[] s = ByteUtils.copyRange(rawSignature, rawSignature.length >> 1, rawSignature.length >> 1);
			
			//encode as DER SEQUENCE of two INTEGERs
			r = ByteUtils.concat(new Asn1Integer(EncodingUtils.toPositiveBigInteger(r)).getBerElement(), 
					new Asn1Integer(EncodingUtils.toPositiveBigInteger(s)).getBerElement());
			rawSignature = new ConstructedSequence(r, 0, r.length).getBerElement();
		}
		return rawSignature;
	}
	
	
	/**
	 * Builds, but does not send, an MSE SET for confidentiality plus a PSO DECIPHER. Padding must
	 * be NONE, RSA_PKCS1 or RSA_OAEP, otherwise DataException. Unlike deriveSharedSecret, no
	 * application selection is done here.
	 */
	@Override
	protected final List<CommandAPDU> buildDecipherCommands(KeyRecordInfo keyRecordInfo, 
			byte[] dataToSign, PaddingScheme padding) throws DataException {
		LOGGER.debug("decipherCommand");
	
		List<CommandAPDU> apdus = new ArrayList<CommandAPDU>();
		
		// Replaced in both accepted branches; the unsupported branch throws before it is used.
		byte[] paddedDataToSign = new byte[0];
		
		if (!padding.equals(SignatureScheme.PaddingScheme.NONE) && 
			!padding.equals(SignatureScheme.PaddingScheme.RSA_PKCS1) &&
			!padding.equals(SignatureScheme.PaddingScheme.RSA_OAEP))
		{
			throw new DataException("Invalid padding mechanism for smartcard: " + padding.name);	
		}
		
		// The padding is validated first, so an unsupported padding is reported even when the key
		// family is also unsupported. For example, a 256-byte RSA ciphertext becomes a 257-byte
		// data field starting with 0x81.
		if (keyRecordInfo.getAlgorithm().type.equals(AlgorithmFamily.RSA)) {
			// for rsa, prefix 0x81 padding indicator
			paddedDataToSign = ByteUtils.concat(new byte[] { (byte) 0x81 }, dataToSign);
		}
		else if (keyRecordInfo.getAlgorithm().type.equals(AlgorithmFamily.ECC)) {
			// for elliptic curve, prefix 0x00
			paddedDataToSign = ByteUtils.concat(new byte[] { 0x00 }, dataToSign);
		}
		else
		{
			throw new DataException("Invalid key algorithm " + keyRecordInfo.getAlgorithm().name);
		}
		
		//generate manage security environment apdu
		SignatureAlgorithm acrAlgorithm = SignatureAlgorithm.forCipher(
				keyRecordInfo.getAlgorithm().type, padding);
		
		// The mechanism comes from the key family and the padding; CrtTemplate then binds it to
		// this key's reference.
		LOGGER.debug("Algorithm name resolution: " + acrAlgorithm.name());
		CrtTemplate dst = CrtTemplate.create(CryptoMechanism.CONFIDENTIALITY, acrAlgorithm, keyRecordInfo);
		
		//select confidentiality mechanism with the key
		apdus.add(ManageSecurityEnvironmentApdu.create().setOperationBit(
				ManageSecurityEnvironmentApdu.OperationBit.fromBit(CryptoMechanism.CONFIDENTIALITY.p1))
			.setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CryptoMechanism.CONFIDENTIALITY.p2))
				.setData(dst.getData())
			.build());
		
		apdus.add(PerformSecurityOperation.create().setOperation(CardSecurityOperation.DECIPHER)
			.setData(paddedDataToSign).setLe(0).build());

		return apdus;
	}
	
	
	/**
	 * Builds the signing command list for a P15PrivateKeyRecord key. INTERNAL AUTHENTICATE is used
	 * when the key's access map lists it. Otherwise PSO COMPUTE DIGITAL SIGNATURE is used if
	 * listed. If neither is listed, an empty list is returned. Prehash requests require the key to
	 * offer an on-card hashing sign mechanism.
	 */
	@Override
	protected final List<CommandAPDU> buildSignCommands(KeyRecordInfo keyRecordInfo, 
			byte[] dataToSign, KeyType keyType,
			HashAlgorithm hashAlgorithm, PaddingScheme padding, boolean prehash) throws DataException, GenericServiceException {
		LOGGER.debug("signCommand");

		List<CommandAPDU> apdus = new ArrayList<CommandAPDU>();
		// Set only by the prehash loop, when a suitable on-card hashing mechanism is found.
		boolean foundOneMatching = false;
		
		if (!(keyRecordInfo instanceof P15PrivateKeyRecord))
			throw new DataException("Invalid data type: keyRef is not an instance of P15PrivateKeyRecord");

		P15PrivateKeyRecord keyRef = (P15PrivateKeyRecord)keyRecordInfo;
		
		//check hash algorithm and signature algorithm
		if ((keyRef.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC) && 
				!hashAlgorithm.equals(HashAlgorithm.NONE)) && 
				(keyRef.getAlgorithm().privBitLength == 192 && !hashAlgorithm.equals(HashAlgorithm.SHA1) ||
				keyRef.getAlgorithm().privBitLength == 224 && !hashAlgorithm.equals(HashAlgorithm.SHA1) &&
					!hashAlgorithm.equals(HashAlgorithm.SHA224) ||
				keyRef.getAlgorithm().privBitLength == 256 && !hashAlgorithm.equals(HashAlgorithm.SHA1) &&
					!hashAlgorithm.equals(HashAlgorithm.SHA224) && !hashAlgorithm.equals(HashAlgorithm.SHA256) ||
				keyRef.getAlgorithm().privBitLength == 384 && !hashAlgorithm.equals(HashAlgorithm.SHA1) &&
					!hashAlgorithm.equals(HashAlgorithm.SHA224) && !hashAlgorithm.equals(HashAlgorithm.SHA256) && 
					!hashAlgorithm.equals(HashAlgorithm.SHA384)))
		{
			throw new DataException("Invalid input: invalid hash and signature combination. "
					+ "Hash: " + hashAlgorithm.algorithmName + " - Key algorithm: " 
							+ keyRef.getAlgorithm().name);
		}

		//when hashing on card, check that the key supports it
		if (prehash) {

			//looking for a signing mechanism with a hash
			for (Mechanism mech : keyRef.getAlgorithmList())
			{
				// A match needs SIGN among the mechanism's purposes, the same family name as the
				// key, and a real hash (not NONE).
				if (Arrays.asList(mech.purposes).contains(KeyPurpose.SIGN) &&
					mech.type.name.equals(keyRef.getAlgorithm().type.name) && 
					!mech.hash.equals(HashAlgorithm.NONE)) {
					
					foundOneMatching = true;
					break;
				}
			}
			
			if (!foundOneMatching)
				throw new DataException("Invalid input: hashing on card is not supported for private key 0x" + 
									 HexUtils.byteToHex(keyRef.getKeyRef()));
		}

		// Checked first, so a key whose access map lists both commands is signed through INTERNAL
		// AUTHENTICATE.
		if (keyRef.getAccessControlMap().containsKey(SdoCommandType.INTERNAL_AUTHENTICATE)) {

			//generate manage security environment apdu
			SignatureAlgorithm acrAlgorithm = SignatureAlgorithm.forSignature(
					CryptoMechanism.INTERNAL_AUTHENTICATION, keyType, hashAlgorithm, padding, prehash);
			
			LOGGER.debug("Algorithm name resolution: " + acrAlgorithm.name());
			CrtTemplate dst = CrtTemplate.create(CryptoMechanism.INTERNAL_AUTHENTICATION, acrAlgorithm, keyRef);
			
			//select internal authentication mechanism with the key
			apdus.add(ManageSecurityEnvironmentApdu.create().setOperationBit(
					ManageSecurityEnvironmentApdu.OperationBit.fromBit(CryptoMechanism.INTERNAL_AUTHENTICATION.p1))
				.setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CryptoMechanism.INTERNAL_AUTHENTICATION.p2))
					.setData(dst.getData())
				.build());
			
			try {
				// The data field is produced by digestWithKeyType, with the flag set only for PSS
				// padding. The command is built with buildExtended rather than build.
				apdus.add(InternalAuthenticateApdu.create().setData(
					DigestUtils.digestWithKeyType(dataToSign, keyType, hashAlgorithm, 
						padding.equals(PaddingScheme.PSS)))
				.setLe(0).buildExtended());
			} catch (NoSuchAlgorithmException ex)
			{
				throw new GenericServiceException("Error in hash management", ex);
			}
		}
		else if (keyRef.getAccessControlMap().containsKey(SdoCommandType.PSO_COMPUTE_DIGITAL_SIGNATURE))
		{
				
			SignatureAlgorithm acrAlgorithm = SignatureAlgorithm.forSignature(
					CryptoMechanism.DATA_SIGNATURE, keyType, hashAlgorithm,	padding, prehash);
			
			//generate manage security environment apdu
			LOGGER.debug("Algorithm name resolution: " + acrAlgorithm.name());
			CrtTemplate dst = CrtTemplate.create(CryptoMechanism.DATA_SIGNATURE, acrAlgorithm, keyRef);

			//select signature mechanism with the key
			apdus.add(ManageSecurityEnvironmentApdu.create().setOperationBit(
					ManageSecurityEnvironmentApdu.OperationBit.fromBit(CryptoMechanism.DATA_SIGNATURE.p1))
				.setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CryptoMechanism.DATA_SIGNATURE.p2))
					.setData(dst.getData())
				.build());
			
			// With prehash, the raw data is sent for the card to hash. Otherwise the data is
			// digested here with hashAlgorithm before being sent.
			if (prehash) {
				LOGGER.info("Signing with hash computed on card");
			}
			else
			{
				try {
					dataToSign = DigestUtils.digest(dataToSign, hashAlgorithm);
				} catch (NoSuchAlgorithmException e) {
					throw new GenericServiceException("Error in hash management", e);
				}
			}
			
			apdus.add(PerformSecurityOperation.create().setOperation(CardSecurityOperation.COMPUTE_DIGITAL_SIGNATURE)
					.setData(dataToSign).setLe(0).build());
		}
		// Empty when the key's access map lists neither INTERNAL_AUTHENTICATE nor
		// PSO_COMPUTE_DIGITAL_SIGNATURE.
		return apdus;
	}


	/**
	 * True only when PACE is supported and the channel's secure messaging is not yet initialized.
	 * A card without PACE infos is never reported as uninitialized.
	 */
	@Override
	public final boolean isUninitialized() {
		return this.isAuthenticationSupported() && ! this.channel.getSecureMessaging().isInitialized();
	}


	/**
	 * Always returns the name of PasswordType.CAN.
	 */
	@Override
	public final String getCardType() {
		return ACCESS_MODE.name();
	}


	/**
	 * Decodes the FCP bytes with TemplateFactory and returns the "bytes excluding structural"
	 * attribute as the file size. A result that is not an FcpTemplate, or one lacking that
	 * attribute, raises FCPException, which includes a spaced hex dump of the input.
	 */
	@Override
	protected final int parseFileControlParameters(byte[] data) throws FCPException {
		LOGGER.debug("extractSizeFromFCP");
		
		TemplateFactory factory = new TemplateFactory();
		//decode either a proprietary or TLV encoded FCP
		DataElement decoded = factory.decode(data, 0, data.length);
		
		 if (!(decoded instanceof FcpTemplate) || decoded instanceof FcpTemplate && 
				 ((FcpTemplate)decoded).getNumberOfBytesExcludingStructural() == null)
			throw new FCPException("Invalid input: File Control Parameter is wrong or file size "
					+ "attribute is missing. FCP = " + HexUtils.bytesToSpacedHex(data, true));
		
		return ((FcpTemplate)decoded).getNumberOfBytesExcludingStructural().getValue();
	}


	/**
	 * Returns true as soon as any registered credential is of biometric type, and false when none
	 * is, including an empty map. Neither the channel nor its secure-messaging state is consulted.
	 */
	@Override
	public final boolean isSecureMessagingActive() {
		LOGGER.debug("hasBioTemplate");

		//true if at least one credential is biometric
		for (Map.Entry<String, Credential> credential : this.credentials.entrySet())
		{
			if (credential.getValue().getType().equals(CredentialType.Biometric))
			{
				return true;
			}
		}
		return false;
	}
}
