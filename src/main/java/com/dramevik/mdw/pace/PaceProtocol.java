/*
 * Runs a password-based key-establishment handshake with a card over a SecureCardStack and returns
 * the resulting session keys. open checks the password against the protocols the card advertises
 * through the CardAccessReader and selects the protocol with MSE:Set AT. It then drives a fixed
 * sequence of General Authenticate exchanges: encrypted nonce, mapping, ephemeral key agreement
 * and mutual authentication token. The steps must run in this order because each reply feeds the
 * next computation: the decrypted nonce and mapping result define the domain parameters, those
 * define the key pair, and its shared secret yields the session keys. unwrapAuthData and
 * extractResponseData pull single TLV values out of card replies and return an empty array instead
 * of throwing.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.ProtocolInfo;
import com.dramevik.mdw.asn1.ProtocolData;
import com.dramevik.mdw.codec.MrzNormalizer;
import com.dramevik.mdw.codec.PublicKeyCodec;
import com.dramevik.mdw.codec.SubLdsReader;
import com.dramevik.mdw.exception.FailedCredentialException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.algorithm.AesCipher;
import com.dramevik.mdw.icc.algorithm.CardDataParser;
import com.dramevik.mdw.icc.algorithm.HashDigest;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.icc.iso7816.type.DynamicAuthenticationTemplate;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mdw.icc.iso7816.type.dynauth.CommittedChallenge;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Exponential;
import com.dramevik.mdw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptogramOfBerTlv;
import com.dramevik.mdw.icc.iso7816.type.sm.CryptogramOfSmField;
import com.dramevik.mdw.icc.iso7816.type.sm.PlainValue;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mdw.password.PasswordType;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.apdu.GeneralAuthenticateApdu;
import com.dramevik.mdw.smartcardio.apdu.ManageSecurityEnvironmentApdu;
import com.dramevik.mdw.smartcardio.stack.ISecureProtocol;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PACE protocol
 */
public class PaceProtocol implements ISecureProtocol
{
  private static final Logger LOG = LoggerFactory.getLogger(PaceProtocol.class);
  /**
   * Channel that carries every APDU of the handshake; open issues its commands on it in sequence,
   * so the card's state depends on that order.
   */
  private SecureCardStack cardChannel;
  /**
   * Supplies the password infos used to filter allowed password types and the protocol infos whose
   * first entry configures the handshake.
   */
  private CardAccessReader cardInfo;

  /**
   * Stores the references as given; nothing is sent to the card until open is called.
   */
  public PaceProtocol(SecureCardStack cardChannel, CardAccessReader cardInfo)
  {
    this.cardInfo = cardInfo;
    this.cardChannel = cardChannel;
  }

