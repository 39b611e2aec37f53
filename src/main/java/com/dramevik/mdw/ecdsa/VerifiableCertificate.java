/*
 * Parses a TLV-encoded EC certificate into its fields and re-encodes the part that serves as
 * signature input. parse must succeed before the getters, encode or isRsaSha256Signed give useful
 * results, since most fields start null and only parse fills them. CertificateVerifier compares
 * getPublicKeyOid and getSignatureAlgorithmOid with a suite's OIDs, then checks the signature by
 * feeding encode() to a Signature and verifying getSignature(), choosing RSA only when
 * isRsaSha256Signed holds. Each instance is mutable and is filled in place by parse.
 */
package com.dramevik.mdw.ecdsa;

import com.dramevik.mdw.codec.EncodingUtils;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.BitString;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DefaultElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.security.KeyAlgorithm;

import java.security.spec.ECPoint;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card verifiable certificate holding an EC public key.
 */
public class VerifiableCertificate {

    private static final Logger log = LoggerFactory.getLogger(VerifiableCertificate.class);

    /**
     * Low byte of the ASN.1 OID tag; used both to recognise the curve OID inside the 0x7F49 object
     * and to write it back in encode.
     */
    private static final byte oidTag = (byte) Oid.TAG.getValue();

    private byte[] issuerId;
    private byte[] subjectId;
    private byte[] algorithmOid;
    /**
     * Encoded public key point.
     */
    private byte[] publicKeyBytes;
    /**
     * The default 0x00 stays if the certificate has no 0x5F4C element, since parse does not
     * require it; isCaRole then returns false.
     */
    private byte roleByte = 0x00;
    /**
     * Likewise stays 0x00 when no 0x5F21 element appears.
     */
    private byte accessByte = 0x00;

    /**
     * Set only at the end of a successful parse, to the very input array rather than a copy.
     */
    private byte[] body = null;
    private byte[] signature = null;
    private ECPoint publicKeyPoint = null;
    private Oid signatureAlgorithmOid = null;
    private Oid publicKeyOid = null;

    public VerifiableCertificate() {
    }

