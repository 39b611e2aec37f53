/*
 * Implements card-specific operations on top of CardContentManager for one card type. These cover
 * PIN and biometric verification and reset, building the MSE and signing APDU sequences, selecting
 * files and applications with FCP parsing, GET DATA reads, and opening or closing a PACE-based
 * secure messaging session. Commands sent here go through the inherited cardChannel, whose secure
 * wrapper decides whether APDUs are protected: authenticateWithKey installs a SecureMessaging
 * wrapper and reset restores a PlainWrapper. The inherited currentAppName tracks the selected
 * application; selectAid updates it and skips repeated selects, and authenticate and reset rely on
 * it to reselect the right application.
 */
package com.dramevik.mw.smartcards.p15.ias;

import access.control.Application;
import access.control.KeyLookup;
import access.control.SdoAccessCommand;
import app.card.aid.Aid;
import app.card.aid.KnownAids;
import smartcard.content.CardContentManager;
import app.filter.limit.Length255Rule;
import app.credential.CredentialInfo;
import app.credential.p15.P15Credential;
import app.credential.p15.P15PasswordCredential;
import app.card.file.CardUtils;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.CardFileNotFoundException;
import app.card.exception.CardOperationException;
import app.card.exception.CardWrapperException;
import app.card.exception.ChainedCardException;
import app.card.exception.CredentialValueException;
import app.card.exception.SecureCardException;
import app.card.exception.SecurityViolationException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.p15.P15PrivateKeyRecord;
import app.secure.messaging.SecureMessaging;
import app.pace.CardAccess;
import app.pace.PaceProtocol;
import app.security.template.AlgorithmReference;
import app.security.template.AuthenticationMethod;
import app.security.template.DataTemplate;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;
import app.smartcard.terminal.TerminalType;
import app.smartcard.terminal.TransmitException;
import apdu.command.ApduBuilder;
import apdu.command.GeneralAuthenticate;
import apdu.command.GetData;
import apdu.command.InternalAuthenticate;
import apdu.command.ManageSecurityEnvironment;
import apdu.command.PerformSecurityOperation;
import apdu.command.Select;
import apdu.command.Verify;
import app.card.iso7816.file.ResponseDataMode;
import app.card.iso7816.file.SelectMode;
import app.card.iso7816.pso.PsoOperation;
import app.card.transport.ApduTransceiver;
import app.card.transport.PlainWrapper;
import app.crypto.util.DigestHelper;
import app.crypto.util.EcUtils;
import app.crypto.util.HexUtil;

import com.dramevik.mw.icc.asn1.type.Asn1Integer;
import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on inherited state (cardChannel, fileSystem, credentials, currentAppName,
 * authenticatedCredential, maxReadLength), which its methods read and update, so the order of
 * calls on one instance changes which application is selected and whether commands are protected.
 */
public class IASSmartcard extends CardContentManager
{

  public static final Logger logger = LoggerFactory.getLogger(IASSmartcard.class);


  /**
   * The chainer is installed before CardAccess.read(this), so any commands that read sends already
   * use it. maxReadLength starts at 231, the same value getMaxReadLength reports while no secure
   * wrapper is enabled.
   */
  public IASSmartcard(ApduTransceiver cCardChannel)
  {

    super(cCardChannel);
    logger.info("New IAS Smartcard");
    maxReadLength = 231;
    cardChannel.setChainer(new Length255Rule());
    secureChannel = CardAccess.read(this);
  }

  /**
   * Holds the CardAccess content read at construction; an empty paceInfos list makes
   * authenticateWithKey return true without opening secure messaging.
   */
  public CardAccess secureChannel;