  /**
   * Extracts the card's authentication token from the final General Authenticate reply. The reply
   * must decode as a constructed sequence tagged as a dynamic authentication template whose first
   * element carries the expected tag, and that element's value is returned. Every failure returns
   * an empty array rather than throwing, so a malformed reply surfaces later as a failed token
   * comparison in open.
   */
  private static byte[] unwrapAuthData(final byte[] buffer)
  {
    List<DataElement> elementList;
    ImplicitConstructedSequence imp;
    DataElement seq;
    DefaultElementDecoder decoder = new DefaultElementDecoder();

    // Check Inputs
    // Inputs must not null
    if (buffer == null)
    {
      LOG.error("Buffer Null");
      return new byte[0];
    }
    // Buffer must be at least 8 bytes long
    if (buffer.length < 8)
    {
      // A reply shorter than 8 bytes is rejected before decoding is attempted.
      LOG.error("Invalid length. Must be at least 8 bytes instead of (" + Integer.toString(buffer.length) + ")");
      return new byte[0];
    }

    // Parse response Data
    try
    {
      // Decoder exceptions of any kind are caught and turned into an empty result.
      seq = decoder.decode(buffer, 0, buffer.length);
    }
    catch (Exception ex)
    {
      LOG.error("Invalid TLV encoding", ex);
      return new byte[0];
    }

    // Mandatory to be a Sequence
    if (seq instanceof ImplicitConstructedSequence)
    {
      imp = (ImplicitConstructedSequence) seq;
    }
    else
    {
      LOG.error("Invalid TLV parsing");
      return new byte[0];
    }

    // get List of elements
    elementList = imp.getElementList();

    // Check Tag
    if (imp.getTag().getValue() != DynamicAuthenticationTemplate.tag.getValue())
    {
      LOG.error(
          "Invalid Tag. Must be 0x7C instead of (0x" + Integer.toHexString(imp.getTag().getValue()) + ")");
      return new byte[0];
    }

    // check Length
    if (elementList.isEmpty())
    {
      LOG.error("Invalid data structure. Must be 1 instead of (" + elementList.size() + ")");
      return new byte[0];
    }
    else if (1 < elementList.size())
    {
      // Only the first element is used; extra elements are logged and otherwise ignored.
      LOG.warn("Conditional elements included with response data are not managed");
    }
    // Check Tag
    if (elementList.get(0).getTag().getValue() != ProprietarySecurityAttributeData.proprietarySecurityAttributeDataTag.getValue())
    {
      LOG.error("Invalid tag . Must be 0x86 instead of (0x"
          + Integer.toHexString(elementList.get(0).getTag().getValue()) + ")");
      return new byte[0];
    }
    return elementList.get(0).getBerValue();
  }

  /**
   * Finds one tag in a reply and returns its value. sm chooses which tag is searched: the
   * CryptogramOfSmField tag for the mapping reply, the CryptogramOfBerTlv tag for the card's
   * public key. A missing tag gives an empty array.
   */
  private static byte[] extractResponseData(byte[] data, boolean sm)
  {
    SubLdsReader reader = new SubLdsReader(data);
    if (sm)
    {
      if (reader.find(CryptogramOfSmField.tag.getBytes()) == false)
      {
        LOG.error("Error while getting response data");
        return new byte[0];
      }
    }
    else
    {
      if (reader.find(CryptogramOfBerTlv.tag.getBytes()) == false)
      {
        LOG.error("Error while getting response data");
        return new byte[0];
      }
    }
    return reader.getValue();
  }


