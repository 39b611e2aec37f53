/*
 * Drives an IAS card over a SecureCardStack: it builds APDU lists for creating, writing and
 * deleting key SDOs, key-record and certificate files and directory updates, and sends single
 * commands for data reads, AID selection, credential verification, deauthentication and ECDH. The
 * constructor installs pass-through secure messaging and reads card access data into applications;
 * openSession swaps in a PACE-based session when that data lists PACE infos. The command-building
 * methods return their lists to the caller for transmission, while the transmitting methods map
 * status words to exceptions. Inherited state (channel, credentials, cardDirectory,
 * currentDirectory, authenticatedId) links them: selectAid updates currentDirectory, which
 * verification and key agreement compare against before reselecting.
 */
package com.dramevik.mdw.ias;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.CredentialLookup;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.KeyListContainer;
import com.dramevik.mdw.asn1.OctetStringValue;
import com.dramevik.mdw.codec.DigestUtils;
import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.Padding;
import com.dramevik.mdw.codec.PublicKeyCodec;
import com.dramevik.mdw.codec.SubLdsReader;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.credential.p15.P15BiometricCredential;
import com.dramevik.mdw.credential.p15.PinCredential;
import com.dramevik.mdw.data.iso.PublicKeyTemplate;
import com.dramevik.mdw.exception.CredentialValueException;
import com.dramevik.mdw.exception.CryptographicSWException;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.FailedCredentialException;
import com.dramevik.mdw.exception.FileNotFoundException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.MrzParseException;
import com.dramevik.mdw.exception.MrzParsingException;
import com.dramevik.mdw.exception.PaddingException;
import com.dramevik.mdw.exception.SecureMessagingException;
import com.dramevik.mdw.exception.SecurityViolationException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.FileControlParameters;
import com.dramevik.mdw.file.SdoType;
import com.dramevik.mdw.file.crt.AlgorithmReference;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.file.crt.Template;
import com.dramevik.mdw.file.crt.CrtPurpose;
import com.dramevik.mdw.icc.asn1.type.Asn1Integer;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.password.PasswordType;
import com.dramevik.mdw.password.SecureMessagingSession;
import com.dramevik.mdw.pace.CardAccessReader;
import com.dramevik.mdw.pace.IsoPublicKey;
import com.dramevik.mdw.pace.PaceProtocol;
import com.dramevik.mdw.smartcardio.stack.NoOpSecureMessaging;
import com.dramevik.mdw.card.BioAuthTemplate;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.p15.P15PrivateKeyRecord;
import com.dramevik.mdw.security.p15.PinRecord;
import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;
import com.dramevik.mdw.security.SignatureScheme.PaddingScheme;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.apdu.CreateFileApdu;
import com.dramevik.mdw.smartcardio.apdu.DeleteFileApdu;
import com.dramevik.mdw.smartcardio.apdu.GenerateKeyPairApdu;
import com.dramevik.mdw.smartcardio.apdu.GetDataApdu;
import com.dramevik.mdw.smartcardio.apdu.InternalAuthenticateApdu;
import com.dramevik.mdw.smartcardio.apdu.ManageSecurityEnvironmentApdu;
import com.dramevik.mdw.smartcardio.apdu.PerformSecurityOperation;
import com.dramevik.mdw.smartcardio.apdu.PutDataApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu;
import com.dramevik.mdw.smartcardio.apdu.VerifyApdu;
import com.dramevik.mdw.smartcardio.apdu.ResizeFileApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu.SelectByDfNameApdu;
import com.dramevik.mdw.smartcardio.apdu.SelectApdu.SelectFileApdu;
import com.dramevik.mdw.card.Aid;
import com.dramevik.mdw.smartcardio.apdu.ResponseType;
import com.dramevik.mdw.smartcardio.apdu.SelectMode;
import com.dramevik.mdw.smartcardio.securityoperation.extended.ExtendedSecurityOperation;
import com.dramevik.mdw.smartcardio.stack.ISecureMessaging;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IAS smart card implementation, using PACE for secure messaging.
 */
public class IasSmartCard extends AbstractPkcs15Card
{
    private static final Logger LOG = LoggerFactory.getLogger(IasSmartCard.class);

    /**
     * Used only by getCardType, which reports this constant's name.
     */
    private static final PasswordType CREDENTIAL_TYPE = PasswordType.CAN;

    /**
     * Card access data, read once in the constructor; isAuthenticationSupported checks its PACE
     * infos and openSession hands it to PaceProtocol.
     */
    private CardAccessReader applications;

    /**
     * Builds the card over an already opened stack; the superclass constructor must run first
     * because it supplies the channel and maxReadLength fields set below.
     */
    public IasSmartCard(final SecureCardStack parChannel)
    {
        super(parChannel);

        LOG.info("New IAS Smartcard");

        // Same chunk limit that getMaxReadLength reports while no secure messaging session is
        // initialized.
        maxReadLength = 231;

        // Pass-through messaging is installed before the card access read on the next line, so
        // that read and every command before a successful openSession go out without PACE
        // wrapping.
        channel.setSecureMessaging(new NoOpSecureMessaging());

        applications = CardAccessReader.readCardAccess(this);
    }