  /**
   * Authenticate a user with a credential
   *
   * @param cred credential to authenticate
   * @param data data to authenticate (pin value for example)
   * @throws CardOperationException CardOperationException
   */
  @Override
  public final boolean authenticate(CredentialInfo cred, byte[] data)
      throws CardOperationException, CredentialValueException, StatusWordException, CardCauseException
  {
    logger.debug("authenticate");
    Objects.requireNonNull(cred, "Null credential");
    Objects.requireNonNull(data, "Null buffer");
    // An unknown credential yields false rather than an exception, unlike deAuthenticate, which
    // throws for the same case.
    if (!credentials.containsValue(cred))
    {
      logger.error("Authenticate: Credential (" + cred.getDisplayName() + ") not found");
      return false;
    }
    // Only local credentials get their owning application selected first; for any other credential
    // the VERIFY goes to whatever application is currently selected.
    if (cred.isLocal())
    {
      // The cast depends on the type: password credentials are read as P15PasswordCredential,
      // every other type as P15Credential, and both expose appOwner.
      Application app =
          cred.getType().equals(CredentialInfo.CredentialType.Password)
              ? ((P15PasswordCredential) cred).appOwner
              : ((P15Credential) cred).appOwner;
      if (fileSystem.applications.containsValue(app))
      { // select ADF if needed
        if (fileSystem.applications.containsKey(currentAppName))
        {
          // A select is sent when the owning application differs from the current one, and always
          // on MICROSD terminals; selectAid applies the same MICROSD exception, so there the
          // command really reaches the card.
          if (!((!app.equals(fileSystem.applications.get(currentAppName)))
              || cardChannel.connection.getCard().getTerminal().getType().equals(TerminalType.MICROSD)))
          {
            // current application is already selected
          }
          else
          {
            selectAid(app.aid); // select needed application
          }
        }
        else
        {
          // A currentAppName missing from the application map means the tracked selection cannot
          // be compared, so no select is attempted and the call fails.
          throw new IllegalStateException(
              "Current directory (ADF) \"" + currentAppName + "\" does not exist");
        }
      }
      else
      {
        throw new CardOperationException(
            "This credential is located in an unknown application - ADF = " + app.name);
      }
    }
    logger.info("Authentication with credential: " + cred.getDisplayName());

    Verify cmd = new Verify().setQualifier(cred.getId());

    // Passwords are padded by the credential itself and sent with the normal INS; other types use
    // the alternate INS with the raw value wrapped by CardUtils.wrapDataChunk.
    if (cred.getType().equals(CredentialInfo.CredentialType.Password))
    {
      P15PasswordCredential p15PasswordCredential = (P15PasswordCredential) cred;
      byte[] realData = p15PasswordCredential.padValue(data);
      cmd.setData(realData);
    }
    else
    {
      cmd.setAlternateIns(true).setData(CardUtils.wrapDataChunk(data, (byte) 0, false));
    }
    // Cleared before sending so that, if executeCredentialOperation throws, no earlier credential
    // stays recorded as authenticated.
    authenticatedCredential = "";
    executeCredentialOperation(cmd.build());
    authenticatedCredential = KeyLookup.findKeyName(credentials, cred); // mette il nome della chiave del cred
    // True only when the lookup returned a name that is a key of the credentials map.
    return credentials.containsKey(authenticatedCredential);
  }

  /**
   * Build Sign Commands list to be sent to the smartcard
   *
   * @param keyRef          key object
   * @param data            in byte[]
   * @param keyAlgorithm    - key algorithm
   * @param hashAlgorithm   - hash algorithm
   * @param paddingScheme   - padding scheme
   * @param forAttestedKeys - attested key type
   * @return List of CommandApdu for Sign operation
   * @throws CardException2 CardException2
   */