    /**
     * Decodes data as one TLV object and walks its children, storing each recognised value;
     * returns false, with a log entry, at the first malformed or unknown element. The walk accepts
     * the children in any order, and a repeated tag overwrites the earlier value.
     */
    public final boolean parse(byte[] data) {
        DataElement decoded;

        if (data == null) {
            log.error("Buffer Null");
            return false;
        }

        // The bound is 32 bytes of input; shorter arrays are refused before decoding.
        if (data.length < 32) {
            log.error("Invalid length. Must be at least 32 bits instead of (" + data.length + ")");
            return false;
        }

        try {
            decoded = new DefaultElementDecoder().decode(data, 0, data.length);
        } catch (Exception ex) {
            log.error("Invalid TLV encoding for Body: ", ex);
            log.error("Data: " + HexUtils.bytesToSpacedHex(data, true));
            return false;
        }

        // Only a constructed outer element has children to walk, so any other decoded type is
        // refused.
        if (!(decoded instanceof ImplicitConstructedSequence)) {
            log.error("Invalid TLV parsing of Body as " + decoded.getClass().getSimpleName());
            log.error("Data: " + HexUtils.bytesToSpacedHex(data, true));
            return false;
        }

        ImplicitConstructedSequence sequence = (ImplicitConstructedSequence) decoded;
        List<DataElement> elements = sequence.getElementList();

        int sequenceTag = 0x7F21;
        if (sequence.getTag().getValue() != sequenceTag) {
            log.error("Invalid Tag. Must be 0x" + Integer.toHexString(sequenceTag) + "instead of (0x" + Integer.toHexString(sequence.getTag().getValue()) + ")");
            return false;
        }

        // Exactly six children are required, one per handled tag; since tags are not checked for
        // uniqueness, a repeated tag can take the place of an optional one.
        int length = 6;
        if (elements.size() != length) {
            log.error("Invalid structure (" + HexUtils.bytesToSpacedHex(data, true) + ")");
            return false;
        }
        int tag;
        int valueSize;
        byte[] value;

        for (int pos = 0; pos < elements.size(); pos++) {
            tag = elements.get(pos).getTag().getValue();
            valueSize = elements.get(pos).getBerValueLength();
            value = elements.get(pos).getBerValue();

            // The cast to short compares only the low 16 bits of the tag value; a one-byte value
            // carries the single access byte.
            if ((short) tag == 0x5F21) {
                length = 1;
                if (valueSize != length) {
                    log.error("Invalid size (" + HexUtils.bytesToSpacedHex(elements.get(pos).getBerElement(), true) + ").");
                    return false;
                }
                accessByte = value[0];
            } else if ((byte) tag == 0x42) {
                // The branch test compared only the low byte of the tag, so any tag not caught
                // above whose last byte is 0x42 reaches here; the value must be exactly 8 bytes.
                length = 8;
                if (valueSize != length) {
                    log.error("Invalid size (" + HexUtils.bytesToSpacedHex(elements.get(pos).getBerElement(), true) + ").");
                    return false;
                }
                issuerId = value;
            } else if ((short) tag == 0x5F20) {
                length = 16;
                int length2 = 8;
                if (valueSize != length && valueSize != length2) {
                    log.error("Invalid size (" + HexUtils.bytesToSpacedHex(elements.get(pos).getBerElement(), true) + ").");
                    return false;
                }
                subjectId = value;
            } else if ((short) tag == 0x7F49) {
                // The public key object must itself be constructed, with exactly two children, the
                // curve OID and the point, in either order.
                if (!(elements.get(pos) instanceof ImplicitConstructedSequence)) {
                    log.error("Invalid parsing for Public Key Data Object");
                    return false;
                }
                List<DataElement> tempList = ((ImplicitConstructedSequence) (elements.get(pos))).getElementList();
                length = 2;
                if (tempList.size() != length) {
                    log.error("Invalid structure (" + HexUtils.bytesToSpacedHex(elements.get(pos).getBerElement(), true) + ")");
                    return false;
                }
                int tagPK;
                int valueSizePK;
                byte[] valuePK;
                for (int x = 0; x < tempList.size(); x++) {
                    tagPK = tempList.get(x).getTag().getValue();
                    valueSizePK = tempList.get(x).getBerValueLength();
                    valuePK = tempList.get(x).getBerValue();
                    if ((byte) tagPK == oidTag) {
                        // Allowed OID value lengths come from the curve OIDs of the two suites,
                        // and each check builds both suites, which also runs their buildCurveSpec.
                        // Only the length is checked here; the OID value itself is compared later
                        // by CertificateVerifier.matchesCurveOid.
                        length = new P384Suite().getCurveOid().getBerValue().length;
                        int length2 = new P256Suite().getCurveOid().getBerValue().length;
                        if (valueSizePK != length && valueSizePK != length2) {
                            log.error("Invalid size (" + HexUtils.bytesToSpacedHex(tempList.get(x).getBerElement(), true) + ").");
                            return false;
                        }
                        algorithmOid = valuePK;
                    } else if ((byte) tagPK == (byte) 0x86) {
                        // Accepted point lengths are the pubBitLength of P256 and of P384 divided
                        // by 8, so a point encoding of any other byte size is refused.
                        length = KeyAlgorithm.P256.pubBitLength / 8;
                        int length2 = KeyAlgorithm.P384.pubBitLength / 8;
                        if (valueSizePK != length && valueSizePK != length2) {
                            log.error("Invalid size (" + HexUtils.bytesToSpacedHex(tempList.get(x).getBerElement(), true) + ").");
                            return false;
                        }
                        publicKeyBytes = valuePK;
                    } else {
                        log.error("Undefined Tag (0x" + Integer.toHexString(tagPK) + ")");
                        return false;
                    }
                }
            } else if ((short) tag == 0x5F4C) {
                length = 1;
                if (valueSize != length) {
                    log.error("Invalid size (" + HexUtils.bytesToSpacedHex(elements.get(pos).getBerElement(), true) + ").");
                    return false;
                }
                // Single role byte; isCaRole tests it against 0x12.
                roleByte = value[0];
            } else if ((short) tag == 0x5F37) {
                DataElement signatureTlv;
                // The signature element arrives as an octet string whose value is itself
                // TLV-encoded, so it is decoded a second time here.
                if (!(elements.get(pos) instanceof ImplicitOctetString)) {
                    log.error("Invalid parsing for signature");
                    return false;
                }

                try {
                    signatureTlv = new DefaultElementDecoder().decode(value, 0, value.length);
                } catch (Exception ex) {
                    log.error("Invalid TLV encoding for of Digital Signature: ", ex);
                    log.error("Data: " + HexUtils.bytesToSpacedHex(value, true));
                    return false;
                }

                if (!(signatureTlv instanceof ImplicitConstructedSequence)) {
                    log.error("Invalid TLV parsing of Digital Signature " + signatureTlv.getClass().getSimpleName());
                    log.error("Data: " + HexUtils.bytesToSpacedHex(value, true));
                    return false;
                }

                List<DataElement> tempElements = ((ImplicitConstructedSequence) signatureTlv).getElementList();

                // The inner object must hold exactly two children: a sequence whose first child is
                // the signature algorithm OID, and a bit string with the signature bits.
                length = 2;
                if (tempElements.size() != length) {
                    log.error("Invalid structure (" + HexUtils.bytesToSpacedHex(value, true) + ")");
                    return false;
                }
                int tagSign;
                int valueSizeSign;
                byte[] valueSign;
                for (int i = 0; i < tempElements.size(); i++) {
                    tagSign = tempElements.get(i).getTag().getValue();
                    valueSizeSign = tempElements.get(i).getBerValueLength();
                    valueSign = tempElements.get(i).getBerValue();
                    // Here tags are compared in full against the ConstructedSequence and BitString
                    // tags, unlike the truncated casts used on the outer elements.
                    if (tagSign == ConstructedSequence.TAG.getValue()) {
                        if (!(((ImplicitConstructedSequence) (tempElements.get(i))).getElementList().get(0) instanceof Oid)) {
                            log.error("Invalid TLV parsing of Signature Algorithm OID as " + ((ImplicitConstructedSequence) (tempElements.get(i))).getElementList().get(0).getClass().getSimpleName());
                            log.error("Data: " + HexUtils.bytesToSpacedHex(valueSign, true));
                            return false;
                        }
                        signatureAlgorithmOid = (Oid) (((ImplicitConstructedSequence) (tempElements.get(i))).getElementList().get(0));
                    } else if (tagSign == BitString.TAG.getValue()) {
                        // The value must be longer than the unused-bit count: with 2 unused bits a
                        // 2-byte value gives 2 < 3 and is refused, while a 3-byte value passes.
                        if (valueSizeSign < ((BitString) tempElements.get(i)).getUnusedBitLength() + 1) {
                            log.error("Invalid Unused Bit Length (" + HexUtils.bytesToSpacedHex(tempElements.get(i).getBerElement(), true) + ").");
                            return false;
                        }
                        signature = ((BitString) tempElements.get(i)).getBits();
                    } else {
                        log.error("Undefined Tag (0x" + Integer.toHexString(tagSign) + ")");
                        return false;

                    }
                }
            } else {
                log.error("Undefined Tag (0x" + Integer.toHexString(tag) + ")");
                return false;
            }

        }
        // Six values must be present; the two single-byte fields are optional and keep their
        // defaults.
        boolean allRequiredParsed = issuerId != null && subjectId != null
                && algorithmOid != null && publicKeyBytes != null
                && signature != null && signatureAlgorithmOid != null;
        if (!allRequiredParsed) {
            log.error("Invalid parsing - IssuerId: " + (issuerId == null) + " SubjectId: " + (subjectId == null) + " AlgorithmOID: " + (algorithmOid == null) + " PublicKey: " + (publicKeyBytes == null) + " Signature: " + (signature == null));
            return false;
        }
        // The raw curve OID bytes become an Oid and the point bytes are decoded by
        // EncodingUtils.decodePoint; body is assigned last, so it is set only when every earlier
        // step passed.
        publicKeyOid = new Oid(algorithmOid, 0, algorithmOid.length);
        publicKeyPoint = EncodingUtils.decodePoint(publicKeyBytes);
        body = data;
        return true;
    }

