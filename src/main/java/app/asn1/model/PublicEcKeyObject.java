/*
 * Converts a BER SEQUENCE of commonObjectAttributes, classAttributes, an optional explicit [0]
 * subClassAttributes and a required explicit [1] typeAttributes to and from these public fields.
 * decode and encode call decodeContents and encodeContents with the outer sequenceTag turned on.
 * Decoding counts the content bytes separately from the header and succeeds only when they match
 * the declared length exactly. Encoding writes from the last member to the first, so every length
 * follows its content in the output it builds. appendTo and toString give an indented text view of
 * the same fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * BER codec for a SEQUENCE made of commonObjectAttributes, classAttributes, an optional [0]
 * subClassAttributes and a required [1] typeAttributes.
 */
public class PublicEcKeyObject implements Serializable, BerType {

    /**
     * When non-null, encodeContents emits these bytes instead of the fields and adds only the
     * outer tag, so they must already contain the length and contents. decodeContents never sets
     * this field.
     */
    public byte[] encodedBytes = null;

    public CommonObjectAttributes commonObjectAttributes = null;

    public KeyAttributes classAttributes = null;

    public CertificateProfile subClassAttributes = null;

    public SecurityInfoWithKey typeAttributes = null;

    /**
     * Universal class, constructed, number 16 is the BER SEQUENCE tag. It is checked on decode
     * only when explicit is true.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
            BerTag.CONSTRUCTED, 16);

    public PublicEcKeyObject() {
    }

    /**
     * The first two members are mandatory and matched by tag. The [0] and [1] context tags are
     * explicit wrappers whose own length is read and added to the count, but not otherwise
     * checked.
     */
    public int decodeContents(InputStream is, boolean explicit)
            throws IOException {

        BerTag berTag = new BerTag();
        int subCodeLength;

        int codeLength = 0;
        if (explicit) {
            // check tag
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength valueLength = new BerLength();
        codeLength += valueLength.decode(is);
        // valueLength is reused for the explicit tags below, so keep the sequence length
        int contentLength = valueLength.val;
        // Header bytes plus declared content. For example, an explicit 1-byte tag, a 1-byte length
        // and contentLength 40 give totalValueLength 42, which is the value returned on success.
        int totalValueLength = codeLength + contentLength;

        // from here on only the contents are counted
        codeLength = 0;

        codeLength += berTag.decode(is);
        if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
            commonObjectAttributes = new CommonObjectAttributes();
            subCodeLength = commonObjectAttributes.decodeContents(is, false);
            codeLength += subCodeLength;
        }
        else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(KeyAttributes.TAG)) {
            classAttributes = new KeyAttributes();
            // The tag has already been consumed and matched above, so decodeBody is called with
            // false. commonObjectAttributes is decoded the same way.
            subCodeLength = classAttributes.decodeBody(is, false);
            codeLength += subCodeLength;
        }
        else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        // Class 128 with constructed flag 32 and number 0 is the context [0] wrapper. When it is
        // present, the next tag is read here so the [1] check below sees it.
        if (berTag.equals(128, 32, 0)) {
            codeLength += valueLength.decode(is);

            subClassAttributes = new CertificateProfile();
            subCodeLength = subClassAttributes.decodeContent(is, true);
            codeLength += subCodeLength;
            codeLength += berTag.decode(is);
        }

        // The [1] member is required. Without it, or when the total does not match the sequence
        // length, decoding throws.
        if (berTag.equals(128, 32, 1)) {
            codeLength += valueLength.decode(is);

            typeAttributes = new SecurityInfoWithKey();
            subCodeLength = typeAttributes.decodeValue(is, true);
            codeLength += subCodeLength;
            // codeLength now counts content only, including the [0] and [1] wrapper headers, so it
            // must equal contentLength exactly. Fewer or more bytes fall through to the exception.
            if (codeLength == contentLength) {
                return totalValueLength;
            }
        }

        // The message reports the content bytes actually consumed. This can be less than the
        // declared length when [1] was missing, or different from it after [1] was decoded.
        throw new IOException(
                "Unexpected end of sequence, length tag: "
                        + contentLength
                        + ", actual sequence length: "
                        + codeLength);
    }

    /**
     * Written back to front: [1] first, then the optional [0], classAttributes,
     * commonObjectAttributes, and last the outer length and tag. typeAttributes, classAttributes
     * and commonObjectAttributes must not be null.
     */
    public int encodeContents(OutputStream reverseOS, boolean explicit) throws IOException {

        // When encodedBytes is set, the fields are ignored and only the outer tag is added.
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            if (explicit) {
                return encodedBytes.length + sequenceTag.encode(reverseOS);
            }
            else {
                return encodedBytes.length;
            }
        }

        int codeLength = 0;

        int seqLength;

        // seqLength holds only the inner encoding, so the wrapper length does not depend on
        // codeLength. For example, 12 bytes get 1 length byte and the tag, which adds 14 in total.
        seqLength = typeAttributes.encodeValue(reverseOS, true);
        codeLength += seqLength;
        // Each explicit wrapper is written as the inner encoding, then its length, then the single
        // tag byte. 0xA1 is context-specific, constructed, number 1, matching the 128/32/1 check
        // used when decoding.
        codeLength += BerLength.encodeLength(reverseOS, seqLength);
        reverseOS.write(0xA1);
        codeLength += 1;

        if (subClassAttributes != null) {
            seqLength = subClassAttributes.encodeContent(
                    reverseOS, true);
            codeLength += seqLength;
            codeLength += BerLength.encodeLength(reverseOS, seqLength);
            // 0xA0 is the single-byte tag for context-specific, constructed, number 0, which the
            // decoder checks as 128/32/0.
            reverseOS.write(0xA0);
            codeLength += 1;
        }

        // This is written with true, while decodeContents reads and matches the KeyAttributes tag
        // itself and then calls decodeBody with false.
        codeLength += classAttributes.encodeBody(reverseOS, true);

        codeLength += commonObjectAttributes.encodeContents(reverseOS, true);

        // The outer length spans all content written so far. For example, 200 content bytes need
        // the 2-byte long form of a BER length, which makes codeLength 202 before the tag is
        // added.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (explicit) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }

    public KeyAttributes getClassAttributes() {
        return classAttributes;
    }

    /**
     * Renders one field per line inside braces at indentLevel + 1 tabs, with the closing brace at
     * indentLevel. A missing mandatory field shows a placeholder, and a missing subClassAttributes
     * is skipped together with its separator.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (commonObjectAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonObjectAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("commonObjectAttributes: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("classAttributes: ").append("<empty-required-field>");
        }
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            subClassAttributes.appendFields(sb, indentLevel + 1);
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("typeAttributes: ").append("<empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    public CommonObjectAttributes getCommonObjectAttributes() {
        return commonObjectAttributes;
    }

    public SecurityInfoWithKey getTypeAttributes() {
        return typeAttributes;
    }

    /**
     * Always decodes with the outer tag. decodeContents with false begins at the length instead.
     */
    @Override
    public int decode(InputStream is) throws IOException {
        return decodeContents(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        return encodeContents(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