  @Override
  public final List<CommandApdu> buildSignCommands(
      KeyRecord keyRef,
      byte[] data,
      KeyAlgorithm keyAlgorithm,
      HashAlgorithm hashAlgorithm,
      PaddingScheme paddingScheme,
      boolean forAttestedKeys)
      throws CardException2
  {
    logger.debug("signCommand");
    AuthenticationMethod authMethod;
    AlgorithmReference algoRef;
    List<CommandApdu> apduList = new ArrayList<>();
    ApduBuilder prepare; // MseCommand or PsoCommand command APDU

    if (!(keyRef instanceof P15PrivateKeyRecord))
    {
      throw new CardOperationException("Invalid data type: keyRef is not an instance of P15PrivateKeyRecord");
    }

    // Convert keyRef to P15PrivateKeyRecord

    P15PrivateKeyRecord key = (P15PrivateKeyRecord) keyRef;

    // Works on a copy of the key's access-control map. Only the presence of a command as a key
    // picks the signing route, not its credential set, and INTERNAL AUTHENTICATE wins when both
    // commands are present.
    EnumMap<SdoAccessCommand, java.util.Set<CredentialInfo>> acMap = new EnumMap<>(key.accessControlMap);
    // Check if Internal AUTHENTICATE (CLIENT_SERVER-AUTH)
    if (acMap.containsKey(SdoAccessCommand.INTERNAL_AUTHENTICATE))
    {
      authMethod = AuthenticationMethod.CLIENT_SERVER_AUTH;
      DataTemplate sdt = CardUtils.createCrtTemplate(authMethod, AlgorithmReference
          .resolve(authMethod, keyAlgorithm, hashAlgorithm), keyRef);

      // Build MSE: SET DST
      prepare = new ManageSecurityEnvironment()
          .setOperation(ManageSecurityEnvironment.Operation.fromCode(authMethod.tag))
          .setTag(ManageSecurityEnvironment.Tag.fromCode(authMethod.controlTag))
          .setData(sdt.data);

      // The MSE command goes into the list first because it sets the key and algorithm that the
      // following command uses; callers must transmit the list in order.
      apduList.add(prepare.build());
      //hash input data if necessary
      try
      {
        // This route hashes with DigestHelper.computeDigest; Le of zero asks the card to return
        // all available response bytes.
        byte[] digest = DigestHelper.computeDigest(data, keyAlgorithm, hashAlgorithm, false);
        apduList.add(new InternalAuthenticate().setData(digest).setLe(0).build());
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new CardException2("Error in hash management", e);
      }
    }
    else if (acMap.containsKey(SdoAccessCommand.PSO_COMPUTE_DIGITAL_SIGNATURE))
    {
      DataTemplate sdt;
      PsoOperation op = null;
      authMethod = AuthenticationMethod.DATA_SIGNATURE;
      algoRef = AlgorithmReference.resolve(authMethod, keyAlgorithm, hashAlgorithm);
      sdt = CardUtils.createCrtTemplate(authMethod, algoRef, keyRef);

      // Build MSE: SET DST
      apduList.add(
          new ManageSecurityEnvironment()
              .setOperation(ManageSecurityEnvironment.Operation.fromCode(authMethod.tag))
              .setTag(ManageSecurityEnvironment.Tag.fromCode(authMethod.controlTag))
              .setData(sdt.data)
              .build());
      // Build PSO: COMPUTE DIGITAL SIGNATURE
      try
      {
        op = PsoOperation.COMPUTE_DIGITAL_SIGNATURE;
        prepare = new PerformSecurityOperation().setCodings(op);
        //hash input data if necessary
        byte[] digest = DigestHelper.getValueQSCD(data, keyAlgorithm, hashAlgorithm, false);
        apduList.add(prepare.setData(digest).setLe(0).build());
      }
      catch (NoSuchAlgorithmException e)
      {
        throw new CardException2("Error in hash management", e);
      }
    }
    // When the key allows neither INTERNAL AUTHENTICATE nor PSO COMPUTE DIGITAL SIGNATURE, the
    // list comes back empty and no exception is thrown.
    return apduList;
  }