    /**
     * Reads the public half of a key SDO with one GET DATA and parses it into an IsoPublicKey. The
     * key family picks the public SDO type; any other family raises DataException before anything
     * is sent. A non-OK status gives GenericSWException and a CardException becomes
     * TransmitException. If the reply lacks the public key template tag, the IsoPublicKey is
     * returned as constructed, without parsing.
     */
    @Override
    protected final IsoPublicKey parseKeyPairResponse(final KeyAlgorithm keyAlgo, final int pkcsKeyRef,
                                                      final byte[] pubKeyResponse) throws GenericServiceException
    {
        LOG.debug("getPublicKey");

        IsoPublicKey pubKeyInfo = new IsoPublicKey();
        SdoType type;

        if (keyAlgo.type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
        {
            type = SdoType.PUBLIC_RSA_KEY;
        }
        else if (keyAlgo.type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            type = SdoType.PUBLIC_ECC_KEY;
        }
        else
        {
            throw new DataException("Invalid key algorithm: " + keyAlgo.name);
        }

        try
        {
            final int keyOperation = EccKeyApdus.KeyOperationType.DOUP;
            byte[] keyOperationTag = new byte[0];
            if (keyOperation == EccKeyApdus.KeyOperationType.DOCP)
            {
                keyOperationTag = new byte[]{SdoType.DOCPTAG, (byte) 0x80};
            }
            else if (keyOperation == EccKeyApdus.KeyOperationType.DOUP)
            {
                // The selector is the SDO type's two-byte doupTAG with one extra byte 0x80
                // appended, placed after the SDO tag in the request body.
                keyOperationTag = ByteUtils.concat(ByteUtils.shortToBytes(type.doupTAG), new byte[]{(byte) 0x80});
            }

            // The request body nests the SDO tag built from pkcsKeyRef plus the selector inside a
            // 0x70 TLV, which in turn sits inside a 0x4D TLV; the extended flag is set because the
            // tag travels in the data field.
            final ResponseAPDU resp = channel.transmit(GetDataApdu.create()
                .withExtendedFlag(true)
                .setData(CrtTemplate.encodeTlvValue((byte) 0x4D, CrtTemplate.encodeTlvValue((byte) 0x70,
                    CrtTemplate.appendTlv(type.toTagBytes((byte) pkcsKeyRef), keyOperationTag)))).build());

            if (!resp.isOk())
            {
                throw new GenericSWException(resp.getSW());
            }

            // RSA keys parse the template value as is, while ECC keys first pass it through
            // PublicKeyCodec.extractEncodedPoint so IsoPublicKey receives only the point encoding.
            final SubLdsReader ldsReader = new SubLdsReader(resp.getData());
            if (ldsReader.find(PublicKeyTemplate.PUBLIC_KEY_TEMPLATE_TAG.getBytes()))
            {
                if (keyAlgo.type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
                {
                    pubKeyInfo.parse(ldsReader.getValue());
                }
                else if (keyAlgo.type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
                {
                    pubKeyInfo.parse(PublicKeyCodec.extractEncodedPoint(ldsReader.getValue()));
                }
            }
        }
        catch (final CardException e)
        {
            throw new TransmitException("Transmit error during get SDO data", e);
        }

        return pubKeyInfo;
    }

    /**
     * Builds one PUT DATA whose 0x70 body holds the SDO tag followed by empty content. The key
     * reference is masked with 0x7F before it goes into the tag, so a reference of 0x81 is sent as
     * 0x01. The SDO type comes from the key's algorithm family via SdoType.fromKeyAlgorithm.
     */
    @Override
    protected final CommandAPDU buildDeleteKeyApdu(final KeyRecordInfo keyRef) throws DataException
    {
        LOG.debug("deleteDataObjectControlParametersCommand");
        SdoType sdoType = SdoType.fromKeyAlgorithm(keyRef.getAlgorithm().type);
        return PutDataApdu.create().withAlternateTag(true)
            .setData(CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(sdoType.toTagBytes((byte) (keyRef.getKeyRef() & 0x7F)),
                    new byte[0])))
            .build();
    }

    /**
     * Produces the full on-card key generation script in a fixed order: public SDO creation,
     * family-specific parameter commands, private SDO setup, creation of the key-record EF, an
     * UPDATE BINARY of the encoded key record, and finally GENERATE KEY PAIR. Unknown families
     * raise DataException before any command is built. The new PinRecord is added to kxDirFile's
     * CSP key list while the list is built, before any command has been sent.
     */
    @Override
    protected final List<CommandAPDU> buildGenerateKeyPairApdus(final EfDirectory kxDirFile, final KeyAlgorithm keyAttrib,
                                                                final int pkcsKeyRef, final OctetStringValue keyContainer,
                                                                final byte[] filePath) throws GenericServiceException
    {
        LOG.debug("generateAsymmetricKeyPairCommand");
        final List<CommandAPDU> cmds = new ArrayList<>();

        SdoType privType, pubType;

        if (keyAttrib.type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
        {
            privType = SdoType.PRIVATE_RSA_KEY;
            pubType = SdoType.PUBLIC_RSA_KEY;
        }
        else if (keyAttrib.type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            privType = SdoType.PRIVATE_ECC_KEY;
            pubType = SdoType.PUBLIC_ECC_KEY;
        }
        else
        {
            throw new DataException("Invalid key algorithm: " + keyAttrib.name);
        }

        // Key size encoding comes from CrtTemplate and is reused for the public SDO and the
        // private SDO data.
        final byte[] keySizeBytes = CrtTemplate.getKeySizeBytes(keyAttrib);
        // privAC fills both access-rule slots of the private SDO data; pubAC below fills both the
        // 0x8C and 0x9C entries of the public SDO header.
        final byte[] privAC = new byte[]{(byte) 0xFB, 0x12, 0x12, 0x12, 0x12, 0x12, 0x00};
        final byte[] pubAC = new byte[]{(byte) 0xEB, 0x00, 0x00, 0x00, 0x00, 0x00};

        // Generate public key SDO
        cmds.add(PutDataApdu.create().withAlternateTag(true).setData(CrtTemplate.encodeTlvValue((byte) 0x70,
            CrtTemplate.appendTlv(
                pubType.toTagBytes((byte) pkcsKeyRef),
                CrtTemplate.encodeTlvValue(SdoType.DOCPTAG, ByteUtils.concat(
                    CrtTemplate.encodeTlvValue((byte) 0x80, keySizeBytes),
                    CrtTemplate.encodeTlvValue((byte) 0xA1, ByteUtils.concat(
                        CrtTemplate.encodeTlvValue((byte) 0x8C, pubAC),
                        CrtTemplate.encodeTlvValue((byte) 0x9C, pubAC)
                    ))
                ))
            ))).build());

        // Generate private key SDO
        if (keyAttrib.type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
        {
            // Build private SDO
            cmds.add(PutDataApdu.create().withAlternateTag(true).setData(
                EccKeyApdus.buildKeyRecord(pubType, (byte) pkcsKeyRef, (byte) 0))
                .build());

            // Private SDO data for RSA carries the key size and privAC in both rule slots; it is
            // wrapped between two key-record PUT DATA commands for the same reference.
            cmds.add(PutDataApdu.create().withAlternateTag(true).setData(
                EccKeyApdus.buildKeyData(privType, (byte) pkcsKeyRef, (byte) 0, keySizeBytes, privAC, privAC))
                .build());

            // Closes the RSA setup with a key record for the private SDO type under the same
            // reference and index 0.
            cmds.add(PutDataApdu.create().withAlternateTag(true).setData(
                EccKeyApdus.buildKeyRecord(privType, (byte) pkcsKeyRef, (byte) 0))
                .build());
        }
        else if (keyAttrib.type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            // ECC domain parameters are not taken from the caller; they are looked up from the
            // JDK's named-curve table.
            AlgorithmParameters algoParams;
            ECParameterSpec params;

            // Get algorithm parameters from key size
            try
            {
                algoParams = AlgorithmParameters.getInstance("EC");
                // The curve name is formed from the private key bit length, so privBitLength 256
                // asks for "secp256r1". A length without a matching secpNNNr1 curve makes init
                // throw, which becomes GenericServiceException.
                algoParams.init(new ECGenParameterSpec("secp" + Integer.toString(keyAttrib.privBitLength) + "r1"));
                params = algoParams.getParameterSpec(ECParameterSpec.class);
            }
            catch (final NoSuchAlgorithmException | InvalidParameterSpecException e)
            {
                throw new GenericServiceException("An exception occurred", e);
            }

            // The generator is encoded as a point on the curve; the other parameters are turned
            // into unsigned big-endian byte arrays, and fieldOrder is the prime p of the curve's
            // field.
            final byte[] generator = EncodingUtils.encodePoint(params.getGenerator(), params.getCurve());
            final byte[] curveOrder = EncodingUtils.toUnsignedBytes(params.getOrder());
            final byte[] coFactor = EncodingUtils.toUnsignedBytes(BigInteger.valueOf(params.getCofactor()));
            final byte[] coefA = EncodingUtils.toUnsignedBytes(params.getCurve().getA());
            final byte[] coefB = EncodingUtils.toUnsignedBytes(params.getCurve().getB());
            final byte[] fieldOrder = EncodingUtils.toUnsignedBytes(EncodingUtils.getPrimeField(params));

            // Get public key SDOs
            final List<CommandAPDU> pubSdoCmds = new ArrayList<>();
            // One SDO tag is shared by all seven parameter commands, so each writes into the same
            // public ECC object for pkcsKeyRef.
            final byte[] eccPubSdoTag = SdoType.PUBLIC_ECC_KEY.toTagBytes((byte) pkcsKeyRef);
            // Every parameter command has the same shape: a 0x70 TLV holding the SDO tag, the
            // two-byte doupTAG header and one inner TLV. This first one carries tag 0x80 with a
            // single zero byte; the following ones carry 0x81 p, 0x82 a, 0x83 b, 0x84 G, 0x85 n
            // and 0x87 cofactor.
            final byte[] commandApdu = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlv((byte) 0x80, (byte) 0x00))));

            final byte[] commandApdu2 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x81, fieldOrder))));

            final byte[] commandApdu3 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x82, coefA))));

            final byte[] commandApdu4 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x83, coefB))));

            final byte[] commandApdu5 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x84, generator))));

            final byte[] commandApdu6 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x85, curveOrder))));

            // The cofactor gets a leading zero byte, so a one-byte cofactor {0x01} is sent as
            // {0x00, 0x01}.
            final byte[] commandApdu7 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(eccPubSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PUBLIC_ECC_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x87, ByteUtils.concat(new byte[]{0}, coFactor)))));

            // The parameter commands are added in tag order 0x80 through 0x87, one parameter per
            // PUT DATA.
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu).build());
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu2).build());
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu3).build());
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu4).build());
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu5).build());
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu6).build());
            pubSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu7).build());

            cmds.addAll(pubSdoCmds);

            // Build private SDO
            cmds.add(PutDataApdu.create().withAlternateTag(true).setData(
                EccKeyApdus.buildKeyData(privType, (byte) pkcsKeyRef, (byte) 0, keySizeBytes, privAC, privAC))
                .build());

            // Null is passed as the private value because the key pair is generated on the card;
            // buildWriteKeyApdus passes the supplied private point here instead.
            cmds.addAll(EccKeyApdus.buildKeyApdus((byte) pkcsKeyRef, (byte) 0,
                fieldOrder, coefA, coefB, generator, curveOrder, coFactor, null));
        }

        // Set up EF template
        final byte[] efAC = new byte[]{(byte) 0x7B, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00};
        // The key-record EF is created with size 37 at filePath, with efAC in both rule slots;
        // buildWriteKeyApdus uses the same template.
        cmds.add(CreateFileApdu.create()
            .setData(EccKeyApdus.buildEfTemplate((short) 37, filePath, efAC, efAC))
            .build());

        // The first CSP key in the directory gets usage 3 and every later one gets 1, judged by
        // whether kxDirFile's CSP key list is empty at build time.
        int keyUsage;
        // Key usage depends on whether other keys are already stored
        if (kxDirFile.getCspKeys().isEmpty())
        {
            keyUsage = 3;
        }
        else
        {
            keyUsage = 1;
        }
        // filePath[1] is read here, so filePath needs at least two bytes or an
        // ArrayIndexOutOfBoundsException is thrown.
        final KeyListContainer keyRecordInfo = CrtTemplate.buildMechanismInfo(keyContainer, filePath[1], keyUsage);
        // The record is BER-encoded into a reverse output stream with an initial buffer of 500
        // bytes; getArray supplies the encoded bytes written below.
        final ReverseByteArrayOutputStream baos = new ReverseByteArrayOutputStream(500, true);
        try
        {
            keyRecordInfo.encode(baos);
        }
        catch (final IOException e)
        {
            throw new GenericServiceException("Error when encoding CSPKeyContainerIdsExtended", e);
        }

        // The encoded record is written from offset 0 of the EF created a few commands earlier.
        cmds.addAll(buildUpdateBinaryApdus((short) 0, baos.getArray()));

        // Generation comes last, after the public and private SDOs it refers to are set up; its
        // 0x70 body names the private SDO tag for pkcsKeyRef.
        cmds.add(GenerateKeyPairApdu.create()
            .withGenerateFlag(true)
            .setData(CrtTemplate.encodeTlvValue((byte) 0x70, privType.toTagBytes((byte) pkcsKeyRef)))
            .build());

        // Registers the new key with the directory object so the next call on this directory sees
        // a non-empty list and picks usage 1.
        kxDirFile.getCspKeys().add(new PinRecord(keyRecordInfo, filePath, kxDirFile));

        return cmds;
    }

    /**
     * Imports a caller-supplied private key instead of generating one. It writes private SDO data,
     * then the key components (five CRT values for RSA, curve domain plus private point for ECC),
     * creates the key-record EF, writes the encoded record and registers a PinRecord in kxDirFile.
     * No public SDO or GENERATE command is built, and an unknown family raises DataException
     * before any command exists.
     */
    @Override
    protected final List<CommandAPDU> buildWriteKeyApdus(final EfDirectory kxDirFile, final KeyComponents keyAttrib,
                                                         final int pkcsKeyRef, final byte[] filePath,
                                                         final byte[] keyContainer) throws GenericServiceException
    {
        LOG.debug("writePrivateKeyCommand");
        final List<CommandAPDU> cmds = new ArrayList<>();
        SdoType prvKeyType;

        if (keyAttrib.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
        {
            prvKeyType = SdoType.PRIVATE_RSA_KEY;
        }
        else if (keyAttrib.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            prvKeyType = SdoType.PRIVATE_ECC_KEY;
        }
        else
        {
            throw new DataException("Invalid key algorithm: " + keyAttrib.getKeyAlgorithm().name);
        }

        // Same private access bytes as buildGenerateKeyPairApdus, again used for both rule slots
        // of the private SDO data.
        final byte[] privAC = new byte[]{(byte) 0xFB, 0x12, 0x12, 0x12, 0x12, 0x12, 0x00};

        // Build private SDO
        cmds.add(PutDataApdu.create().withAlternateTag(true)
            .setData(EccKeyApdus.buildKeyData(
                prvKeyType, (byte) pkcsKeyRef, (byte) 0,
                CrtTemplate.getKeySizeBytes(keyAttrib.getKeyAlgorithm()), privAC, privAC))
            .build());

        if (keyAttrib.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
        {
            // The RSA private key is sent as the five CRT values p, q, qInv, dP and dQ taken from
            // KeyComponents by field.
            final byte[] privP = keyAttrib.getComponent(KeyComponents.KeySpecField.privateP);
            final byte[] privQ = keyAttrib.getComponent(KeyComponents.KeySpecField.privateQ);
            final byte[] privQInv = keyAttrib.getComponent(KeyComponents.KeySpecField.privateQInv);
            final byte[] privDP = keyAttrib.getComponent(KeyComponents.KeySpecField.privateDP);
            final byte[] privDQ = keyAttrib.getComponent(KeyComponents.KeySpecField.privateDQ);

            // Get private key SDOs
            final List<CommandAPDU> prvSdoCmds = new ArrayList<>();
            // All RSA component commands target the private RSA SDO for pkcsKeyRef.
            final byte[] prvSdoTag = SdoType.PRIVATE_RSA_KEY.toTagBytes((byte) pkcsKeyRef);

            // Same TLV shape as the ECC public parameters: a leading 0x80 command with one zero
            // byte, then tags 0x92 to 0x96 carrying p, q, qInv, dP and dQ in that order.
            final byte[] commandApdu = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(prvSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PRIVATE_RSA_KEY.doupTAG),
                        CrtTemplate.encodeTlv((byte) 0x80, (byte) 0x00))));

            final byte[] commandApdu2 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(prvSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PRIVATE_RSA_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x92, privP))));

            final byte[] commandApdu3 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(prvSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PRIVATE_RSA_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x93, privQ))));

            final byte[] commandApdu4 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(prvSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PRIVATE_RSA_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x94, privQInv))));

            final byte[] commandApdu5 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(prvSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PRIVATE_RSA_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x95, privDP))));

            final byte[] commandApdu6 = CrtTemplate.encodeTlvValue((byte) 0x70,
                CrtTemplate.appendTlv(prvSdoTag,
                    CrtTemplate.appendTlv(ByteUtils.shortToBytes(SdoType.PRIVATE_RSA_KEY.doupTAG),
                        CrtTemplate.encodeTlvValue((byte) 0x96, privDQ))));

            // The commands are queued in the order built, so the 0x80 command precedes the
            // component writes.
            prvSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu).build());
            prvSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu2).build());
            prvSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu3).build());
            prvSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu4).build());
            prvSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu5).build());
            prvSdoCmds.add(PutDataApdu.create().withAlternateTag(true).setData(commandApdu6).build());

            cmds.addAll(prvSdoCmds);
        }
        else if (keyAttrib.getKeyAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            // ECC import hands all curve parameters and the private point to
            // EccKeyApdus.buildKeyApdus with reference pkcsKeyRef and index 0.
            cmds.addAll(EccKeyApdus.buildKeyApdus((byte) pkcsKeyRef, (byte) 0,
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccPrimeP),
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccCoefA),
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccCoefB),
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccBasePoint),
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccBasePointOrder),
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccCofactor),
                keyAttrib.getComponent(KeyComponents.KeySpecField.eccPrivatePoint)));
        }
        else
        {
            throw new DataException("Invalid key algorithm: " + keyAttrib.getKeyAlgorithm().name);
        }

        // Set up EF template
        final byte[] efAC = new byte[]{(byte) 0x7B, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00};
        // Key-record EF of size 37, the same layout as in buildGenerateKeyPairApdus.
        cmds.add(CreateFileApdu.create()
            .setData(EccKeyApdus.buildEfTemplate((short) 37, filePath, efAC, efAC))
            .build());

        // Usage 3 for the directory's first CSP key and 1 for later ones, as in
        // buildGenerateKeyPairApdus.
        int keyUsage;
        // Key usage depends on whether other keys are already stored
        if (kxDirFile.getCspKeys().isEmpty())
        {
            keyUsage = 3;
        }
        else
        {
            keyUsage = 1;
        }

        // Here the container arrives as raw bytes and is wrapped in an OctetStringValue; filePath
        // again needs at least two bytes.
        final KeyListContainer keyRecordInfo = CrtTemplate.buildMechanismInfo(new OctetStringValue(keyContainer),
            filePath[1], keyUsage);
        // Encoding and building the UPDATE BINARY commands both sit inside the try, so an
        // IOException from encoding or from closing the stream becomes GenericServiceException and
        // no PinRecord is added.
        try (final ReverseByteArrayOutputStream baos = new ReverseByteArrayOutputStream(1000, true))
        {
            keyRecordInfo.encode(baos);
            cmds.addAll(buildUpdateBinaryApdus((short) 0, baos.getArray()));
        }
        catch (final IOException e)
        {
            throw new GenericServiceException("Error when encoding CSPKeyContainerIdsExtended", e);
        }

        // The key is recorded in the directory object when the list is built, before the card has
        // run any of the commands.
        kxDirFile.getCspKeys().add(new PinRecord(keyRecordInfo, filePath, kxDirFile));

        return cmds;
    }

    /**
     * Gets the certificate's encoded form, creates an EF sized exactly to it at filePath and
     * writes it from offset 0. A CertificateEncodingException becomes GenericServiceException and
     * nothing is built.
     */
    @Override
    protected final List<CommandAPDU> buildWriteCertificateApdus(final EfDirectory kxDirFile,
                                                                 final Certificate certificate, final byte[] filePath)
                                                                 throws GenericServiceException
    {
        LOG.debug("writeCertificateCommand");
        final List<CommandAPDU> cmds = new ArrayList<>();

        byte[] certEncoded;
        try
        {
            certEncoded = certificate.getEncoded();
        }
        catch (final CertificateEncodingException e)
        {
            throw new GenericServiceException("X.509 Certificate Encoding Exception", e);
        }

        // Set up EF template
        if (certEncoded.length > 32767)
        {
            // The length is cast to short for the EF template, so certificates above 32767 bytes
            // are rejected; 40000 bytes would otherwise wrap to a negative short.
            throw new IllegalStateException("An error occurred while writing certificate",
                new ArithmeticException("Certificate size is greater than 65535: " + Integer.toString(certEncoded.length)));
        }

        // These access bytes fill both rule slots of the certificate EF template.
        final byte[] efAC = new byte[]{0x43, 0x12, 0x12, 0x00};
        cmds.add(CreateFileApdu.create()
            .setData(EccKeyApdus.buildEfTemplate((short) certEncoded.length, filePath, efAC, efAC))
            .build());

        cmds.addAll(buildUpdateBinaryApdus((short) 0, certEncoded));

        return cmds;
    }

    /**
     * Deletion is two commands that must stay in this order: SELECT of the EF under the current DF
     * with no response data, then a DELETE FILE that carries no path and acts on the selected
     * file. A null or empty path throws NullPointerException before anything is built.
     */
    @Override
    protected final List<CommandAPDU> buildDeleteFileApdu(final EfDirectory kxDirFile, final byte[] filePath)
    {
        LOG.debug("deleteCommand");
        final List<CommandAPDU> commands = new ArrayList<>();

        if (filePath == null || filePath.length == 0)
        {
            throw new NullPointerException("Null file identifier");
        }
        commands.add(SelectFileApdu.create().setPath(filePath)
            .setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF)
            .setResponseMode(ResponseType.RETURN_NONE).build());
        commands.add(DeleteFileApdu.create().build());

        return commands;
    }

    /**
     * Writes fileData at position and grows the file first if the write would pass its current
     * length.
     */
    @Override
    protected final List<CommandAPDU> buildUpdateBinaryApdu(final byte[] filePath, final short position,
                                                            final int currentLength, final int newLength,
                                                            final byte[] fileData)
    {
        LOG.debug("updateObjectDirectoryFileCommand");
        final List<CommandAPDU> commands = new ArrayList<>();
        // The required size is the write's end offset. With position 100 and newLength 50 it is
        // 150; if currentLength is 120 a resize is added with P1 0x00 and P2 0x96. If
        // currentLength is already 150 or more, only the update commands are returned.
        final int newDirLength = newLength + position;

        if (currentLength < newDirLength)
        {
            // The size must fit a signed short because it is cast below and split into P1 and P2.
            if (newDirLength > 32767)
            {
                throw new IllegalStateException("An error occurred while updating object directory",
                    new ArithmeticException("Directory new size is greater than 65535: " + Integer.toString(newDirLength)));
            }

            final ResizeFileApdu resizeBuilder = ResizeFileApdu.create();
            final short newSize = (short) newDirLength;
            // After the 32767 check the cast can only be negative when newDirLength itself is
            // negative, as with a negative position.
            if (newSize < 0)
            {
                throw new IllegalArgumentException("New size is not between 0 and 32767");
            }
            // The high byte of the new size goes into P1 and the low byte into P2.
            resizeBuilder.setP1((byte) (newSize >> 8)).setP2((byte) newSize);
            commands.add(resizeBuilder.build());
        }

        commands.addAll(buildUpdateBinaryApdus(position, fileData));

        return commands;
    }

    /**
     * True when the card access data lists at least one PACE info; openSession and isUninitialized
     * use this to decide whether PACE applies.
     */
    @Override
    public final boolean isAuthenticationSupported()
    {
        return !applications.getPaceInfos().isEmpty();
    }

    /**
     * Verifies a PIN or biometric credential with VERIFY. An unregistered credential logs an error
     * and returns false. Local credentials first make sure their owning application is selected,
     * and authenticatedId is set only after the VERIFY call returns. The result is true when the
     * name found for the credential is a key of credentials.
     */
    @Override
    public final boolean verifyCredentialSignature(final Credential credential, final byte[] credentialValue)
                    throws DataException, CredentialValueException, GenericSWException, TransmitException
    {
        LOG.debug("authenticate");
        Objects.requireNonNull(credential, "Null credential");
        Objects.requireNonNull(credentialValue, "Null buffer");

        if (!credentials.containsValue(credential))
        {
            LOG.error("Authenticate: Credential" + " (" + credential.getDescription() + ") " + "not found");
            return false;
        }

        // Non-password credentials are cast to P15BiometricCredential, so any local credential of
        // another class would throw ClassCastException here.
        if (credential.isLocal())
        {
            final AccessRule application;
            if (credential.getType().equals(Credential.CredentialType.Password))
            {
                application = ((PinCredential) credential).getOwner();
            }
            else
            {
                application = ((P15BiometricCredential) credential).getAppOwner();
            }

            // The owner must be one of the registered applications, otherwise DataException.
            if (!cardDirectory.getApplicationMap().containsValue(application))
            {
                throw new DataException("This credential is located in an unknown application - ADF = " + application.getDescription());
            }

            // Reselection happens when the current ADF belongs to a different application, and
            // always on MICROSD terminals even when the owner is already current. If
            // currentDirectory is not a registered ADF name, IllegalStateException is thrown
            // instead.
            if (cardDirectory.getApplicationMap().containsKey(currentDirectory))
            {
                if (!application.equals(cardDirectory.getApplicationMap().get(currentDirectory))
                || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD))
                {
                    selectAid(application.getOperation());
                }
            }
            else
            {
                throw new IllegalStateException("Current directory (ADF) "
                + "\"" + currentDirectory + "\"" + " does not exist");
            }
        }

        LOG.info("Authentication with credential: " + credential.getDescription());

        final VerifyApdu apduBuilder = VerifyApdu.create();
        // P2 carries the credential's id, so the card checks the reference chosen by the
        // credential.
        apduBuilder.setP2(credential.getId());

        if (credential.getType().equals(Credential.CredentialType.Password))
        {
            // PINs are padded by their PinCredential; biometric values are wrapped in a
            // BioAuthTemplate and sent with the qualifier flag.
            apduBuilder.setData(((PinCredential) credential).padCredentialValue(credentialValue));
        }
        else
        {
            apduBuilder.withQualifier(true).setData(BioAuthTemplate.buildTemplate(credentialValue, (byte) 0, false));
        }

        // Cleared before sending so that, if executeCredentialOperation throws, no earlier
        // authenticated name survives.
        authenticatedId = "";

        executeCredentialOperation(apduBuilder.build());

        // The name is looked up from the registered map, and the return value checks that the
        // lookup found a registered key.
        authenticatedId = CredentialLookup.findName(credentials, credential);

        return credentials.containsKey(authenticatedId);
    }

    /**
     * Establishes PACE secure messaging with the given key. Without PACE support it returns true
     * and leaves the pass-through messaging in place. If init returns false the method returns
     * false and the channel keeps its previous messaging; credential, MRZ and other secure
     * messaging failures are rethrown as the module's own exception types.
     */
    @Override
    public final boolean openSession(final Key credentialValue) throws GenericServiceException, NoSuchAlgorithmException
    {
        LOG.debug("openSession");
        if (!isAuthenticationSupported())
        {
            return true;
        }

        // The session runs PACE over the current channel with the card access data read in the
        // constructor.
        final ISecureMessaging sm = new SecureMessagingSession(new PaceProtocol(channel, applications));

        try
        {
            if (!sm.init(credentialValue))
            {
                LOG.error("Failed to initialize secure messaging");
                return false;
            }
        }
        catch (final FailedCredentialException e)
        {
            throw new CredentialValueException(e);
        }
        catch (final MrzParsingException e)
        {
            throw new MrzParseException("An exception occurred", e);
        }
        catch (final SecureMessagingException e)
        {
            throw new GenericServiceException("An exception occurred while establishing secure messaging", e);
        }

        // The channel switches only after init succeeded; from here getMaxReadLength and
        // isUninitialized consult this session's isInitialized.
        channel.setSecureMessaging(sm);

        return true;
    }

    /**
     * Reads a data object with GET DATA and returns its value bytes. Two-byte tags are sent in
     * P1-P2 via setTag; tags of any other length go in the data field inside a 0x5C TLV with the
     * extended flag. Le is 0 in both cases.
     */
    @Override
    public final byte[] readTaggedValue(final Tag doTag) throws GenericSWException, TransmitException
    {
        LOG.debug("readData");
        final GetDataApdu getDataApdu = GetDataApdu.create();

        if (doTag.length() == 2)
        {
            getDataApdu.setTag((short) doTag.value());
        }
        else
        {
            getDataApdu.withExtendedFlag(true).setData(CrtTemplate.encodeTlvValue((byte) 0x5C, doTag.getBytes()));
        }

        ResponseAPDU rsp;
        try
        {
            rsp = channel.transmit(getDataApdu.setLe(0).build());
        }
        catch (final CardException e)
        {
            throw new TransmitException("Transmit error during reading data", e);
        }

        // Status 0x6982 is checked before the generic OK test so callers can catch
        // SecurityViolationException apart from other status errors.
        if (rsp.getSW() == 0x6982)
        {
            throw new SecurityViolationException(rsp.getSW());
        }
        else if (!rsp.isOk())
        {
            throw new GenericSWException(rsp.getSW());
        }

        return rsp.getData();
    }

    /**
     * Selects an application by DF name and returns the response data. If currentDirectory is a
     * registered ADF whose AID already equals the request, nothing is sent and an empty array
     * comes back, except on MICROSD terminals, which always reselect. Status 0x6A82 becomes
     * FileNotFoundException, other non-OK statuses GenericSWException, and CardException
     * TransmitException.
     */
    @Override
    public final byte[] selectAid(final Aid application) throws GenericSWException, TransmitException
    {
        LOG.debug("selectAID");
        if (cardDirectory.getApplicationMap().containsKey(currentDirectory)
        && (cardDirectory.getApplicationMap().get(currentDirectory).getOperation().equals(application)
        && !channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD)))
        {
            LOG.debug("Application Dedicated File (ADF) \"" + currentDirectory + "\"" + " is already selected");
            return new byte[0];
        }

        // Stays empty when no registered application has this AID; such an AID is still selected,
        // but currentDirectory is left unchanged.
        String adfName = "";

        // The first registered application with a matching AID supplies the name used for logging
        // and for currentDirectory.
        for (final AccessRule app : cardDirectory.getApplicationMap().values())
        {
            if (app.getOperation().equals(application))
            {
                adfName = app.getDescription();
                break;
            }
        }

        if (adfName.isEmpty())
        {
            LOG.info("Select unknown AID {}", application.toString());
        }
        else
        {
            LOG.info("Select \"{}\"", adfName);
        }

        try
        {
            // The SELECT carries a new Aid built from the requested AID's bytes, with Le 0.
            final ResponseAPDU response = channel.transmit(SelectByDfNameApdu.create()
                .setDfName(new Aid(application.getBytes())).setLe(0).build());

            if (response.getSW() == 0x6A82)
            {
                throw new FileNotFoundException(response.getSW(), "Application not found: " + application);
            }
            else if (!response.isOk())
            {
                throw new GenericSWException(response.getSW(),
                    "Select by AID = " + application + " failed: "
                        + "0x" + Integer.toHexString(response.getSW()));
            }

            // currentDirectory changes only after a successful select of a known application, so
            // later same-application checks stay accurate.
            if (!adfName.isEmpty())
            {
                currentDirectory = adfName;
            }

            return response.getData();
        }
        catch (final CardException e)
        {
            throw new TransmitException("Error during AID selection - AID = " + application, e);
        }
    }

    /**
     * Returns the input unchanged for every key type and hash algorithm; buildSignCommands hashes
     * through DigestUtils itself.
     */
    @Override
    protected final byte[] hashData(final KeyType keyType, final HashAlgorithm hashAlgo,
                                    final byte[] data) throws NoSuchAlgorithmException
    {
        return data;
    }

    /**
     * Runs ECDH on the card with a private key SDO and the peer's public key, returning the card's
     * response data. It requires a P15PrivateKeyRecord in a registered application, a registered
     * current ADF, an ECC key and a PSO_DECIPHER access rule; each failed check throws before
     * anything is sent. The MSE:SET and PSO commands are built first, the owning application is
     * selected if needed, and then both go out in one transmitAll call.
     */
    @Override
    public final byte[] deriveSharedSecret(final KeyRecordInfo privKeyRef, final ECPublicKey pubKey)
                    throws GenericServiceException
    {
        LOG.debug("generateSharedSecret");
        final List<CommandAPDU> cmds = new ArrayList<>();

        if (!(privKeyRef instanceof P15PrivateKeyRecord))
        {
            throw new DataException("Invalid data type: keyRef is not an instance of P15PrivateKeyRecord");
        }

        P15PrivateKeyRecord keyRecord = (P15PrivateKeyRecord) privKeyRef;
        final AccessRule app = keyRecord.getAppOwner();

        if (!cardDirectory.getApplicationMap().containsValue(app))
        {
            throw new DataException("This key is located in an unknown application - ADF = " + app.getDescription());
        }

        if (!cardDirectory.getApplicationMap().containsKey(currentDirectory))
        {
            throw new IllegalStateException("Current directory (ADF) "
                + "\"" + currentDirectory + "\"" + " does not exist");
        }

        if (!keyRecord.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            throw new GenericServiceException("Invalid private key type");
        }

        if (!keyRecord.getAccessControlMap().containsKey(SdoCommandType.PSO_DECIPHER))
        {
            throw new GenericServiceException("Invalid private key usage");
        }

        // The peer point is encoded and prefixed with one zero byte, so a 65-byte encoded point is
        // sent as 66 bytes; buildDecipherCommands uses the same zero prefix for ECC.
        final byte[] pubW = ByteUtils.concat(new byte[] {0},
                            EncodingUtils.encodePoint(pubKey.getW(), pubKey.getParams().getCurve()));

        // Set up Security Environment
        final Template confTemplate = ByteUtils.createTemplate(
            CrtPurpose.ENCRYPTION_KEY_DECIPHERMENT,
            AlgorithmReference.KEY_AGREEMENT_ECDH, keyRecord);

        cmds.add(ManageSecurityEnvironmentApdu.create()
            // MSE:SET for Decipherment
            .setOperationBit(ManageSecurityEnvironmentApdu.OperationBit.fromBit(CrtPurpose.ENCRYPTION_KEY_DECIPHERMENT.p1))
            .setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CrtPurpose.ENCRYPTION_KEY_DECIPHERMENT.p2))
            .setData(confTemplate.getBytes()).build());

        cmds.add(PerformSecurityOperation.create()
            .setOperation(ExtendedSecurityOperation.DECIPHER_2)
            .setData(pubW).setLe(0).build());

        // Selection happens before transmitAll so both commands reach the right application; the
        // same condition as in verifyCredentialSignature forces reselection on MICROSD terminals.
        if (!app.equals(cardDirectory.getApplicationMap().get(currentDirectory))
        || channel.getChannel().getCard().getTerminal().getType().equals(TerminalType.MICROSD))
        {
            selectAid(app.getOperation());
        }

        try
        {
            final ResponseAPDU rsp = channel.transmitAll(cmds);

            // 0x6982 becomes SecurityViolationException; any other non-OK status becomes
            // CryptographicSWException.
            if (rsp.getSW() == 0x6982)
            {
                throw new SecurityViolationException(rsp.getSW());
            }
            else if (!rsp.isOk())
            {
                throw new CryptographicSWException(rsp.getSW());
            }

            return rsp.getData();
        }
        catch (final CardException e)
        {
            throw new TransmitException("Transmit error during generate shared secret", e);
        }
    }

    /**
     * When needsEncoding is true, turns a raw r||s signature into a DER SEQUENCE of two INTEGERs;
     * otherwise the input is returned as is. A 64-byte input yields r from bytes 0 to 31 and s
     * from bytes 32 to 63. With an odd length such as 65, each half is 32 bytes and the last byte
     * is not used.
     */
    @Override
    protected final byte[] formatSignature(final byte[] signature, final boolean needsEncoding)
    {
        LOG.debug("extractSignature");
        byte[] data = signature;
        if (needsEncoding)
        {
            // ECDSA signature is not DER-encoded
            final byte[] rSequence = ByteUtils.copyRange(data, 0, data.length >> 1);
            final byte[] sSequence = ByteUtils.copyRange(data, data.length >> 1, data.length >> 1);

            // Each half is read as a non-negative BigInteger before encoding, so a leading byte
            // with its top bit set is not taken as a sign.
            final byte[] rv = ByteUtils.concat(
                    new Asn1Integer(EncodingUtils.toPositiveBigInteger(rSequence)).getBerElement(),
                    new Asn1Integer(EncodingUtils.toPositiveBigInteger(sSequence)).getBerElement());

            data = new ConstructedSequence(rv, 0, rv.length).getBerElement();
        }

        return data;
    }

    /**
     * Builds MSE:SET for decipherment plus one PSO DECIPHER for the given key. Padding must be
     * NONE or RSA_PKCS1, otherwise DataException, and the padding value is not used further when
     * building the commands. Nothing is selected or sent here, unlike deriveSharedSecret.
     */
    @Override
    protected final List<CommandAPDU> buildDecipherCommands(final KeyRecordInfo keyRef,
                                                            final byte[] data, final PaddingScheme padding)
                                                            throws DataException
    {
        LOG.debug("decipherCommand");
        final List<CommandAPDU> cmds = new ArrayList<>();

        if (!padding.equals(PaddingScheme.NONE)
        && !padding.equals(PaddingScheme.RSA_PKCS1))
        {
            throw new DataException("Invalid padding mechanism for smartcard: " + padding.name);
        }

        byte[] input;
        // RSA input is prefixed with byte 0x81 and ECC input with a zero byte; other families
        // raise DataException.
        if (keyRef.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.RSA))
        {
            input = ByteUtils.concat(new byte[] {(byte) 0x81}, data);
        }
        else if (keyRef.getAlgorithm().type.equals(KeyAlgorithm.AlgorithmFamily.ECC))
        {
            input = ByteUtils.concat(new byte[] {0}, data);
        }
        else
        {
            throw new DataException("Invalid key algorithm " + keyRef.getAlgorithm().name);
        }

        // Set up Security Environment
        final Template confTemplate = ByteUtils.createTemplate(
            CrtPurpose.ENCRYPTION_KEY_DECIPHERMENT,
            AlgorithmReference.fromKeyAlgorithm(keyRef.getAlgorithm().type), keyRef);
        cmds.add(ManageSecurityEnvironmentApdu.create()
            // MSE:SET for Decipherment
            .setOperationBit(ManageSecurityEnvironmentApdu.OperationBit.fromBit(CrtPurpose.ENCRYPTION_KEY_DECIPHERMENT.p1))
            .setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CrtPurpose.ENCRYPTION_KEY_DECIPHERMENT.p2))
            .setData(confTemplate.getBytes()).build());
        cmds.add(PerformSecurityOperation.create().setOperation(ExtendedSecurityOperation.DECIPHER_2)
        .setData(input).setLe(0).build());

        return cmds;
    }

    /**
     * Chooses the command pair from the key's access rules. An INTERNAL_AUTHENTICATE rule wins and
     * yields MSE:SET for client/server authentication plus INTERNAL AUTHENTICATE over a
     * key-type-aware digest. Failing that, a PSO_COMPUTE_DIGITAL_SIGNATURE rule yields MSE:SET for
     * data signature plus PSO COMPUTE DIGITAL SIGNATURE over a plain digest. A key with neither
     * rule gets an empty list. A NoSuchAlgorithmException from hashing becomes
     * GenericServiceException.
     */
    @Override
    protected final List<CommandAPDU> buildSignCommands(final KeyRecordInfo keyRef, final byte[] data, final KeyType keyType,
                                                        final HashAlgorithm hashAlgo, final PaddingScheme padding,
                                                        final boolean allowSignedAttrs)
                                                        throws GenericServiceException
    {
        LOG.debug("signCommand");
        final List<CommandAPDU> cmds = new ArrayList<>();

        if (!(keyRef instanceof P15PrivateKeyRecord))
        {
            throw new DataException("Invalid data type: keyRef is not an instance of P15PrivateKeyRecord");
        }

        final P15PrivateKeyRecord keyRecord = (P15PrivateKeyRecord) keyRef;

        // Client Authentication
        if (keyRecord.getAccessControlMap().containsKey(SdoCommandType.INTERNAL_AUTHENTICATE))
        {
            // The same purpose value selects the signature algorithm reference and builds the
            // template.
            final CrtPurpose domainParamAlgo = CrtPurpose.CLIENT_SERVER_AUTH;
            // Set up Security Environment
            final Template confTemplate = ByteUtils.createTemplate(
                    domainParamAlgo, AlgorithmReference.resolveSignature(domainParamAlgo,
                        keyType, hashAlgo), keyRef);
            cmds.add(ManageSecurityEnvironmentApdu.create()
                // MSE:SET for Internal Authentication
                .setOperationBit(ManageSecurityEnvironmentApdu.OperationBit.fromBit(CrtPurpose.CLIENT_SERVER_AUTH.p1))
                .setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CrtPurpose.CLIENT_SERVER_AUTH.p2))
                .setData(confTemplate.getBytes()).build());
            try
            {
                // Hashing happens here, not in hashData; the final false argument is passed to
                // DigestUtils.digestWithKeyType.
                cmds.add(InternalAuthenticateApdu.create()
                    .setData(DigestUtils.digestWithKeyType(data, keyType, hashAlgo, false))
                    .setLe(0).build());
            }
            catch (final NoSuchAlgorithmException e)
            {
                throw new GenericServiceException("Error in hash management", e);
            }
        }
        // Data Signature
        else if (keyRecord.getAccessControlMap().containsKey(SdoCommandType.PSO_COMPUTE_DIGITAL_SIGNATURE))
        {
            // Set up Security Environment
            final AlgorithmReference signAlgo = AlgorithmReference.resolveSignature(CrtPurpose.DATA_SIGNATURE,
                                    keyType, hashAlgo);
            final Template confTemplate = ByteUtils.createTemplate(CrtPurpose.DATA_SIGNATURE, signAlgo, keyRef);

            cmds.add(ManageSecurityEnvironmentApdu.create()
                // MSE:SET for Digital Signature
                .setOperationBit(ManageSecurityEnvironmentApdu.OperationBit.fromBit(CrtPurpose.DATA_SIGNATURE.p1))
                .setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag.fromTag(CrtPurpose.DATA_SIGNATURE.p2))
                .setData(confTemplate.getBytes()).build());

            try
            {
                // Only the digest goes to the card, computed with hashAlgo.
                cmds.add(PerformSecurityOperation.create()
                    .setOperation(ExtendedSecurityOperation.COMPUTE_DIGITAL_SIGNATURE)
                    .setData(DigestUtils.digest(data, hashAlgo)).setLe(0).build());
            }
            catch (final NoSuchAlgorithmException e)
            {
                throw new GenericServiceException("Error in hash management", e);
            }
        }

        return cmds;
    }

    /**
     * True when the card has an application and PACE support but the installed messaging is not
     * yet initialized; a successful openSession makes it false as long as that session reports
     * itself initialized.
     */
    @Override
    public final boolean isUninitialized()
    {
        return hasApplication() && isAuthenticationSupported() && !channel.getSecureMessaging().isInitialized();
    }

    /**
     * Resets a credential's verified state on the card and then hands it to the superclass. Unlike
     * verifyCredentialSignature, an unregistered credential raises DataException instead of
     * returning false. The reset VERIFY variant from create2 carries the credential id in P2 and
     * sets the qualifier flag only for biometric credentials. A non-OK status or transmit error
     * stops before super.storeCredential runs.
     */
    @Override
    public final boolean storeCredential(final Credential credential) throws DataException, GenericSWException, TransmitException
    {
        LOG.debug("deAuthenticate");
        Objects.requireNonNull(credential, "Null credential");

        if (!credentials.containsValue(credential))
        {
            throw new DataException("Credential"
            + " (" + credential.getDescription() + ") " + "not found");
        }

        LOG.info("Deauthentication for credential: " + credential.getDescription());

        try
        {
            final VerifyApdu resetApdu = VerifyApdu.VerifyPinApdu.create2();
            resetApdu.setP2(credential.getId());
            final ResponseAPDU rsp = channel.transmit(resetApdu
                .withQualifier(credential.getType().equals(Credential.CredentialType.Biometric)).build());

            if (!rsp.isOk())
            {
                throw new GenericSWException(rsp.getSW());
            }
        }
        catch (final CardException e)
        {
            throw new TransmitException("Transmit error while deauthenticate", e);
        }

        return super.storeCredential(credential);
    }

    /**
     * Delegates padding removal entirely to Padding.unpad, which raises PaddingException on bad
     * input.
     */
    @Override
    protected final byte[] unpad(final byte[] decryptedData) throws PaddingException
    {
        LOG.debug("removePadding");
        return Padding.unpad(decryptedData);
    }

    /**
     * Selects an EF under the current DF, asking for the FCP template, and returns the file length
     * parsed from it. Only 0x6A82 is mapped to an exception here; the response data, possibly
     * empty, goes to parseFileControlParameters, which returns 0 for an empty body.
     */
    @Override
    protected final int selectFile(final byte[] filePath) throws FCPException, FileNotFoundException, TransmitException
    {
        LOG.debug("selectFile");

        final com.dramevik.mdw.smartcardio.apdu.SetKeyReferenceApdu.ApduBuilder selectApdu = SelectFileApdu.create().setPath(filePath)
            .setReferenceControl(SelectMode.SELECT_EF_UNDER_CURRENT_DF)
            .setResponseMode(ResponseType.RETURN_FCP_TEMPLATE)
            .setLe(0);

        try
        {
            final ResponseAPDU response = channel.transmit(selectApdu.build());
            if (response.getSW() == 0x6A82)
            {
                throw new FileNotFoundException(response.getSW());
            }
            return parseFileControlParameters(response.getData());
        }
        catch (final CardException e)
        {
            throw new TransmitException("Error during file select EF " + "(EFID = " + HexUtils.toHex(filePath) + ")", e);
        }
    }

    /**
     * Returns the name of CREDENTIAL_TYPE, that is "CAN".
     */
    @Override
    public final String getCardType()
    {
        return CREDENTIAL_TYPE.name();
    }

    /**
     * An empty FCP body gives 0 without parsing; otherwise the file length comes from
     * FileControlParameters, which may throw FCPException on malformed data.
     */
    @Override
    protected final int parseFileControlParameters(final byte[] fcpData) throws FCPException
    {
        LOG.debug("extractSizeFromFCP");
        int result = 0;
        if (fcpData.length != 0)
        {
            final FileControlParameters fcp = new FileControlParameters();
            fcp.parse(fcpData);
            result = fcp.getFileLength();
        }

        return result;
    }

    /**
     * 220 bytes once the installed secure messaging reports itself initialized, 231 otherwise,
     * matching the constructor's initial maxReadLength.
     */
    @Override
    protected final Integer getMaxReadLength()
    {
        return channel.getSecureMessaging().isInitialized() ? 220 : 231;
    }

    /**
     * Returns true as soon as any registered credential is biometric and false otherwise,
     * including for an empty credential map; the channel's messaging state is not consulted.
     */
    @Override
    public final boolean isSecureMessagingActive()
    {
        for (final Map.Entry<String, Credential> authCred : credentials.entrySet())
        {
            if (authCred.getValue().getType().equals(Credential.CredentialType.Biometric))
            {
                return true;
            }
        }

        return false;
    }
}
