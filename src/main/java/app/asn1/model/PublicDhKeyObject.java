/*
 * Reads and writes one BER SEQUENCE holding commonObjectAttributes, classAttributes, an optional
 * explicitly tagged [0] subClassAttributes and a mandatory explicitly tagged [1] typeAttributes.
 * decode and encode call decodeSequence and encodeSequence with the outer SEQUENCE tag turned on.
 * Decoding reads the members front to back and requires the bytes consumed to end exactly where
 * the outer length says. Encoding writes the members back to front, so each length is computed
 * from bytes already written. appendTo and toString render the same fields as indented text.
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
 * SEQUENCE of common attributes, class attributes, an optional [0] subclass element and a
 * mandatory [1] type element, all explicitly wrapped where tagged.
 */
public class PublicDhKeyObject implements Serializable, BerType {

    /**
     * When non-null, encodeSequence writes these bytes in place of the fields and adds only the
     * outer tag, so they must already hold the length and contents. decodeSequence never sets this
     * field.
     */
    public byte[] encoded = null;

    public CommonObjectAttributes commonObjectAttributes = null;
    public KeyAttributes classAttributes = null;
    public CertificateProfile subClassAttributes = null;
    public KeyValueInfo typeAttributes = null;


    public PublicDhKeyObject() {
    }


    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }


    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }


    /**
     * Returns the total number of bytes consumed, counting the outer tag only when withTag is
     * true. codeLength counts from the first byte, so the end position is the header plus the
     * declared length. For example, a 1-byte tag and a 1-byte length of 20 give codeLength 2 and
     * sequenceEndCodeLength 22, and the members must then consume exactly 20 more bytes.
     */
    public int decodeSequence(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // kept aside because the length object is reused for the explicit tags below
        int sequenceLength = length.val;
        int sequenceEndCodeLength = codeLength + length.val;

        // The first two members are mandatory and come in a fixed order. A wrong tag at either one
        // aborts decoding before any later member is read.
        codeLength += berTag.decode(is);
        if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
            commonObjectAttributes = new CommonObjectAttributes();
            codeLength += commonObjectAttributes.decodeContents(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(KeyAttributes.TAG)) {
            classAttributes = new KeyAttributes();
            codeLength += classAttributes.decodeBody(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        // When [0] is absent, the tag read above stays in berTag and is tested again as [1] below.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {  // choice tag: [0]
            // The explicit [0] wrapper length is read but not checked against the inner content.
            codeLength += length.decode(is);
            subClassAttributes = new CertificateProfile();
            codeLength += subClassAttributes.decodeContent(is, true);
            // The next tag is read so the [1] test below sees what follows the optional [0]
            // element.
            codeLength += berTag.decode(is);
        }

        // Element [1] is mandatory and must be last. If it is absent, or bytes remain after it,
        // the exception below is thrown.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {  // choice tag: [1]
            codeLength += length.decode(is);
            typeAttributes = new KeyValueInfo();
            codeLength += typeAttributes.decodeValue(is, true);
            if (codeLength==sequenceEndCodeLength) {
                return codeLength;
            }
        }

        // the reported sequence length counts only the content after the length field
        throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength
                + ", actual sequence length: " + (codeLength - sequenceEndCodeLength + sequenceLength));
    }


    /**
     * Returns the number of bytes written, including the outer tag only when withTag is true. When
     * encoded is null, typeAttributes, classAttributes and commonObjectAttributes must all be
     * non-null. subClassAttributes may be null.
     */
    public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        if (encoded != null) {
            // Iterating from the last index down matches the back-to-front writing used for every
            // other part of this encoding.
            for (int i = encoded.length - 1; i >= 0; i--) {
                os.write(encoded[i]);
            }
            return encoded.length + (withTag ? TAG.encode(os) : 0);
        }

        int codeLength = 0;
        // Fields are written backwards: [1] content, then its length over the bytes so far, then
        // tag byte 0xA1. This is correct only because codeLength holds nothing else at this point.
        codeLength += typeAttributes.encodeValue(os, true);   // choice tag: [1]
        // For example, a 5-byte typeAttributes encoding gets a 1-byte length and then the tag
        // byte, which leaves codeLength at 7.
        codeLength += BerLength.encodeLength(os, codeLength);
        os.write(0xa1);  // choice tag: [1]
        codeLength++;

        if (subClassAttributes != null) {
            // The [0] wrapper is counted separately, because codeLength already includes the [1]
            // element.
            int codeLengthV = subClassAttributes.encodeContent(os, true);
            codeLengthV += BerLength.encodeLength(os, codeLengthV);
            os.write(0xa0);  // choice tag: [0]
            // The pre-increment adds the tag byte to codeLengthV before the sum. With 3 content
            // bytes, 1 length byte and the tag, 5 is added, so codeLength goes from 7 to 12.
            codeLength += ++codeLengthV;
        }

        // This is encoded with true, while decodeSequence reads and matches the KeyAttributes tag
        // itself and then calls decodeBody with false.
        codeLength += classAttributes.encodeBody(os, true);

        codeLength += commonObjectAttributes.encodeContents(os, true);

        // The outer length covers every member byte written so far, wrapper tags and lengths
        // included. That is the span decodeSequence later compares against sequenceEndCodeLength.
        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTag) {
            codeLength += TAG.encode(os);
        }

        return codeLength;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }


    public KeyAttributes getClassAttributes() {
        return classAttributes;
    }


    /**
     * Writes the fields as a block in braces, one field per line at indentLevel + 1 tabs, with the
     * closing brace back at indentLevel. A missing mandatory field prints a placeholder. A missing
     * subClassAttributes is left out together with its separator.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (commonObjectAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonObjectAttributes.appendTo(sb, indentLevel+1);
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
            classAttributes.appendTo(sb, indentLevel+1);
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
            subClassAttributes.appendFields(sb, indentLevel+1);
        }
        // typeAttributes is always printed, even when null, because it is mandatory.
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendAsString(sb, indentLevel+1);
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


    public KeyValueInfo getTypeAttributes() {
        return typeAttributes;
    }


    /**
     * Universal class, constructed, number 16 is the BER SEQUENCE tag. It is checked on decode and
     * written last on encode when the tag is requested.
     */
    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

}