  /**
   * Close  the smartcard secure channel
   *
   */
  @Override
  public final void reset() throws CardCauseException, StatusWordException
  {
    logger.debug("closeSession");
    // Dropped back to plain APDUs first, so the closing GENERAL AUTHENTICATE commands and the
    // selects below are sent unprotected.
    cardChannel.setSecureWrapper(new PlainWrapper());
    try
    {
      DynamicAuthenticationTemplate sequence;
      // Built with all seven fields null; the same builder is rebuilt and resent on every round of
      // the loop below.
      sequence = new DynamicAuthenticationTemplate(null, null, null, null, null, null, null);
      ApduBuilder prepare = new GeneralAuthenticate().setData(sequence.getBerElement()).setLe(0);
      ResponseApdu rsp = cardChannel.transmit(prepare.build());
      // Keeps sending while the card answers with success and stops at the first failing status
      // word, which is not treated as an error.
      while (rsp.isSuccess())
      {
        rsp = cardChannel.transmit(prepare.build());
      }
    }
    catch (TransmitException e)
    {
      throw new CardCauseException("Transmit error while closing session", e);
    }
    // The current name is cleared so selectAid cannot skip the select as already done, then the
    // previous application is reselected so the tracked name matches the card.
    String lastApp = currentAppName;
    currentAppName = "";
    // If lastApp is not a key of the application map, only the card manager select is sent.
    selectAid(KnownAids.cardManagerAid);
    if (fileSystem.applications.containsKey(lastApp))
    {
      selectAid(fileSystem.applications.get(lastApp).aid);
    }
  }


  /**
   * Select a file in the card
   *
   * @param fid id to select
   * @return file size read from the FCP
   * @throws SimpleCardException        if a card error occurs
   * @throws CardFileNotFoundException  if the requested file is not found
   * @throws CardCauseException         if a transmit error occurs
   */
  @Override
  public final int selectFile(byte[] fid)
          throws SimpleCardException, CardFileNotFoundException, CardCauseException
  {
    logger.debug("selectFile");
    Select.SelectWithData select = new Select.SelectWithData().setPath(fid);
    // keep the select mode on the command and put its code in P1
    select.setP1((select.referenceControl = SelectMode.SELECT_EF_UNDER_CURRENT_DF).code);
    // P2 asks for the FCP template, whose bytes parseFileSize turns into the returned size.
    select.setP2(ResponseDataMode.RETURN_FCP_TEMPLATE.code);
    ApduBuilder prepare = select.setLe(0);
    try
    {
      ResponseApdu response = cardChannel.transmit(prepare.build());
      // 0x6A82 is the ISO 7816 "file not found" status; other failing status words are reported
      // as card errors.
      if (response.getSw() == 0x6A82)
      {
        throw new CardFileNotFoundException(response.getSw());
      }
      if (!response.isSuccess())
      {
        throw new SimpleCardException(
                "Select EF failed: 0x" + Integer.toHexString(response.getSw()));
      }
      // An empty response data field gives a size of 0 through parseFileSize.
      return parseFileSize(response.getData());
    }
    catch (TransmitException e)
    {
      throw new CardCauseException(
              "Error during file select EF (EFID = " + HexUtil.bytesToHex(fid) + ")", e);
    }
  }

  /**
   * Secure messaging shrinks the usable read length: 220 bytes per read while the wrapper is
   * enabled, 231 otherwise.
   */
  @Override
  public final Integer getMaxReadLength()
  {
    return cardChannel.secureWrapper.isEnabled() ? 220 : 231;
  }

