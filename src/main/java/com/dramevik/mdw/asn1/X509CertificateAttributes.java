/*
 * Decodes and encodes a BER SEQUENCE holding a required CertificateValueChoice, then an optional
 * subject name, an optional issuer name inside an explicit [0] wrapper, and an optional integer
 * serial number. decodeBody reads the fields in order and returns as soon as the consumed bytes
 * reach the declared total, so trailing fields that are absent stay null. encodeBody writes the
 * present fields back to front into a reverse stream. Only value has accessors; subject, issuer
 * and serialNumber are set only by decodeBody.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE with a required choice followed by optional subject, explicitly tagged [0] issuer and
 * serial number.
 */
public final class X509CertificateAttributes
        implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    /**
     * Required: encodeBody calls value.encode without a null check.
     */
    private CertificateValueChoice value = null;

    private DistinguishedName subject = null;

    private DistinguishedName issuer = null;

    private IntegerValue serialNumber = null;

    public X509CertificateAttributes() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    public int decodeBody(InputStream is, boolean berDecodeLength)
            throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;

        codeLength += sequenceTag.decodeAndCheck(is);
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceLength = length.val;
        // Both totalLength and codeLength include the header, so the early returns compare like
        // with like; a one-byte tag, a one-byte length and 30 content bytes give 32.
        int totalLength = codeLength + sequenceLength;

        codeLength += berTag.decode(is);
        value = new CertificateValueChoice();
        // The choice decoder is handed the tag just read rather than reading it again.
        codeLength += value.decodeChoice(is, berTag);

        // A sequence holding only the choice ends here, with subject, issuer and serialNumber left
        // null.
        if (codeLength == totalLength) {
            return totalLength;
        }

        // This tag is read before it is known which optional field it starts; the subject decoder
        // is offered it first.
        codeLength += berTag.decode(is);
        subject = new DistinguishedName();
        int tlvByteCount;
        codeLength += tlvByteCount = subject.decodeWithTag(is, berTag);
        // Zero bytes consumed means no subject; the already-read tag is then tested against [0]
        // and the serial number.
        if (tlvByteCount == 0) {
            subject = null;
        }
        else {
            if (codeLength == totalLength) {
                return totalLength;
            }
            // Read only when a subject was decoded; otherwise the tag already in berTag is reused
            // for the [0] and serial number checks.
            codeLength += berTag.decode(is);
        }

        // Explicit tagging: [0] wraps a complete issuer encoding, so the inner length is consumed
        // here.
        if (berTag.equals(128, BerTag.CONSTRUCTED, 0)) {
            // explicit tag: the inner length is read before the wrapped value
            codeLength += length.decode(is);
            issuer = new DistinguishedName();
            // Passing null as the tag makes the issuer decoder read its own tag from the stream.
            codeLength += issuer.decodeWithTag(is, null);
            if (codeLength == totalLength) {
                return totalLength;
            }
            codeLength += berTag.decode(is);
        }

        // If the last tag matches neither [0] nor the integer tag, or the sum misses totalLength,
        // control falls to the exception.
        if (berTag.equals(IntegerValue.tag)) {
            serialNumber = new IntegerValue();
            codeLength += serialNumber.decode(is, false);
            if (codeLength == totalLength) {
                return totalLength;
            }
        }

        // The printed actual length leaves out the header: with totalLength 32, sequenceLength 30
        // and codeLength 35 it prints 33, the content bytes consumed.
        throw new IOException("Unexpected end of sequence, length tag: "
                + sequenceLength + ", actual sequence length: " + (codeLength - totalLength + sequenceLength));
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeBody(os, true);
    }

    /**
     * Written in reverse field order for back-to-front output.
     */
    public int encodeBody(OutputStream os, boolean withTag) throws IOException {
        // Fields are written last to first, serial number, [0]-wrapped issuer, subject, then
        // value, so the final bytes start with value as decodeBody expects.
        int codeLength = 0;
        if (serialNumber != null) {
            codeLength += serialNumber.encode(os, true);
        }
        if (issuer != null) {
            // A 30-byte issuer adds one length byte and the 0xA0 tag byte, 32 bytes in all.
            int encodedLength = issuer.encode(os);
            codeLength += encodedLength;
            // The [0] length equals the issuer's full encoded size, including its own tag and
            // length.
            codeLength += BerLength.encodeLength(os, encodedLength);
            // context-specific constructed tag [0]
            os.write(0xA0);
            codeLength += 1;
        }
        if (subject != null) {
            codeLength += subject.encode(os);
        }
        codeLength += value.encode(os);

        // The SEQUENCE length covers every field written above.
        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    public CertificateValueChoice getValue() {
        return value;
    }

    /**
     * Passing null here makes a later encodeBody throw NullPointerException.
     */
    public void setValue(CertificateValueChoice value) {
        this.value = value;
    }

    /**
     * Only value is required and gets a placeholder when null; each optional field prints with its
     * leading comma only when present.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");

        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            value.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("value: <empty-required-field>");
        }

        if (subject != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            sb.append("subject: ");
            subject.appendTo(sb, indentLevel + 1);
        }

        if (issuer != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            sb.append("issuer: ");
            issuer.appendTo(sb, indentLevel + 1);
        }

        if (serialNumber != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            sb.append("serialNumber: ").append(serialNumber);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