    /**
     * @return the issuerId
     */
    public final byte[] getIssuerId() {
        return issuerId;
    }

    /**
     * @return the subjectId
     */
    public final byte[] getSubjectId() {
        return subjectId;
    }

    /**
     * @return the signature
     */
    public final byte[] getSignature() {
        return signature;
    }

    /**
     * @return the publicKeyPoint
     */
    public final ECPoint getPublicKeyPoint() {
        return publicKeyPoint;
    }

    /**
     * @return the signatureAlgorithmOid
     */
    public final Oid getSignatureAlgorithmOid() {
        return signatureAlgorithmOid;
    }

    /**
     * @return the publicKeyOid
     */
    public final Oid getPublicKeyOid() {
        return publicKeyOid;
    }

    /**
     * @return the parsed certificate data
     */
    public final byte[] getBody() {
        return body;
    }

    /**
     * Rebuilds the unsigned part of the certificate from the parsed fields in a fixed order:
     * 0x5F21, 0x42, 0x5F20, 0x7F49 holding the OID then the point, and 0x5F4C, leaving out the
     * 0x5F37 signature and the outer 0x7F21 wrapper. CertificateVerifier passes exactly these
     * bytes to Signature.update, so changing the order or an encoding changes what a signature is
     * checked against.
     */
    public final byte[] encode() {
        return ByteUtils.concatAll(
                CrtTemplate.appendByteTlv(ByteUtils.shortToBytes((short) 0x5F21), accessByte),
                CrtTemplate.encodeTlvValue((byte) 0x42, issuerId),
                CrtTemplate.appendTlv(ByteUtils.shortToBytes((short) 0x5F20), subjectId),
                CrtTemplate.appendTlv(ByteUtils.shortToBytes((short) 0x7F49),
                        ByteUtils.concat(
                                CrtTemplate.encodeTlvValue(oidTag, algorithmOid),
                                CrtTemplate.encodeTlvValue((byte) 0x86, publicKeyBytes))
                ),
                CrtTemplate.appendByteTlv(ByteUtils.shortToBytes((short) 0x5F4C), roleByte)
        );
    }

    public final boolean isCaRole() {
        return roleByte == 0x12;
    }

    /**
     * True only when the signature OID equals the given literal, compared by hashCode, and the
     * role byte is 0x12. Needs a prior successful parse, since signatureAlgorithmOid is null until
     * then and the call would throw NullPointerException.
     */
    public final boolean isRsaSha256Signed() {
        return signatureAlgorithmOid.hashCode() == new Oid("1.2.840.113549.1.1.11").hashCode()
                && this.isCaRole();
    }
}