  @Override
  public final int parseFileSize(byte[] fcp) throws SimpleCardException
  {
    logger.debug("extractSizeFromFCP");
    // fileSize stays 0 unless a tag 80 object is found; an FCP that does not parse as an
    // ImplicitConstructedSequence also returns 0 without the structure checks.
    int fileSize = 0;
    DataElement fcpDe = null;

    int detected_fields = 0;

    // 0x27 is FILE_SIZE_PRESENT | FILE_DESCRIPTOR_BYTE_PRESENT | FILE_IDENTIFIER_PRESENT |
    // SECURITY_ATTRIBUTES_PRESENT, that is 0x01 | 0x02 | 0x04 | 0x20.
    int REQUIERD_FIELDS_FLEFFF = 0x27;
    //bit corresponding to attribute
    final int FILE_SIZE_PRESENT = 0x01;
    final int FILE_DESCRIPTOR_BYTE_PRESENT = 0x02;
    final int FILE_IDENTIFIER_PRESENT = 0x04;
    final int SHORT_FILE_IDENTIFIER_PRESENT = 0x08;
    final int LIFE_CYCLE_STATUS_INTEGER_PRESENT = 0x10;
    final int SECURITY_ATTRIBUTES_PRESENT = 0x20;
    final int PROPRIETARY_ATTRIBUTES_PRESENT = 0x40;
    final int PIN_PATTERN_TOTAL_PRESENT = 0x80;

    // An empty FCP is not an error: the method returns 0 before any length or tag check.
    if (fcp.length == 0)
    {
      return fileSize;
    }
    /*Note: the FCP must be at least 0x0F bytes long*/
    if (fcp.length < 0x0F)
    {
      throw new SimpleCardException(
              "FCP invalid length. Must be at least 0x0F instead of (0x"
                      + Integer.toHexString(fcp.length)
                      + ")");
    }
    /*Note: the FCP must start with tag 0x62*/
    if (fcp[0] != 0x62)
    {
      throw new SimpleCardException(
              "FCP invalid tag. Must be 0x62 instead of (0x" + HexUtil.byteToHex(fcp[0]) + ")");
    }

    UniversalDataElementFactory deFactory = new UniversalDataElementFactory();
    // The whole buffer is parsed as one BER element whose children are the FCP data objects walked
    // below.
    fcpDe = deFactory.make(fcp, 0, fcp.length);

    List<DataElement> lstDeFcp = new ArrayList<>();
    if (fcpDe instanceof ImplicitConstructedSequence)
    {
      ImplicitConstructedSequence listCs = (ImplicitConstructedSequence) fcpDe;
      lstDeFcp = listCs.getElementList();
      /*Note: at least four data objects are expected*/
      if (lstDeFcp.size() < 4)
      {
        throw new SimpleCardException(
                "FCP invalid structure ("
                        + HexUtil.bytesToSpacedHex(fcp, true)
                        + ").");
      }
      for (int i = 0; i < lstDeFcp.size(); i++)
      {
        /*Get File tag*/
        BerTag tag = lstDeFcp.get(i).getTag();
        /*Get File value*/
        byte[] value = lstDeFcp.get(i).getBerValue();
        // Cases are chosen by the low byte of the tag value only, masked to 0..255 so labels such
        // as 0xA5 compare as positive ints.
        byte tagValueLSB = (byte) tag.getValue();
        switch (tagValueLSB & 0xff)
        {
          case 0x80:
            /*Note: Size should be 2 octets*/
            if (value.length != 2)
            {
              throw new SimpleCardException(
                      "invalid size ("
                              + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                              + ").");
            }
            // Big-endian two-byte size; the masks drop sign extension of the bytes. Example: value
            // 01 2C gives 0x0100 | 0x2C = 300, and 80 00 gives 0x8000 = 32768, not a negative
            // number.
            fileSize = (value[0] << 8) & 0xff00;
            fileSize |= value[1] & 0x00ff;
            detected_fields |= FILE_SIZE_PRESENT;
            break;
          case 0xA5:
            detected_fields |= PROPRIETARY_ATTRIBUTES_PRESENT;
            byte[] attrb = value.clone();
            break;
          case 0x82:
            /*Note: Size should be 1 octet*/
            if (value.length != 1)
            {
              throw new SimpleCardException(
                      "invalid file descriptor byte ("
                              + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                              + ").");
            }
            byte descriptor = value[0];
            detected_fields |= FILE_DESCRIPTOR_BYTE_PRESENT;
            break;
          case 0x83:
            /*Note: Size should be 2 octets*/
            if (value.length != 2)
            {
              throw new SimpleCardException(
                      "invalid file identifier ("
                              + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                              + ").");
            }
            byte fidHigh = value[0];
            byte fidLow = value[1];
            detected_fields |= FILE_IDENTIFIER_PRESENT;
            break;
          case 0x88:
            // A short file identifier object may be empty or one byte long; an empty one leaves
            // sfid at 0x00.
            if (value.length == 0 || value.length == 1)
            {

            }
            else
            {
              throw new SimpleCardException(
                      "invalid short file identifier ("
                              + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                              + ").");
            }
            byte sfid = 0x00;
            if (value.length == 1)
            {
              sfid = value[0];
            }
            detected_fields |= SHORT_FILE_IDENTIFIER_PRESENT;
            break;
          case 0x8A:
            /*Note: Size should be one octet for life cycle status*/
            if (value.length != 1)
            {
              throw new SimpleCardException(
                      "invalid life cycle status byte ("
                              + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                              + ").");
            }
            byte lifeStatus = value[0];
            detected_fields |= LIFE_CYCLE_STATUS_INTEGER_PRESENT;
            break;
          case 0xA1:
            if (value.length != 0x00)
            {
              // The first inner object needs a tag byte and a length byte, and its declared length
              // must fit in the remaining bytes, so the arraycopy calls below stay inside value.
              if (value.length < 2 || (value[1] & 0xff) > value.length - 2)
              {
                throw new SimpleCardException(
                        "invalid security attributes ("
                                + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                                + ").");
              }
              attrb = value.clone();
              tagValueLSB = value[0];
              int firstLength = value[1] & 0xff;
              // Only 9C and 8C inner tags are copied out; any other tag still passes the bounds
              // checks and is skipped.
              switch (tagValueLSB & 0xff)
              {
                case 0x9C:
                  byte[] buf = new byte[firstLength];
                  System.arraycopy(value, 2, buf, 0, firstLength);
                  break;
                case 0x8C:
                  buf = new byte[firstLength];
                  System.arraycopy(value, 2, buf, 0, firstLength);
                  break;
              }
              /*A second data object follows the first one*/
              int offset = firstLength + 0x02;
              // At most one object after the first is examined; bytes past the second object are
              // not read.
              if (offset != value.length)
              {
                if (value.length - offset < 2 || (value[offset + 1] & 0xff) > value.length - offset - 2)
                {
                  throw new SimpleCardException(
                          "invalid security attributes ("
                                  + HexUtil.bytesToSpacedHex(fcpDe.getBerElement(), true)
                                  + ").");
                }
                int secondLength = value[offset + 1] & 0xff;
                tagValueLSB = value[offset];
                switch (tagValueLSB & 0xff)
                {
                  case 0x9C:
                    byte[] buf = new byte[secondLength];
                    System.arraycopy(value, offset + 2, buf, 0, secondLength);
                    break;
                  case 0x8C:
                    buf = new byte[secondLength];
                    System.arraycopy(value, offset + 2, buf, 0, secondLength);
                    break;
                }
              }
            }
            // The flag is set even for an empty A1 object.
            detected_fields |= SECURITY_ATTRIBUTES_PRESENT;
            break;
          case 0x85:
            attrb = value.clone();
            detected_fields |= PIN_PATTERN_TOTAL_PRESENT;
            break;
        }
      }
      /*Note: check the detected attributes against the required ones*/
      if (detected_fields < REQUIERD_FIELDS_FLEFFF)
      {
        throw new SimpleCardException(
                "FCP invalid structure ("
                        + HexUtil.bytesToSpacedHex(fcp, true)
                        + ").");
      }
    }
    return fileSize;
  }