  /**
   * @see ISecureProtocol#open(java.security.Key)
   */
  @Override
  public Map<String, SecretKey> open(Key password) throws GenericServiceException, SecureMessagingException, NoSuchAlgorithmException
  {
    // Returns the session keys under "enc", "mac" and "ssc". Input and parsing problems end with
    // an empty map: an unsupported password, missing protocol info, bad replies, a null or
    // duplicate public key, or a token mismatch. Transport errors, non-success status words and
    // unsupported mappings are thrown instead, so callers must handle both outcomes.
    Map<String, SecretKey> map = new HashMap<>();
    // getEncoded may return null for some Key implementations, which the next check covers along
    // with an empty encoding.
    byte[] passwordData = password.getEncoded();

    // Check input
    if (passwordData == null || passwordData.length == 0)
    {
      LOG.error("Invalid Input Data");
      return new HashMap<>();
    }
    // The key's format string selects the password type through PasswordTypeMap; formats absent
    // from that map are refused here.
    if (!PasswordTypeMap.passwordTypes.containsKey(password.getFormat()))
    {
      LOG.error("Invalid Input: password type " + password.getFormat() + " is not supported");
      return new HashMap<>();
    }
    // Collects the names of password types whose OID matches a protocol the card lists. If the
    // card lists none, the list stays empty and the check below accepts any supported type.
    List<String> paceProtocols = new ArrayList<>();
    for (ProtocolData securityEnvironment : cardInfo.getPasswordInfos())
    {
      for (PasswordType type : PasswordType.values()) if (type.oid.equals(securityEnvironment.getProtocol().toString())) paceProtocols.add(type.name());
    }
    if (!paceProtocols.isEmpty() && !paceProtocols.contains(PasswordTypeMap.passwordTypes.get(password.getFormat()).name()))
    {
      LOG.error("Password type " + password.getFormat() + " not supported by this card");
      return new HashMap<>();
    }
    
    // Extract the Password in case of MRZ password
    if (PasswordTypeMap.passwordTypes.get(password.getFormat()).equals(PasswordType.MRZ))
    {
      // run the hash function over the concatenation of the MRZ entries without padding
      if (password.getFormat().equals(PasswordType.MRZ.name()))
      {
        // Only a key whose format is exactly the MRZ name is normalized from raw text; another
        // format mapped to MRZ keeps its encoded bytes as they are. Either way the bytes are then
        // SHA-1 hashed, and the hash becomes the password.
        LOG.info("Extracting the MRZ Information");
        passwordData = MrzNormalizer.toMrzString(new String(password.getEncoded())).getBytes();
      }
      LOG.debug("MRZ Information length: " + passwordData.length);
      passwordData = new HashDigest(CardDataParser.AlgorithmId.SHA1).digest(passwordData);
    }
    // Without at least one protocol info there are no parameters for the handshake; only the first
    // entry is used below.
    if (cardInfo.getPaceInfos().isEmpty())
    {
      LOG.error("Invalid State: PACE Information is missing");
      return new HashMap<>();
    }

    LOG.info("== STEP 0  : Initialize PACE Protocol ==");
    // read cardAccess
    ProtocolInfo paceInfo = cardInfo.getPaceInfos().get(0);
    // Settings derived from that first protocol info fix the mapping type, algorithms and key
    // length, and CryptoOperations uses them for every derivation that follows.
    CryptoSettings settings = new CryptoSettings(paceInfo);
    CryptoOperations crypto = new CryptoOperations(settings);
    LOG.info("Pace parameters:");
    LOG.info("Mapping    : " + settings.getMappingType().toString());
    LOG.info("CipherSuite: " + settings.getCipherSuite());
    LOG.info("OID        : " + settings.getOid());
    LOG.info("Password   : " + PasswordTypeMap.passwordTypes.get(password.getFormat()).name());
    LOG.info("DomainName : " + settings.getDomainName());
    LOG.info("Cipher Alg : " + settings.getCipherAlg());
    LOG.info("Digest Alg : " + settings.getDigestAlg());
    LOG.info("KA     Alg : " + settings.getKeyAgreementAlg());
    LOG.info("Mac    Alg : " + settings.getMacAlg());
    LOG.info("Key Length : " + Integer.toString(settings.getKeyLength()));

    // Set the pace protocol
    byte[] data = ByteUtils.concatAll(new byte[][]{
        CrtTemplate.encodeTlvValue(CryptographicMechanismReference.tag.getBytes(), new Oid(settings.getOid()).getBerValue()),
        new DirectReference((byte) (PasswordTypeMap.passwordTypes.get(password.getFormat()).ordinal() + 1)).getBerElement(),
        new IndirectReference(paceInfo.getParameterId().byteValue()).getBerElement()
    });
    // The MSE:Set AT payload concatenates the protocol OID, a password reference equal to the
    // password type's ordinal plus one (ordinal 0 gives 1), and the parameter ID from the protocol
    // info.
    LOG.debug("Send MSE:Set AT");
    ResponseAPDU response;
    try
    {
      response = cardChannel.transmit(ManageSecurityEnvironmentApdu.create().
          setOperationBit(ManageSecurityEnvironmentApdu.OperationBit.SET_MUTUAL_AUTHENTICATION).
          setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.AUTHENTICATION).
          setData(data).
          build());
      // Any non-success status aborts the handshake with the status word attached.
      if (!response.isOk())
      {
        throw new GenericSWException(response.getSW(), "Incorrect Response APDU during MSE:Set AT for PACE protocol.");
      }
    }
    catch (CardException ex)
    {
      throw new TransmitException("Transmit error during MSE:Set AT for PACE protocol.", ex);
    }
    //Step 1: The PICC chooses a random nonce s, encrypt it with the decryption key π
    LOG.info("== STEP 1  : Get Encrypted Nonce ==");
    try
    {
      // An empty dynamic authentication template asks the card for its encrypted nonce. CLA 0x10
      // sets the ISO 7816-4 command-chaining bit, which stays set on each General Authenticate
      // until the last one.
      byte[] body = new DynamicAuthenticationTemplate(null, null, null, null, null, null, null).getBerElement();
      response = cardChannel.transmit(GeneralAuthenticateApdu.create().setCla((byte) 0x10).setData(body).setLe(0).build());
      if (!response.isOk())
      {
        throw new GenericSWException(response.getSW(), "Incorrect Response APDU during Get Encrypted Nonce for PACE Protocol.");
      }
    }
    catch (CardException ex)
    {
      throw new TransmitException("Transmit error during Get Encrypted Nonce for PACE protocol.", ex);
    }

