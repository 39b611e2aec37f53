/*
 * Provides stateless static helpers for smart-card work: it encodes and decodes BER-TLV lengths
 * and tags, joins and splits byte arrays, wraps AES-GCM and PBKDF2, builds JSON status strings,
 * maps BER tags or CRT categories to container and template objects, translates OIDs into names,
 * and supplies fixed DH parameter sets. The TLV builders form a chain. encodeTlv, encodeTlvByte
 * and wrapDataChunk all go through appendTlv, which sizes its buffer with berLengthSize and writes
 * the length with encodeBerLength, so those two must keep the same thresholds. concat relies on
 * the end offset that copyRange returns. No state is shared, so the methods can be called in any
 * order.
 */
package app.card.file;

import app.card.container.data.BiometricGroupContainer;
import app.card.container.data.CardCapabilityContainer;
import app.card.container.data.CardHolderIdContainer;
import app.card.container.data.CertificateContainer;
import app.card.container.data.ContainerType;
import app.card.container.data.DataContainer;
import app.card.container.data.DiscoveryObject;
import app.card.container.data.FacialImageContainer;
import app.card.container.data.FingerprintsContainer;
import app.card.container.data.IrisImagesContainer;
import app.card.container.data.KeyHistoryObject;
import app.card.container.data.PairingCodeContainer;
import app.card.container.data.PrintedInformation;
import app.card.container.data.SecureMessagingCertificateContainer;
import app.card.container.data.SecurityObjectContainer;
import app.card.exception.CardOperationException;
import app.card.exception.CredentialValueException;
import app.credential.PasswordCredential.PasswordFormat;
import app.crypto.keys.KeyRecord;
import app.crypto.util.Base64Util;
import app.piv.PivKeyId;
import app.piv.SecurityConstants;
import app.secure.channel.SecureChannelEvent;
import app.security.template.AlgorithmReference;
import app.security.template.AuthenticationMethod;
import app.security.template.AuthenticationTemplate;
import app.security.template.DataTemplate;
import app.security.template.IndirectAuthTemplate;
import app.security.template.VerificationTemplate;
import sc.status.ScStatus;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.json.Json;
import javax.json.stream.JsonGenerator;

import org.bouncycastle.crypto.params.DHParameters;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;

/**
 * Holds only static methods and no fields, so an instance would carry nothing.
 */
public class CardUtils {