  /**
   * De authenticate a user with a credential
   *
   * @param cred credential identified to de-authenticate
   * @throws CardOperationException Card Operation Exception
   */
  @Override
  public final boolean deAuthenticate(CredentialInfo cred)
      throws CardOperationException, StatusWordException, CardCauseException
  {
    logger.debug("deAuthenticate");
    Objects.requireNonNull(cred, "Null credential");
    if (!credentials.containsValue(cred))
    {
      throw new CardOperationException(
          "Credential (" + cred.getDisplayName() + ") not found");
    }
    logger.info("Deauthentication for credential: " + cred.getDisplayName());
    // Biometric credentials use the alternate INS of the VERIFY reset command; every other type
    // uses the standard one.
    boolean isBiometric = cred.getType().equals(CredentialInfo.CredentialType.Biometric);
    try
    {
      ResponseApdu response = cardChannel.transmit(
          new Verify.VerifyReset().setQualifier(cred.getId()).setAlternateIns(isBiometric).build());
      // A failing status throws before super.deAuthenticate, so the inherited state is only
      // updated once the card has accepted the reset.
      if (!response.isSuccess())
      {
        throw new StatusWordException(response.getSw());
      }
    }
    catch (TransmitException e)
    {
      throw new CardCauseException("Transmit error while deauthenticate", e);
    }
    super.deAuthenticate(cred);
    // Returns true whenever no exception was thrown; every failure path throws instead.
    return true;
  }