    // The reply is searched for the PlainValue tag; the value found is the encrypted nonce, and a
    // missing tag ends with an empty map.
    SubLdsReader subReader = new SubLdsReader(response.getData());
    if (subReader.find(PlainValue.tag.getBytes()) == false)
    {
      LOG.error("Error while parsing encrypted nonce z");
      return new HashMap<>();
    }
    byte[] encryptedNonce = subReader.getValue();
    LOG.debug("Encrypted Nonce z: " + ByteUtils.toHex(encryptedNonce));

    //Step 2: PCD decrypts the nonce
    LOG.info("== STEP 2  : Decrypt Nonce ==");
    // Compute decryption key
    SecretKey sharedKey = crypto.deriveKey(passwordData, PasswordTypeMap.KeyUsage.PASSWORD);
    // decrypt nonce
    byte[] seed = crypto.decrypt(sharedKey, encryptedNonce);

    // The password-derived key (PASSWORD usage) has just turned the encrypted nonce into seed,
    // which stays unused until mapNonce after the mapping exchange.
    LOG.info("== STEP 3.A: Exchange additional Data for Mapping ==");
    KeyAgreement2 mapping;
    // The mapping implementation is chosen from the mapping type and the key agreement algorithm:
    // generic or integrated, each with ECDH or DH. Any other combination throws
    // SecureMessagingException before anything more is sent.
    if (crypto.getSettings().getMappingType().equals(PasswordTypeMap.AuthenticationMode.GENERIC))
    {
      if (crypto.getSettings().getKeyAgreementAlg().equals("ECDH"))
      {
        mapping = new GenericEcdhMapping(crypto);
      }
      else if (crypto.getSettings().getKeyAgreementAlg().equals("DH"))
      {
        mapping = new GenericDhMapping(crypto);
      }
      else
      {
        throw new SecureMessagingException("Invalid data: Key Agreement algorithm \"" + crypto.getSettings().getKeyAgreementAlg()
            + "\" does not match requested mapping \"" + crypto.getSettings().getMappingType().name() + "\"");
      }
    }
    else if (crypto.getSettings().getMappingType().equals(PasswordTypeMap.AuthenticationMode.INTEGRATED))
    {
      if (crypto.getSettings().getKeyAgreementAlg().equals("ECDH"))
      {
        mapping = new IcartEcdhMapping(crypto);
      }
      else if (crypto.getSettings().getKeyAgreementAlg().equals("DH"))
      {
        mapping = new IntegratedDhMapping(crypto);
      }
      else
      {
        throw new SecureMessagingException("Invalid data: Key Agreement algorithm \"" + crypto.getSettings().getKeyAgreementAlg()
            + "\" does not match requested mapping \"" + crypto.getSettings().getMappingType().name() + "\"");
      }
    }
    else
    {
      throw new SecureMessagingException("Chip Authentication Mapping is not supported");
    }

