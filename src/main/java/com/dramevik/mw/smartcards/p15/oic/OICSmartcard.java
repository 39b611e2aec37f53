/*
 * Manages the content and credentials of a smart card reached through an ApduTransceiver.
 * Credentials are verified or reset with Verify APDUs. Signatures are built as a two-command
 * sequence, and the file size is read from a fixed-layout FCP template. authenticate and
 * deAuthenticate both rely on the inherited credentials map, and authenticate records the matched
 * name in authenticatedCredential. Outgoing commands go through a chaining rule limited to 255
 * bytes, and reads are capped at the same length.
 */
package com.dramevik.mw.smartcards.p15.oic;

import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.card.iso7816.crypto.CryptographicOperation;
import apdu.command.ManageSecurityEnvironment;
import apdu.command.PerformSecurityOperation;
import apdu.command.Verify;
import apdu.command.Verify.VerifyReset;
import app.card.transport.ApduTransceiver;
import smartcard.content.CardContentManager;
import app.secure.channel.Length255SecureRule;
import app.secure.channel.SecureChannelEvent;
import app.credential.CredentialInfo;
import app.credential.PasswordCredential;
import app.card.file.CardUtils;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.card.exception.CardCauseException;
import app.card.exception.CardOperationException;
import app.card.exception.CredentialValueException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import access.control.KeyLookup;
import passport.security.KeyUsage;
import passport.security.MseSetCommand;
import passport.security.SecurityAlgorithm;
import app.crypto.util.HexUtil;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.FcpTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.FileDescriptor;
import com.dramevik.mw.icc.iso7816.type.fcp.FileIdentifier;
import com.dramevik.mw.icc.iso7816.type.fcp.NumberOfBytesExcludingStructural;
import com.dramevik.mw.icc.iso7816.type.fcp.ProprietarySecurityAttributeData;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OICSmartcard extends CardContentManager
{
  public static final Logger LOGGER =
      LoggerFactory.getLogger(OICSmartcard.class);


  public OICSmartcard(final ApduTransceiver channel)
  {
    super(channel);

    LOGGER.info("New Authentic Smartcard");

    // The chainer is installed before any command is sent, so every transmission from this manager
    // uses the 255-byte rule.
    cardChannel.setChainer(new Length255SecureRule());
    // 0xFF is 255, which caps how many bytes a single read may request.
    maxReadLength = 0xFF;
  }

  /**
   * Returns false without contacting the card when the credential is not registered in
   * credentials. Password credentials are sent with an encoded credential-id qualifier and a
   * padded value. Any other type uses the alternate instruction with authData wrapped by
   * CardUtils.wrapDataChunk. The result is true only when the name found for the credential is a
   * key of credentials.
   */
  @Override
  public final boolean authenticate(final CredentialInfo credentialInfo, final byte[] authData)
      throws CardOperationException, CredentialValueException, StatusWordException, CardCauseException
  {
    LOGGER.debug("authenticate");

    final Verify verifyCredential = new Verify();
    Objects.requireNonNull(credentialInfo, "Null credential");
    Objects.requireNonNull(authData, "Null buffer");

    if (!credentials.containsValue(credentialInfo))
    {
      LOGGER.error("Authenticate: Credential (" + credentialInfo.getDisplayName() + ") not found");
      return false;
    }

    LOGGER.info("Authentication with credential: " + credentialInfo.getDisplayName());

    // Build the appropriate verification command depending on the credential type
    if(credentialInfo.getType().equals(CredentialInfo.CredentialType.Password))
    {
      verifyCredential
          .setQualifier(CardUtils.encodeCredentialId(SecureChannelEvent.CredentialIdToBeVerified,
              credentialInfo.getId()))
          .setData(((PasswordCredential) credentialInfo).padValue(authData));
    }
    else
    {

      verifyCredential.setAlternateIns(true)
          .setData(CardUtils.wrapDataChunk(authData,(byte)0x00, false));

    }
    // Cleared before transmitting, so if executeCredentialOperation throws, the name of a
    // previously authenticated credential does not remain.
    authenticatedCredential = "";

    executeCredentialOperation(verifyCredential.build());

    // Look up the name under which the verified credential is registered
    authenticatedCredential = KeyLookup.findKeyName(credentials, credentialInfo);
    
    return  credentials.containsKey(authenticatedCredential);
  }
  /**
   * Always reports success without sending anything to the card; the key argument is not read.
   */
  @Override
  public final boolean authenticateWithKey(final Key key)
  {
    return true;
  }
  
  /**
   * Builds two commands that must be sent in order: an MSE set selecting the algorithm and key,
   * then a PSO compute-signature carrying data exactly as given. Any key algorithm other than
   * ECDSA, including null, keeps the RSA PKCS#1 default.
   */
  @Override
  public final List<CommandApdu> buildSignCommands(final KeyRecord keyRecord,
      final byte[] data,
      final KeyAlgorithm keyAlgorithm,
      final HashAlgorithm hashAlgorithm,
      final PaddingScheme padding,
      final boolean finalize) throws CardOperationException
  {
    LOGGER.debug("signCommand");
    final List<CommandApdu> commands = new ArrayList<>();

    SecurityAlgorithm securityAlgorithm = SecurityAlgorithm.RSAwithPKCS1mechanism;
    // Only the low five bits of keyRef are kept; for example, keyRef 0x81 gives key id 0x01 and
    // 0x25 gives 0x05.
    byte keyId = (byte) (keyRecord.keyRef & (byte) 0x1F);

    if (keyAlgorithm == KeyAlgorithm.RSA)
    {
      securityAlgorithm = SecurityAlgorithm.RSAwithPKCS1mechanism;
    }
    else if (keyAlgorithm == KeyAlgorithm.ECDSA)
    {
      securityAlgorithm = SecurityAlgorithm.ECDSA;
    }
    // The hash algorithm does not change the security algorithm
   if(hashAlgorithm!= null)
    {
      switch(hashAlgorithm)
      {
        case SHA1:
          break;
        case SHA256:
          break;
        case SHA384:
          break;
        case SHA512:
          break;
        default:
          break;
      }
   }
 
    // The algorithm and the masked key id become the MSE data, sent under the digital-signature
    // tag.
    final MseSetCommand mseSetCommand = new MseSetCommand(securityAlgorithm, keyId);
    final apdu.command.ApduBuilder mse =
        new ManageSecurityEnvironment().setOperation(ManageSecurityEnvironment.Operation.fromCode(KeyUsage.COMPUTATION_DECIPHERMENT_INTERNALAUTHENTICATION.code)).setTag(ManageSecurityEnvironment.Tag.DIGITAL_SIGNATURE).setData(mseSetCommand.bytes);
    commands.add(mse.build());


    // Le 0 asks the card to return the signature in the response to this command.
    commands.add(new PerformSecurityOperation().setCodings(CryptographicOperation.COMPUTE_DIGITAL_SIGNATURE_0).setData(data).setLe(0).build());

    return commands;


  }
  /**
   * Empty input gives size 0. Otherwise the template must be exactly 0x17 bytes, which is a 2-byte
   * header plus four TLVs: size (2+2), file id (2+2), descriptor (2+1) and security attributes
   * (2+8), totaling 2+4+4+3+10 = 23. If the parsed element is not an ImplicitConstructedSequence,
   * the method returns 0 without checking the children.
   */
  @Override
  public final int parseFileSize(byte[] fcpTemplate ) throws SimpleCardException
  {
    LOGGER.debug("extractSizeFromFCP");
    int res = 0;
    DataElement elem = null;
    byte mandatoryTagFound;

    if(fcpTemplate.length==0)
    {
      return 0;
    }
    if(fcpTemplate.length!=0x17)
    {
      throw new SimpleCardException("FCP invalid length. Must be 0x16 instead of ("+Integer.toHexString(fcpTemplate.length)+")");
    }
    if(fcpTemplate[0]!= (byte) FcpTemplate.TAG.getValue())
    {
      throw new SimpleCardException("FCP invalid tag. Must be 0x"+HexUtil.byteToHex(fcpTemplate[0])+ " instead of (0x"+Integer.toHexString(fcpTemplate.length)+")");
    }
    UniversalDataElementFactory universalDataElementFactory = new UniversalDataElementFactory();
    elem = universalDataElementFactory.make(fcpTemplate, 0, fcpTemplate.length);

    if (elem instanceof ImplicitConstructedSequence)
    {
      final ImplicitConstructedSequence sequence =
          (ImplicitConstructedSequence) elem;


      final List<DataElement> elements = sequence.getElementList();
      // Exactly four children are required; together with the bitmask check below, each of the
      // four tags must appear once.
      if(elements.size()!=4)
      {
        throw new SimpleCardException("FCP invalid structure ("+HexUtil.bytesToSpacedHex(fcpTemplate,true)+").");
      }
      // Each recognised tag sets its own bit. A duplicate or unknown tag among the four children
      // leaves a bit unset, so the 0x0F check fails.
      mandatoryTagFound = 0x00;
      for(int i=0;i<elements.size();i++)
      {
        byte tag = (byte) elements.get(i).getTag().getValue();
        byte[] fcpMember=elements.get(i).getBerValue();

        if(tag == (byte)NumberOfBytesExcludingStructural.TAG.getValue())
        {
          if(fcpMember.length!=2)
          {
            throw new SimpleCardException("invalid size ("+HexUtil.bytesToSpacedHex(elem.getBerElement(),true)+").");
          }
          mandatoryTagFound |= 0x01;
          // Reads the size as big-endian and unsigned. For bytes 0x01 0x2C the result is 300. The
          // masks stop sign extension, so a first byte of 0x80 yields 0x8000 rather than a
          // negative value.
          res = (((int)fcpMember[0]<<8)&0xFF00) | (fcpMember[1]&0xFF);
        }
        else if (tag == (byte)FileIdentifier.TAG.getValue())
        {
          if(fcpMember.length!=2)
          {
            throw new SimpleCardException("invalid efid ("+HexUtil.bytesToSpacedHex(elem.getBerElement(),true)+").");
          }
          mandatoryTagFound |= 0x02;
        }
        else if (tag == (byte)FileDescriptor.TAG.getValue())
        {
          if(fcpMember.length!=1)
          {
            throw new SimpleCardException("invalid type ("+HexUtil.bytesToSpacedHex(elem.getBerElement(),true)+").");
          }
          mandatoryTagFound |= 0x04;
        }
        else if (tag == (byte)ProprietarySecurityAttributeData.TAG.getValue())
        {
          if(fcpMember.length!=8)
          {
            throw new SimpleCardException("invalid acces conditions ("+HexUtil.bytesToSpacedHex(elem.getBerElement(),true)+").");
          }
          mandatoryTagFound |= 0x08;
        }
      }
      // 0x0F means all four bits (0x01, 0x02, 0x04, 0x08) were set.
      if(mandatoryTagFound!=0x0F)
      {
        throw new SimpleCardException("FCP invalid structure ("+HexUtil.bytesToSpacedHex(fcpTemplate,true)+").");
      }
    }

    return res;
  }
  
  /**
   * Unlike authenticate, an unregistered credential raises CardOperationException instead of
   * returning false. The reset Verify carries the encoded credential id with P1 set to 0.
   */
  @Override
  public final boolean deAuthenticate(final CredentialInfo credentialInfo)
      throws CardOperationException, StatusWordException, CardCauseException
  {
    LOGGER.debug("deAuthenticate");
    Objects.requireNonNull(credentialInfo, "Null credential");

    if (! credentials.containsValue(credentialInfo))
    {
      throw new CardOperationException("Credential (" + credentialInfo.getDisplayName() + ") not found");
    }

    LOGGER.info("Deauthentication for credential: " + credentialInfo.getDisplayName());

    try {
      //Build command and transmit it to card
      ResponseApdu response = cardChannel.transmit(new VerifyReset().setData(CardUtils.encodeCredentialId(SecureChannelEvent.CredentialIDtobeInvalidated, credentialInfo.getId())).setP1((byte)0x0).build());
      // A non-success status word is thrown as StatusWordException, so the local state cleared by
      // super.deAuthenticate is kept whenever the card refuses.
      if(!response.isSuccess())
      {
        throw new StatusWordException(response.getSw());
      }
    }
    catch (CardException2 ex){
      throw new CardCauseException("Transmit error while deauthenticate",ex);
    }
    // Runs only after the card accepted the reset, which keeps the local credential state in step
    // with the card.
    super.deAuthenticate(credentialInfo);
    return true;
  }
}