  @Override
  public final byte[] processResponse(byte[] rsp, boolean ecc)
  {
    logger.debug("extractSignature");
    /*
     * An ECC signature is returned as the raw concatenation r || s; it is re-encoded as a DER SEQUENCE
     * of two INTEGERs.
     */
    byte[] derSignature = rsp;
    // When ecc is false the input array itself is returned. Example for ecc: a 64-byte response
    // gives r from bytes 0 to 31 and s from bytes 32 to 63, each turned into an INTEGER through
    // EcUtils.toPositiveBigInteger and Asn1Integer.
    if (ecc)
    {
      byte[] rawSignature = rsp;

      byte[] signatureR = Arrays.copyOfRange(rawSignature, 0, 0 + (rawSignature.length >> 1));
      byte[] signatureS = Arrays.copyOfRange(rawSignature, rawSignature.length >> 1, (rawSignature.length >> 1) + (rawSignature.length >> 1));

      byte[] sequenceContents = CardUtils.concat(
          new Asn1Integer(EcUtils.toPositiveBigInteger(signatureR)).getBerElement(),
          new Asn1Integer(EcUtils.toPositiveBigInteger(signatureS)).getBerElement());
      derSignature = new ConstructedSequence(sequenceContents, 0, sequenceContents.length).getBerElement();
    }
    return derSignature;
  }

  @Override
  public final boolean authenticateWithKey(Key key) throws CardException2, NoSuchAlgorithmException
  {
    logger.debug("openSession");
    // Without PACE entries in secureChannel the method reports success and later commands stay
    // plain.
    if (secureChannel.paceInfos.isEmpty())
    {
      // Secure messaging not available
      return true;
    }
    // Create secure messaging object
    SecureMessaging secureMessaging = new SecureMessaging(new PaceProtocol(cardChannel, secureChannel));
    // Failures map to this class's exception types: ChainedCardException becomes
    // CredentialValueException, CardWrapperException becomes SecureCardException, and any other
    // CardException2 is rewrapped with a session message.
    try
    {
      // On a false result the wrapper is not installed and the channel keeps its previous wrapper.
      if (!secureMessaging.initialize(key))
      {
        logger.error("Failed to initialize secure messaging");
        return false;
      }
    }
    catch (ChainedCardException e)
    {
      throw new CredentialValueException(e);
    }
    catch (CardWrapperException e)
    {
      throw new SecureCardException("An exception occurred", e);
    }
    catch (CardException2 e)
    {
      throw new CardException2("An exception occurred while establishing secure messaging", e);
    }

    // Installed only after a successful initialize; from here on commands go through
    // secureMessaging, and getMaxReadLength follows the wrapper's isEnabled.
    cardChannel.setSecureWrapper(secureMessaging);
    return true;
  }