    // Stays empty for integrated mapping, since only the generic branch below fills it from the
    // card's reply.
    byte[] mappingKey = new byte[0];
    // generateNonce produces this side's mapping contribution, which is sent in the template's
    // Challenge slot.
    byte[] mappingData = mapping.generateNonce();
    LOG.debug("Mapping Data: " + ByteUtils.toHex(mapping.getNonce()));
    try
    {
      response = cardChannel.transmit(GeneralAuthenticateApdu.create().setCla((byte) 0x10).
          setData(new DynamicAuthenticationTemplate(null, new Challenge(mappingData), null, null, null, null).getBerElement()).
          setLe(0).
          build());
      if (!response.isOk())
      {
        throw new GenericSWException(response.getSW(), "Incorrect Response APDU during Map Nonce for PACE Protocol.");
      }
    }
    catch (CardException ex)
    {
      throw new TransmitException("Transmit error during Map Nonce for PACE protocol.", ex);
    }
    if (settings.getMappingType().equals(PasswordTypeMap.AuthenticationMode.GENERIC))
    {
      // For generic mapping the card's reply carries its mapping data, which deriveSharedSecret
      // combines into mappingKey. The cast throws ClassCastException if the chosen mapping is not
      // a KeyMapping.
      byte[] piccMapping = extractResponseData(response.getData(), true);
      mappingKey = ((KeyMapping) mapping).deriveSharedSecret(piccMapping);
    }
    // mapNonce combines the decrypted seed with mappingKey into the ephemeral domain parameters.
    // Both the new key pair and the decoding of the card's key rely on these parameters.
    LOG.info("== STEP 3.B: Compute new ephemeral domain parameters ==");
    // Step 3: Compute New ephemeral Domain Parameters
    AlgorithmParameterSpec spec = mapping.mapNonce(seed, mappingKey);
    // Step 4 Select New Ephemeral Key Material: (Ephemeral PCD Key Pair)
    LOG.info("== STEP 3.C: Perform Key Agreement ==");
    // The ephemeral key pair is generated on the mapped parameters; its encoded public key is sent
    // in the CommittedChallenge slot.
    KeyPair keyPair = crypto.generateKeyPair(spec);
    PublicKey pcdKey = keyPair.getPublic();
    PrivateKey pcdPrivateKey = keyPair.getPrivate();
    LOG.info("Ephemeral PCD " + settings.getKeyAgreementAlg() + " Public Key: " + ByteUtils.toHex(PublicKeyCodec.encodePublicKey(pcdKey)));
    try
    {
      response = cardChannel.transmit(GeneralAuthenticateApdu.create().setCla((byte) 0x10).
          setData(
              new DynamicAuthenticationTemplate(null, null, null, new CommittedChallenge(PublicKeyCodec.encodePublicKey(pcdKey)), null, null).
                  getBerElement()).
          setLe(0).
          build());
      if (!response.isOk())
      {
        throw new GenericSWException(response.getSW(), "Incorrect Response APDU during Key Agreement for PACE Protocol.");
      }
    }
    catch (CardException ex)
    {
      throw new TransmitException("Transmit error during Key Agreement for PACE protocol.", ex);
    }

    // check PICC Public Key
    PublicKey piccKey = PublicKeyCodec.decodePublicKey(extractResponseData(response.getData(), false), spec);
    // The card's key is decoded with the same spec as this side's key. A null result, or a key
    // whose encoding equals this side's key, ends the handshake with an empty map.
    if (piccKey == null)
    {
      LOG.error("PICC Ephemeral Public Key is null");
      return new HashMap<>();
    }
    if (MessageDigest.isEqual(piccKey.getEncoded(), pcdKey.getEncoded()))
    {
      LOG.error("Ephemeral (EC)DH public keys are equal");
      return new HashMap<>();
    }
    // Step 5: Derive Session Keys 
    byte[] sharedSecret = crypto.deriveSharedSecret(pcdPrivateKey, piccKey);