    /**
     * Treats the argument as Base64, decrypts it with AES-GCM under a key decoded from a constant
     * and a 12-byte IV, and returns the plaintext as UTF-8. doFinal checks the 128-bit tag, so
     * input that was altered or sealed under other parameters throws AEADBadTagException, a
     * BadPaddingException, and never returns text.
     */
    public static final String decryptText(String data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        byte [] bytesData = Base64Util.decode(data, 0);
        byte [] xopt =       Base64Util.decode("U1VUaWdxeHRhV0V5TURJdw", 0);

        SecretKeySpec skeySpec = new SecretKeySpec(xopt, "AES");
        byte [] xoptIv = new byte[12];

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, xoptIv);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, spec);

        byte [] decryptedMsg = cipher.doFinal(bytesData);

        return new String(decryptedMsg, StandardCharsets.UTF_8);
    }

    /**
     * Produces one of three JSON shapes, all with "success": false. If current is DEFAULT, it
     * writes only the outer code and a message joined from module and severity labels. If current
     * comes from the CARD module, it writes a one-element array that carries current's code as an
     * uppercase hex "SW". Otherwise it nests current's code, severity label and module label under
     * "error_detail".
     */
    public static String toErrorJson(ScStatus status) {
        ScStatus current = status.current;
        ScStatus.Module module = status.module;
        ScStatus.Severity level = status.level;
        int code = status.code;

        // In this branch the module and level of status itself, not those of current, supply the
        // message.
        if (status.current.equals(ScStatus.DEFAULT)){
            StringWriter output = new StringWriter();
            JsonGenerator gen = Json.createGenerator(output);
            gen.writeStartObject()
                    .write("success", false)
                    .writeStartObject("data")
                    .writeStartObject("data")
                    .write("code", code)
                    .write("message", module.label +" "+ level.label)
                    .writeEnd()
                    .writeEnd()
                    .writeEnd();
            gen.close();
            return output.toString();
        }else if (status.current.module.equals(ScStatus.Module.CARD)){
            current = status.current;
            // Example: a current code of 0x6982 is written as "SW": "6982" beside the outer status
            // code.
            int sw = current.code;
            StringWriter output = new StringWriter();
            JsonGenerator gen = Json.createGenerator(output);
            gen.writeStartObject()
                    .write("success", false)
                    .writeStartArray("data")
                    .writeStartObject()
                    .write("SW", Integer.toHexString(sw).toUpperCase(Locale.US))
                    .write("code", status.code)
                    .write("message", current.module.label +" "+ current.level.label)
                    .writeEnd()
                    .writeEnd()
                    .writeEnd();
            gen.close();
            return output.toString();
        }else{
            current = status.current;
            StringWriter output = new StringWriter();
            JsonGenerator gen = Json.createGenerator(output);
            gen.writeStartObject()
                    .write("success", false)
                    .writeStartObject("data")
                    .writeStartObject("data")
                    .write("code", status.code)
                    .writeStartObject("error_detail")
                    .write("code", current.code)
                    .write("message", current.level.label)
                    .write("type", current.module.label)
                    .writeEnd()
                    .writeEnd()
                    .writeEnd()
                    .writeEnd();
            gen.close();
            return output.toString();
        }
    }
    /**
     * Returns a new array holding str1 followed by str2. Neither argument may be null, since both
     * lengths are read. copyRange returns the end of the first copy, which is the offset where the
     * second starts.
     */
    public static byte[] concat(byte[] str1, byte[] str2) {
        int l1 = str1.length, l2 = str2.length;
        byte[] ret = new byte[l1 + l2];
        int p = copyRange(str1, 0, ret, 0, l1);
        copyRange(str2, 0, ret, p, l2);
        return ret;
    }

    /**
     * Sets one bit without touching the others, for example setBit(0x03, 7) gives 0x83. Indexes 0
     * to 7 address the byte's bits.
     */
    public static byte setBit(byte b, int index) {
        return (byte) (b | (1 << index));
    }

    /**
     * The result depends on the constant's position, not its name, so reordering KeyReference
     * changes the encoding. Ordinal 0, and any ordinal above 9, falls through to 0x80.
     */
    public static byte encodePaceAlgorithm(SecurityConstants.KeyReference sk) {
        // The code is selected by the position of the constant in KeyReference
        switch (sk.ordinal()) {
            case 1:
                return (byte) 0x81;
            case 2:
                return (byte) 0x82;
            case 3:
                return 0x00;
            case 4:
                return 0x01;
            case 5:
                return 0x02;
            case 6:
                return (byte) 0x98;
            case 7:
                return 0x06;
            case 8:
                return (byte) 0x96;
            case 9:
                return (byte) 0x97;
    }
    return (byte) 0x80;
}


    /**
     * Puts an event code in the high bits of a credential id below 0x10. For
     * CredentialIdToBeVerified the high nibble is cleared and the id kept. For invalidation the
     * high nibble becomes 1000, so 0x03 gives 0x83. Closing the GP channel always gives 0xC0 and
     * closing the SMA channel always gives 0xE0, whatever the id. Any other event returns the id
     * unchanged.
     */
    public static byte encodeCredentialId(SecureChannelEvent event, byte cred_id) throws CardOperationException {
        if (cred_id > 0x0F) throw new CardOperationException("Credential ID is higher than 0x0F");

        if (event.equals(SecureChannelEvent.CredentialIdToBeVerified)) {
            for (int i = 4; i < 8; i++) {
                cred_id = clearBit(cred_id, i);
            }
        } else if (event.equals(SecureChannelEvent.CredentialIDtobeInvalidated)) {
            cred_id = setBit(cred_id, 7);
            cred_id = clearBit(cred_id, 6);
            cred_id = clearBit(cred_id, 5);
            cred_id = clearBit(cred_id, 4);
        } else if (event.equals(SecureChannelEvent.CloseGPSecureChannel)) {
            cred_id = setBit(cred_id, 7);
            cred_id = setBit(cred_id, 6);
            for (int j = 0; j < 6; j++) {
                cred_id = clearBit(cred_id, j);
            }
        } else if (event.equals(SecureChannelEvent.CloseSMASecureChannel)) {
            cred_id = setBit(cred_id, 7);
            cred_id = setBit(cred_id, 6);
            cred_id = setBit(cred_id, 5);
            for (int i = 0; i < 5; i++) {
                cred_id = clearBit(cred_id, i);
            }
        }
        return cred_id;
    }

    /**
     * Compares two ranges byte by byte like memcmp and returns -1, 0 or 1 at the first difference.
     * Bytes are compared as signed values, so 0x80 (-128) sorts below 0x01. A range that runs past
     * either array throws ArrayIndexOutOfBoundsException before any byte is read.
     */
    public static byte compareRanges(
            byte[] clientData,
            int clientDataOffset,
            byte[] serverData,
            int serverDataOffset,
            int length) {
        if (clientDataOffset < 0
                || clientDataOffset + length > clientData.length
                || serverDataOffset < 0
                || serverDataOffset + length > serverData.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        for (int i = 0; i < length; i++) {
            int result = clientData[clientDataOffset + i] - serverData[serverDataOffset + i];
            if (result < 0) return (byte) (-1);
            if (result > 0) return (byte) 1;
        }
        return 0;
    }

    public static int readBerLength(byte[] raw, int offset) {
        // Returns -1 when the array is null, the offset is past the end, or too few bytes follow
        // the first length byte: three are needed for 0x82, two for 0x81 and one otherwise.
        if (raw == null || raw.length <= offset || raw.length - offset < (raw[offset] == (byte) 0x82 ? 3 : raw[offset] == (byte) 0x81 ? 2 : 1)) {
            return -1;
        }
        // The length bytes are right-aligned in a zeroed 4-byte big-endian buffer, so getInt
        // yields an unsigned value. For example 82 01 2C gives 300, 81 C8 gives 200 and 05 gives
        // 5.
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.clear();
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        if (raw[offset] == (byte)0x82) buffer.put(raw, offset + 1, 2);
        else {
            buffer.put((byte) 0x00);
            buffer.put(raw[offset] == (byte)0x81 ? raw[offset+1] : raw[offset]) ;
        }


        return buffer.getInt(0);
    }

    /**
     * Only the high nibble of the header decides the format: 0x1_ means ASCII_NUMERIC, 0x2_ means
     * BCD, and every other value, including 0x0_ and 0x3_, means UTF8.
     */
    public static PasswordFormat detectEncoding(byte header) {
        switch (header & 0xF0) {
            case 0x00:
                return PasswordFormat.UTF8;
            case 0x10:
                return PasswordFormat.ASCII_NUMERIC;
            case 0x20:
                return PasswordFormat.BCD;
            case 0x30:
                return PasswordFormat.UTF8;
            default:
                return PasswordFormat.UTF8;
        }
    }

    /**
     * Tests the tag against each ContainerType in turn and returns a new, empty container of the
     * matching class. All certificate tags share CertificateContainer, which is told its
     * ContainerType so that it knows which slot it represents. An unknown tag throws
     * IllegalArgumentException; it never returns null.
     */
    public static DataContainer createDataObject(BerTag tag) {
        if (tag.equals(ContainerType.CARD_CAPABILITY_CONTAINER.tag))
            return new CardCapabilityContainer();
        else if (tag.equals(ContainerType.CARD_HOLDER_UNIQUE_IDENTIFIER.tag))
            return new CardHolderIdContainer();
        else if (tag.equals(ContainerType.CARDHOLDER_FINGERPRINTS.tag))
            return new FingerprintsContainer();
        else if (tag.equals(ContainerType.SECURITY_OBJECT.tag))
            return new SecurityObjectContainer();
        else if (tag.equals(ContainerType.CARDHOLDER_FACIAL_IMAGE.tag))
            return new FacialImageContainer();
        else if (tag.equals(ContainerType.PRINTED_INFORMATION.tag))
            return new PrintedInformation();
        else if (tag.equals(ContainerType.DISCOVERY_OBJECT.tag))
            return new DiscoveryObject();
        else if (tag.equals(ContainerType.KEY_HISTORY_OBJECT.tag))
            return new KeyHistoryObject();
        else if (tag.equals(ContainerType.CARDHOLDER_IRIS_IMAGES.tag))
            return new IrisImagesContainer();
        else if (tag.equals(ContainerType.BIOMETRIC_INFORMATION_TEMPLATES_GROUP_TEMPLATE.tag))
            return new BiometricGroupContainer();
        else if (tag.equals(ContainerType.SECURE_MESSAGING_CERTIFICATE_SIGNER.tag))
            return new SecureMessagingCertificateContainer();
        else if (tag.equals(ContainerType.PAIRING_CODE_REFERENCE_DATA_CONTAINER.tag)) {
            return new PairingCodeContainer();
        } else if (tag.equals(ContainerType.X509_CERTIFICATE_FOR_PIV_AUTHENTICATION.tag)) {
            return new CertificateContainer(ContainerType.X509_CERTIFICATE_FOR_PIV_AUTHENTICATION);
        } else if (tag.equals(ContainerType.X509_CERTIFICATE_FOR_CARD_AUTHENTICATION.tag)) {
            return new CertificateContainer(ContainerType.X509_CERTIFICATE_FOR_CARD_AUTHENTICATION);
        } else if (tag.equals(ContainerType.X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE.tag)) {
            return new CertificateContainer(ContainerType.X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE);
        } else if (tag.equals(ContainerType.X509_CERTIFICATE_FOR_KEY_MANAGEMENT.tag)) {
            return new CertificateContainer(ContainerType.X509_CERTIFICATE_FOR_KEY_MANAGEMENT);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19);
        } else if (tag.equals(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20.tag)) {
            return new CertificateContainer(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20);
        }
        throw new IllegalArgumentException("Invalid Input: Data Object tag is " + tag.toString());
    }

    /**
     * Chooses the template class by the method's CRT category: AT gives AuthenticationTemplate, CT
     * gives IndirectAuthTemplate and DST gives VerificationTemplate. Only the CT template is built
     * without the authentication method. Any other category throws CardOperationException with the
     * method's name.
     */
    public static DataTemplate createCrtTemplate(
            AuthenticationMethod authMethod, AlgorithmReference algorithmReference, KeyRecord key)
            throws CardOperationException {
        if (authMethod.category.equals(AuthenticationMethod.CrtCategory.CRT_AT)) {
            return new AuthenticationTemplate(authMethod, algorithmReference, key);
        } else if (authMethod.category.equals(AuthenticationMethod.CrtCategory.CRT_CT)) {
            return new IndirectAuthTemplate(algorithmReference, key);
        } else if (authMethod.category.equals(AuthenticationMethod.CrtCategory.CRT_DST)) {
            return new VerificationTemplate(authMethod, algorithmReference, key);
        } else {
            throw new CardOperationException("Unsupported CRT template format: " + authMethod.name());
        }
    }

    /**
     * Always yields {"success":true,"data":{}}, an empty data object that mirrors the shape of the
     * error JSON.
     */
    public static String successJson() {
        StringWriter output = new StringWriter();
        JsonGenerator gen = Json.createGenerator(output);
        gen.writeStartObject()
                .write("success", true)
                .writeStartObject("data")
                .writeEnd()
                .writeEnd();
        gen.close();
        return output.toString();

    }

    /**
     * Maps PACE protocol OIDs to their symbolic names by exact string match on the dotted form.
     * Any OID not listed comes back as its dotted string, so the result is never null.
     */
    public static String paceOidToName(BerObjectIdentifier oid) {
        switch (oid.toString()) {
            case "0.4.0.127.0.7.2.2.4.1.1":
                return "id-PACE-DH-GM-3DES-CBC-CBC";
            case "0.4.0.127.0.7.2.2.4.1.2":
                return "id-PACE-DH-GM-AES-CBC-CMAC-128";
            case "0.4.0.127.0.7.2.2.4.1.3":
                return "id-PACE-DH-GM-AES-CBC-CMAC-192";
            case "0.4.0.127.0.7.2.2.4.1.4":
                return "id-PACE-DH-GM-AES-CBC-CMAC-256";
            case "0.4.0.127.0.7.2.2.4.2.1":
                return "id-PACE-ECDH-GM-3DES-CBC-CBC";
            case "0.4.0.127.0.7.2.2.4.2.2":
                return "id-PACE-ECDH-GM-AES-CBC-CMAC-128";
            case "0.4.0.127.0.7.2.2.4.2.3":
                return "id-PACE-ECDH-GM-AES-CBC-CMAC-192";
            case "0.4.0.127.0.7.2.2.4.2.4":
                return "id-PACE-ECDH-GM-AES-CBC-CMAC-256";
            case "0.4.0.127.0.7.2.2.4.3.1":
                return "id-PACE-DH-IM-3DES-CBC-CBC";
            case "0.4.0.127.0.7.2.2.4.3.2":
                return "id-PACE-DH-IM-AES-CBC-CMAC-128";
            case "0.4.0.127.0.7.2.2.4.3.3":
                return "id-PACE-DH-IM-AES-CBC-CMAC-192";
            case "0.4.0.127.0.7.2.2.4.3.4":
                return "id-PACE-DH-IM-AES-CBC-CMAC-256";
            case "0.4.0.127.0.7.2.2.4.4.1":
                return "id-PACE-ECDH-IM-3DES-CBC-CBC";
            case "0.4.0.127.0.7.2.2.4.4.2":
                return "id-PACE-ECDH-IM-AES-CBC-CMAC-128";
            case "0.4.0.127.0.7.2.2.4.4.3":
                return "id-PACE-ECDH-IM-AES-CBC-CMAC-192";
            case "0.4.0.127.0.7.2.2.4.4.4":
                return "id-PACE-ECDH-IM-AES-CBC-CMAC-256";
            case "0.4.0.127.0.7.2.2.4.6.2":
                return "id-PACE-ECDH-CAM-AES-CBC-CMAC-128";
            case "0.4.0.127.0.7.2.2.4.6.3":
                return "id-PACE-ECDH-CAM-AES-CBC-CMAC-192";
            case "0.4.0.127.0.7.2.2.4.6.4":
                return "id-PACE-ECDH-CAM-AES-CBC-CMAC-256";
            default:
                return oid.toString();
        }
    }

    /**
     * True when the key id lies among the last getKeyHistoryCount() ids ending at RETIRED20. For
     * example, with a count of 3 the ids RETIRED20-2 through RETIRED20 pass and RETIRED20-3 fails.
     * With a count of 0 no key passes.
     */
    public static boolean isWithinRetiredRange(KeyHistoryObject khObject, PivKeyId key) {
        return PivKeyId.RETIRED20.keyId + 1 <= key.keyId + khObject.getKeyHistoryCount()  && key.keyId <= PivKeyId.RETIRED20.keyId;
    }

    /**
     * Walks the cause chain recursively and matches the exception itself as well as each cause. A
     * null exception, or the end of the chain, returns false, because isInstance(null) is false.
     */
    public static boolean hasCause(Throwable exception, @SuppressWarnings("SameParameterValue") Class<? extends Throwable> searchedCause) {
        return searchedCause.isInstance(exception) || (exception != null && hasCause(exception.getCause(), searchedCause));
    }

    /**
     * Builds a one-byte-tag TLV with a one-byte value, for example tag 0x80 and value 0x01 give 80
     * 01 01.
     */
    public static byte[] encodeTlvByte(byte tag, byte value) {
        return appendTlv(new byte[]{tag}, new byte[]{value});
    }

    /**
     * Single-byte-tag shortcut for appendTlv. A null value therefore returns null, not a TLV.
     */
    public static byte[] encodeTlv(byte tag, byte[] value) {
        return appendTlv(new byte[]{tag}, value);
    }

    /**
     * Uses the short form below 0x7F and long forms at or above it. For example 5 gives 05, 200
     * gives 81 C8, 300 gives 82 01 2C and 70000 gives 83 01 11 70. The buffer size comes from
     * berLengthSize, so both methods must agree on every threshold.
     */
    public static byte[] encodeBerLength(int length) {
        ByteBuffer buffer = ByteBuffer.allocate(berLengthSize(length));
        buffer.order(ByteOrder.BIG_ENDIAN);
        if (length >= 0x7F) {
            if (length >= 0xFF) {
                if (length < 0xFFFF) {
                    buffer.put((byte) 0x82);
                    buffer.putShort((short) length);
                } else if (length < 0xFFFFFF) {
                    buffer.put((byte) 0x83);
                    ByteBuffer buffer2 = ByteBuffer.allocate(Integer.BYTES);
                    buffer2.order(ByteOrder.BIG_ENDIAN);
                    // Writes the low three bytes of the big-endian int, skipping its leading byte.
                    buffer.put(buffer2.putInt(length).array(), 1, Integer.BYTES - 1);
                }
            } else {
                buffer.put((byte) 0x81);
                buffer.put((byte) length);
            }
        } else {
            buffer.put((byte) length);
        }
        return buffer.array();
    }

    /**
     * Encrypts the UTF-8 bytes of data with AES-GCM and a 128-bit tag. The JCE appends the 16-byte
     * tag to the ciphertext, so the output is 16 bytes longer than the input. With GCM, one IV
     * must not be used twice under the same key.
     */
    public static final byte[] encryptAesGcm(
            String data, SecretKey skey, byte[] iv)
            throws NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.ENCRYPT_MODE, skey, spec);
        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds the result by repeated concat, starting from an empty array, so an empty list gives
     * an empty array. A null element throws, whereas concatArrays skips nulls.
     */
    public static byte[] concatAll(List<byte[]> ranges) {
        byte[] concattedTlvArrays = new byte[0];
        for (byte[] range : ranges) {
            concattedTlvArrays = concat(concattedTlvArrays, range);
        }
        return concattedTlvArrays;
    }

    /**
     * Big-endian split of a short, for example 0x7F2E gives 7F 2E. wrapDataChunk uses this to
     * build its two-byte tag.
     */
    public static byte[] toBytes(short s) {
        return new byte[]{(byte) (s >> 8), (byte) s};
    }

    /**
     * Parses the whole array as one BER element through the factory and returns only its value
     * bytes, dropping the tag and length.
     */
    public static byte[] decodeBerValue(byte[] rawData) {
        UniversalDataElementFactory dataElementFactory = new UniversalDataElementFactory();
        return dataElementFactory.make(rawData, 0, rawData.length).getBerValue();
    }

    /**
     * Builds a 7F2E template that holds the trimmed payload under tag 0x81. When isLastChunk is
     * set, a tag 0x82 carrying chunkIndex is added. For example, a 10-byte payload is cut to 9,
     * which gives 81 09 followed by the 9 bytes. The last-chunk marker adds 82 01 idx, and the
     * result is 7F 2E 0E followed by those 14 bytes, 17 bytes in all.
     */
    public static final byte[] wrapDataChunk(byte[] payload, byte chunkIndex, boolean isLastChunk)
            throws CredentialValueException {
        // Trim the payload to at most 126 bytes or to a multiple of three bytes
        byte[] valueBytes = payload;
        // Payloads of 128 bytes or more keep only their first 126 bytes. A 127-byte payload
        // reaches the modulo branch and also ends at 126.
        if (payload.length >= 128) {
            valueBytes = Arrays.copyOf(payload, 126);
        } else {
            if (payload.length % 3 != 0) {
                if (payload.length % 3 == 1) {
                    valueBytes = Arrays.copyOf(payload, payload.length - 1);
                } else {
                    if (payload.length % 3 != 2) {
                        valueBytes = new byte[0];
                    } else {
                        valueBytes = Arrays.copyOf(payload, payload.length - 2);
                    }
                }
            }
        }

        // The 0x81 TLV comes first and the 0x82 chunk index is appended after it, so the marker
        // always follows the data.
        valueBytes = encodeTlv((byte) 0x81, valueBytes);
        if (isLastChunk) {
            valueBytes = concat(valueBytes, encodeTlv((byte) 0x82, new byte[] {chunkIndex}));
        }
        return appendTlv(toBytes((short) 0x7F2E), valueBytes);
    }

    /**
     * Reverses encryptAesGcm. data must include the trailing 16-byte tag, and it must be decrypted
     * with the same key and IV, or doFinal throws AEADBadTagException.
     */
    public static final byte[] decryptAesGcm(byte[] data, SecretKey skey, byte[] iv)
            throws NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException {

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);

        cipher.init(Cipher.DECRYPT_MODE, skey, spec);

        return cipher.doFinal(data);
    }

    /**
     * Keeps only the low 8 bits of each char, so ASCII passes through while U+00E9 becomes 0xE9
     * and U+20AC becomes 0xAC. A null array returns null and an empty array returns an empty
     * array.
     */
    public static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[0];

        if (chars == null)
            return null;

        if (chars.length > 0) {
            bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }
        }

        return bytes;
    }

    /**
     * Runs PBKDF2-HMAC-SHA256 over the PIN with vraHash as the salt, 250 iterations and a 96-bit
     * output, so it returns a 12-byte key.
     */
    public static final byte[] deriveKeyPbkdf2(char[] vraPin, byte[] vraHash)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = new PBEKeySpec(vraPin, vraHash, 250, 12 * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        SecretKey secret = skf.generateSecret(spec);

        // Clears the spec's internal copy of the password; the caller's vraPin array is left
        // untouched.
        spec.clearPassword();

        return secret.getEncoded();
    }

    /**
     * Joins any number of arrays in argument order and skips null entries, so a call with no
     * arguments or only nulls gives an empty array.
     */
    public static byte[] concatArrays(byte[]... data){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream( );
        for (byte[] aByte : data) {
            if(aByte != null)
                byteArrayOutputStream.write( aByte, 0, aByte.length );
        }
        return byteArrayOutputStream.toByteArray( );
    }

    /**
     * Clears one bit and keeps the others, for example clearBit(0x83, 7) gives 0x03.
     */
    public static byte clearBit(byte b, int index) {
        return (byte) (b & ~(1 << index));
    }

    /**
     * Counts the bytes encodeBerLength will write, including the 0x8n prefix. For example 126
     * needs 1, 200 needs 2, 300 needs 3 and 70000 needs 4. appendTlv sizes its buffer from this
     * result.
     */
    public static int berLengthSize(int length) {
        if (length < 0x7F) {
            return 1;
        } else if (length < 0xFF) {
            return 2;
        } else if (length < 0xFFFF) {
            return 3;
        } else if (length < 0xFFFFFF) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Checks the bounds of both arrays before copying and throws ArrayIndexOutOfBoundsException if
     * either range does not fit. It returns the destination offset just past the copied bytes, so
     * consecutive copies can be chained.
     */
    public static int copyRange(
            byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        if (srcOffset < 0
                || srcOffset + length > src.length
                || dstOffset < 0
                || dstOffset + length > dst.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
        return dstOffset + length;
    }

    /**
     * Maps the PACE password-type OIDs to MRZ, CAN, PIN or PUK. Any other OID is returned as its
     * dotted string.
     */
    public static String oidToPasswordName(BerObjectIdentifier oid) {
        switch (oid.toString()) {
            case "0.4.0.127.0.7.2.2.12.1":
                return "MRZ";
            case "0.4.0.127.0.7.2.2.12.2":
                return "CAN";
            case "0.4.0.127.0.7.2.2.12.3":
                return "PIN";
            case "0.4.0.127.0.7.2.2.12.4":
                return "PUK";
            default:
                return oid.toString();
        }
    }

    /**
     * Cuts the array into fixed-size blocks with a shorter last block, for example 10 bytes with a
     * block size of 4 give blocks of 4, 4 and 2. Each ByteBuffer is returned after put and is not
     * flipped, so its position equals its limit; callers must rewind it or use array() to read the
     * bytes. A block size of 0 throws ArithmeticException.
     */
    public static List<ByteBuffer> splitBlocks(byte[] completeByteBlock, int maxBlockSize)throws IOException {
        DataInputStream dis = null;
        List<ByteBuffer> list = new ArrayList<ByteBuffer>();
        dis= new DataInputStream(new ByteArrayInputStream(completeByteBlock));

        int blocks =completeByteBlock.length/maxBlockSize;
        int remainingBytes = completeByteBlock.length%maxBlockSize;

        try {
            dis= new DataInputStream(new ByteArrayInputStream(completeByteBlock));

            // The scratch array is reused for each block, which works because put copies its
            // contents into a fresh buffer every time.
            byte[] tmpByteBlock = new byte[maxBlockSize];
            for(int i=0; i<blocks; i++){
                dis.read(tmpByteBlock, 0, maxBlockSize);
                ByteBuffer bb = ByteBuffer.allocate(tmpByteBlock.length);
                bb.put(tmpByteBlock);
                list.add(bb);
            }

            if(remainingBytes != 0){
                byte[] tmpByteBlockRemaining = new byte[remainingBytes];
                ByteBuffer bb = ByteBuffer.allocate(tmpByteBlockRemaining.length);
                dis.read(tmpByteBlockRemaining, 0, remainingBytes);
                bb.put(tmpByteBlockRemaining);
                list.add(bb);
            }
        } catch (IOException e) {
            throw new IOException("fails to split byte arrays in several byte array", e);
        }

        return list;
    }

    /**
     * Returns new DH parameters built from fixed hexadecimal p, g and q, with a fresh object on
     * every call. q is the subgroup order passed to DHParameters.
     */
    public static DHParameters getDhGroupOne() {
        BigInteger g = new BigInteger("A4D1CBD5C3FD34126765A442EFB99905F8104DD258AC507FD6406CFF14266D31"
            + "266FEA1E5C41564B777E690F5504F213160217B4B01B886A5E91547F9E2749F4D"
            + "7FBD7D3B9A92EE1909D0D2263F80A76A6A24C087A091F531DBF0A0169B6A28AD"
            + "662A4D18E73AFA32D779D5918D08BC8858F4DCEF97C2A24855E6EEB22B3B2E5", 16);
        BigInteger p = new BigInteger("B10B8F96A080E01DDE92DE5EAE5D54EC52C99FBCFB06A3C69A6A9DCA52D23B61"
            + "6073E28675A23D189838EF1E2EE652C013ECB4AEA906112324975C3CD49B83BF"
            + "ACCBDD7D90C4BD7098488E9C219A73724EFFD6FAE5644738FAA31A4FF55BCCC0A"
            + "151AF5F0DC8B4BD45BF37DF365C1A65E68CFDA76D4DA708DF1FB2BC2E4A4371", 16);

        BigInteger q = new BigInteger("F518AA8781A8DF278ABA4E7D64B7CB9D49462353", 16);
        return new DHParameters(p, g, q);
    }

    /**
     * Checks only the shape of UTF-8: every lead byte must announce 1 to 5 continuation bytes of
     * the form 10xxxxxx, and the input must not end in the middle of a sequence. For example C3 A9
     * passes, a lone C3 fails because a byte is still expected at the end, and a stray 0x80 fails
     * as a lead byte. An empty array passes.
     */
    public static boolean isValidUtf8(byte[] utf8Bytes) {
        // Number of continuation bytes still expected
        int expectedLength = 0;
        for (int i = 0; i < utf8Bytes.length; i++) {
            if (expectedLength == 0) {
                if ((utf8Bytes[i] & 0b10000000) == 0) {
                    continue;
                } else {
                    if ((utf8Bytes[i] & 0b11100000) == 0b11000000) {
                        expectedLength = 1;
                    } else if ((utf8Bytes[i] & 0b11110000) == 0b11100000) {
                        expectedLength = 2;
                    } else if ((utf8Bytes[i] & 0b11111000) == 0b11110000) {
                        expectedLength = 3;
                    } else if ((utf8Bytes[i] & 0b11111100) == 0b11111000) {
                        expectedLength = 4;
                    } else if ((utf8Bytes[i] & 0b11111110) == 0b11111100) {
                        expectedLength = 5;
                    } else {
                        return false;
                    }
                }
            } else {
                if ((utf8Bytes[i] & 0b11000000) == 0b10000000 && i < utf8Bytes.length) {
                    --expectedLength;
                } else {
                    return false;
                }
            }
        }
        return expectedLength == 0;
    }

    /**
     * Emits the tag followed by a zero length, for example 0x80 gives 80 00, a TLV with an empty
     * value.
     */
    public static byte[] encodeTlvZero(byte tag) {
        return concat(new byte[]{tag}, new byte[]{0x00});
    }

    /**
     * Accepts hex in either case, with whitespace anywhere, for example "0a 1B" gives 0A 1B. An
     * odd digit count or any non-hex character throws. An empty or all-whitespace string gives an
     * empty array.
     */
    public static byte[] hexToBytes(String hex) {
        // Remove all whitespace
        hex = hex.replaceAll("\\s", "");

        // Check to see if it is a valid hex string, if not throw an exception
        if (!hex.matches("(?:[0-9a-fA-F]{2})*")) {
            throw new RuntimeException("input");
        }

        int len = hex.length() / 2; // Length of the output byte array
        byte[] output = new byte[len]; // Memory allocation for output byte array

        for (int i=0; i<len; i++) {
            output[i] = (byte) Integer.parseInt(hex.substring(i*2, i*2+2), 16);
        }

        return output;
    }

    /**
     * Builds tag, BER length and data in one buffer. A null data returns null, and a null tag
     * returns data as it is, without a length. For example tag 5C with 3 data bytes gives 5C 03
     * followed by the bytes, 5 in all, and 200 bytes give 5C 81 C8 followed by the data, 203 in
     * all.
     */
    public static byte[] appendTlv(byte[] tag, byte[] data) {
        if (data == null) {
            return null;
        } else if (tag == null) {
            return data;
        }

        ByteBuffer buffer = ByteBuffer.allocate(data.length + tag.length + berLengthSize(data.length));
        buffer.order(ByteOrder.BIG_ENDIAN);

        buffer.put(tag);
        buffer.put(encodeBerLength(data.length));
        buffer.put(data);

        return buffer.array();
    }

    /**
     * Writes two lowercase hex digits per byte, and negative bytes print as their unsigned value,
     * so {0x0A, (byte) 0xFF} gives "0aff". hexToBytes reverses this.
     */
    public static String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder(array.length << 1);
        Formatter formatter = new Formatter(sb);

        for (int i = 0, l = array.length; i < l; i++) {
            formatter.format("%02x", array[i]);
        }
        formatter.close();
        return sb.toString();
    }

    /**
     * Returns new DH parameters from fixed hexadecimal p, g and q, a larger set than getDhGroupOne
     * with a 224-bit q.
     */
    public static DHParameters getDhGroupTwo() {
        BigInteger g = new BigInteger(
                "AC4032EF4F2D9AE39DF30B5C8FFDAC506CDEBE7B89998CAF74866A08CFE4FFE3"
                        + "A6824A4E10B9A6F0DD921F01A70C4AFAAB739D7700C29F52C57DB17C620A8652"
                        + "BE5E9001A8D66AD7C17669101999024AF4D027275AC1348BB8A762D0521BC98A"
                        + "E247150422EA1ED409939D54DA7460CDB5F6C6B250717CBEF180EB34118E98D1"
                        + "19529A45D6F834566E3025E316A330EFBB77A86F0C1AB15B051AE3D428C8F8AC"
                        + "B70A8137150B8EEB10E183EDD19963DDD9E263E4770589EF6AA21E7F5F2FF381"
                        + "B539CCE3409D13CD566AFBB48D6C019181E1BCFE94B30269EDFE72FE9B6AA4BD"
                        + "7B5A0F1C71CFFF4C19C418E1F6EC017981BC087F2A7065B384B890D3191F2BFA",
                16);
        BigInteger p = new BigInteger(
                "AD107E1E9123A9D0D660FAA79559C51FA20D64E5683B9FD1B54B1597B61D0A75"
                        + "E6FA141DF95A56DBAF9A3C407BA1DF15EB3D688A309C180E1DE6B85A1274A0A6"
                        + "6D3F8152AD6AC2129037C9EDEFDA4DF8D91E8FEF55B7394B7AD5B7D0B6C12207"
                        + "C9F98D11ED34DBF6C6BA0B2C8BBC27BE6A00E0A0B9C49708B3BF8A317091883"
                        + "681286130BC8985DB1602E714415D9330278273C7DE31EFDC7310F7121FD5A07"
                        + "415987D9ADC0A486DCDF93ACC44328387315D75E198C641A480CD86A1B9E587E"
                        + "8BE60E69CC928B2B9C52172E413042E9B23F10B0E16E79763C9B53DCF4BA80A2"
                        + "9E3FB73C16B8E75B97EF363E2FFA31F71CF9DE5384E71B81C0AC4DFFE0C10E64F", 16);
        BigInteger q = new BigInteger("801C0D34C58D93FE997177101F80535A4738CEBCBF389A99B36371EB", 16);
        return new DHParameters(p, g, q);
    }

    /**
     * Returns new DH parameters from fixed hexadecimal p, g and q, with a 256-bit q. Each call
     * builds new objects, so callers may keep or discard them freely.
     */
    public static DHParameters getDhGroupThree() {
        BigInteger g = new BigInteger(
                "3FB32C9B73134D0B2E77506660EDBD484CA7B18F21EF205407F4793A1A0BA125"
                        + "10DBC15077BE463FFF4FED4AAC0BB555BE3A6C1B0C6B47B1BC3773BF7E8C6F62"
                        + "901228F8C28CBB18A55AE31341000A650196F931C77A57F2DDF463E5E9EC144B"
                        + "777DE62AAAB8A8628AC376D282D6ED3864E67982428EBC831D14348F6F2F9193"
                        + "B5045AF2767164E1DFC967C1FB3F2E55A4BD1BFFE83B9C80D052B985D182EA0A"
                        + "DB2A3B7313D3FE14C8484B1E052588B9B7D2BBD2DF016199ECD06E1557CD0915"
                        + "B3353BBB64E0EC377FD028370DF92B52C7891428CDC67EB6184B523D1DB246C3"
                        + "2F63078490F00EF8D647D148D47954515E2327CFEF98C582664B4C0F6CC41659",
                16);
        BigInteger p = new BigInteger(
                "87A8E61DB4B6663CFFBBD19C651959998CEEF608660DD0F25D2CEED4435E3B00E"
                        + "00DF8F1D61957D4FAF7DF4561B2AA3016C3D91134096FAA3BF4296D830E9A7C2"
                        + "09E0C6497517ABD5A8A9D306BCF67ED91F9E6725B4758C022E0B1EF4275BF7B6"
                        + "C5BFC11D45F9088B941F54EB1E59BB8BC39A0BF12307F5C4FDB70C581B23F76B"
                        + "63ACAE1CAA6B7902D52526735488A0EF13C6D9A51BFA4AB3AD8347796524D8EF"
                        + "6A167B5A41825D967E144E5140564251CCACB83E6B486F6B3CA3F7971506026C"
                        + "0B857F689962856DED4010ABD0BE621C3A3960A54E710C375F26375D7014103A"
                        + "4B54330C198AF126116D2276E11715F693877FAD7EF09CADB094AE91E1A1597", 16);

        BigInteger q = new BigInteger("8CF83642A709A097B447997640129DA299B1A47D1EB3750BA308B0FE64F5FBD3", 16);
        return new DHParameters(p, g, q);
    }
}