  /**
   * Read a data object from the card
   */
  @Override
  public final byte[] readData(BerTag tag) throws StatusWordException, CardCauseException
  {
    logger.debug("readData");
    ResponseApdu response;
    GetData getDataCmd = new GetData();

    // Example: a two-byte tag 5F 2D is sent as P1 5F and P2 2D with no data; a tag of any other
    // length goes in the data field, wrapped by CardUtils.encodeTlv under tag 5C, with the
    // alternate INS.
    if (tag.getLength() == 2)
    { // use 2 byte tag in P1-P2
      short tagValue = (short) tag.getValue();
      getDataCmd.setP1((byte) (tagValue >> 8));
      getDataCmd.setP2((byte) tagValue);
    }
    else
    { // wrap tag in the command data
      getDataCmd.setAltIns(true).setData(
          CardUtils.encodeTlv((byte) 0x5C, tag.getBytes())); //base 5C
    }

    try
    {
      response = cardChannel.transmit(getDataCmd.setLe(0).build());
    }
    catch (TransmitException e)
    {
      throw new CardCauseException("Transmit error during reading data", e);
    }
    // 0x6982 is the ISO 7816 "security status not satisfied" word, reported as
    // SecurityViolationException; any other failure becomes StatusWordException.
    if (response.getSw() == 0x6982)
    {
      throw new SecurityViolationException(response.getSw());
    }
    if (!response.isSuccess())
    {
      throw new StatusWordException(response.getSw());
    }
    return response.getData(); //remove status word
  }

  @Override
  public final byte[] selectAid(Aid aid) throws StatusWordException, CardCauseException
  {
    logger.debug("selectAID");
    // The select is skipped only when the tracked application already has this AID and the
    // terminal is not MICROSD; an empty array then takes the place of the response data.
    if (fileSystem.applications.containsKey(currentAppName) &&
        fileSystem.applications.get(currentAppName).aid.equals(aid) &&
        !this.cardChannel.connection.getCard().getTerminal().getType().equals(TerminalType.MICROSD))
    {
      logger.debug("Application Dedicated File (ADF) \"" + currentAppName + "\" is already selected");
      return new byte[0];
    }
    String appName = "";
    // Reverse lookup of the AID in the application map; the first match wins, and an unknown AID
    // leaves appName empty.
    for (Application app : fileSystem.applications.values())
    {
      if (app.aid.equals(aid))
      {
        appName = app.name;
        break;
      }
    }
    if (appName.isEmpty())
    {
      logger.info("Select unknown AID {}", HexUtil.bytesToHex(aid.bytes));
    }
    else
    {
      logger.info("Select \"{}\"", appName);
    }
    try
    {
      ApduBuilder prepare = new Select.SelectByName();
      byte[] aidBytes = aid.getBytes();
      int length = aidBytes.length;
      // 5 to 16 bytes is the ISO 7816-4 range for an AID; the IllegalArgumentException is not
      // caught by the TransmitException handler below.
      if (length < 5 || length > 16)
      {
        throw new IllegalArgumentException("AID must be between 5 and 16 bytes: " + length);
      }
      prepare.setData(Arrays.copyOfRange(aidBytes, 0, length).clone());
      ResponseApdu rsp = cardChannel.transmit(prepare.setLe(0).build());
      if (rsp.getSw() == 0x6A82)
      {
        throw new CardFileNotFoundException(rsp.getSw(), "Application not found: " + aid);
      }
      if (!rsp.isSuccess())
      {
        throw new StatusWordException(rsp.getSw(), "Select by AID = " + aid + " failed: 0x" + Integer.toHexString(rsp.getSw()));
      }
      // currentAppName changes only for AIDs found in the application map; selecting an unknown
      // AID leaves the previous name in place.
      if (!appName.isEmpty())
      {
        currentAppName = appName;
      }
      return rsp.getData();
    }
    catch (TransmitException e)
    {
      throw new CardCauseException("Error during AID selection - AID = " + aid, e);
    }
  }

  @Override
  public final byte[] hashData(KeyAlgorithm keyAlgorithm, HashAlgorithm hashAlgorithm, byte[] killedSignature)
      throws NoSuchAlgorithmException
  {
    // Returns the given bytes unchanged and ignores both algorithms; in this class the digest is
    // computed while building sign commands, through DigestHelper.
    return killedSignature;
  }


}