    // Both session keys come from the same shared secret and differ only by key usage, ENC versus
    // MAC.
    LOG.info("== STEP 3.D: Derivate Session Keys ==");
    SecretKey ksEnc = crypto.deriveKey(sharedSecret, PasswordTypeMap.KeyUsage.ENC);
    SecretKey ksMac = crypto.deriveKey(sharedSecret, PasswordTypeMap.KeyUsage.MAC);

    // Step 6: Mutual Authentication
    LOG.info("== STEP 3.E: Generate Authentication Token ==");
    // This side's token is computed with ksMac over the card's public key. The card computes its
    // own token over this side's key, which is why the check below uses pcdKey.
    byte[] authenticationToken = crypto.computeAuthenticationCryptogram(ksMac, piccKey, paceInfo);
    try
    {
      // This command omits CLA 0x10, closing the command chain. Status 0x6300 is checked before
      // isOk and reported as FailedCredentialException, separately from other status errors.
      response = cardChannel.transmit(GeneralAuthenticateApdu.create().
          setData(new DynamicAuthenticationTemplate(null, null, null, null, null, new Exponential(authenticationToken)).getBerElement()).
          setLe(0).
          build());
      if (response.getSW() == 0x6300)
      {
        throw new FailedCredentialException("Failed to achieve mutual authentication");
      }
      if (!response.isOk())
      {
        throw new GenericSWException(response.getSW(), "Incorrect Response APDU during Mutual Authentication for PACE Protocol.");
      }
    }
    catch (CardException ex)
    {
      throw new TransmitException("Transmit error during Mutual Authentication for PACE protocol.", ex);
    }

    // check PICC Authentication Token
    byte[] recvToken = unwrapAuthData(response.getData());
    byte[] compToken = crypto.computeAuthenticationCryptogram(ksMac, pcdKey, paceInfo);
    // MessageDigest.isEqual returns false when lengths differ, so an empty recvToken from a
    // malformed reply fails unless compToken is also empty.
    if (!MessageDigest.isEqual(compToken, recvToken))
    {
      LOG.error("Verify PICC Authentication Token: KO. Expected: " + ByteUtils.toHex(compToken) + " / Received: " + ByteUtils.toHex(recvToken));
      return new HashMap<>();
    }
    else
    {
      LOG.info("Verify PICC Authentication Token: OK");
    }

    if (settings.getMappingType().equals(PasswordTypeMap.AuthenticationMode.CHIP_AUTHENTICATION))
    {
      LOG.info("STEP 4  : Verify Chip Authentication Token ==");
      if (subReader.find(new byte[]{(byte) 0x8A}) == false)
      {
        LOG.error("Chip Authentication Data are not present");
        return new HashMap<>();
      }
      byte[] ipchd = subReader.getValue();
      // compute test IV (shall be decrypted)
      byte[] iv = new byte[16];
      Arrays.fill(iv, (byte) 0xFF);
      iv = crypto.encrypt(ksEnc, iv);
      AesCipher aes = new AesCipher(AesCipher.AesMode.CBC_ISO9797_M2, ksEnc.getEncoded());
      aes.decryptWithIv(iv, ipchd);
    }
    // The returned keys are rebuilt as SecretKeySpec under the cipher and MAC algorithm names
    // taken from the settings.
    map.put("enc", new SecretKeySpec(ksEnc.getEncoded(), settings.getCipherAlg()));
    map.put("mac", new SecretKeySpec(ksMac.getEncoded(), settings.getMacAlg()));
    // BigInteger.ZERO.toByteArray() yields the single byte 0x00, so the "ssc" entry holds one zero
    // byte.
    map.put("ssc", new SecretKeySpec(BigInteger.ZERO.toByteArray(), ""));
    return map;
  }

}
