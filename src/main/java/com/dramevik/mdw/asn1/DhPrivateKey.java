/*
 * Decodes and encodes, in BER through jasn1, a SEQUENCE made of two mandatory attribute sequences,
 * an optional explicitly tagged [0] CommonPrivateKeyAttributes and a mandatory explicitly tagged
 * [1] KeyedValue. The class has no setters, so decodeBody is the only code that fills the fields.
 * encodeBody writes them into a reverse output stream, last element first. appendTo renders them
 * as indented text for toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class DhPrivateKey implements Serializable, BerType {

    /**
     * Universal constructed tag number 16, the SEQUENCE tag (0x30); it is read or written only
     * when withTag is true.
     */
    private static BerTag sequenceTag = new BerTag(0, 32, 16);

    private byte[] encoded = null;

    private AccessControlObject commonObjectAttributes = null;
    private PrivateKeyDescription classAttributes = null;
    private CommonPrivateKeyAttributes subClassAttributes = null;
    private KeyedValue typeAttributes = null;

    public DhPrivateKey() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    /**
     * Returns the size of the whole element in bytes: the tag if it is read here, the length
     * octets and the declared content. With withTag true and 200 content bytes, the long-form
     * length takes 2 bytes, giving 1 + 2 + 200 = 203.
     */
    public int decodeBody(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();

        int subCodeLength = 0;

        // With withTag false, the caller has already used up the outer tag, as PrivateKeyChoice does
        // for context tag [1].
        if (withTag) {
            subCodeLength += sequenceTag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        subCodeLength += length.decode(is);

        // Kept in its own variable because the same BerLength is reused below for the [0] and [1]
        // lengths, and those reads overwrite val.
        int totalLength = length.val;
        codeLength += subCodeLength + totalLength;

        // From here subCodeLength counts content bytes only, so it can be compared with
        // totalLength at the end.
        subCodeLength = 0;
        // The element tag is read here, so decodeSequence(is, false) must not read it again.
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(AccessControlObject.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        commonObjectAttributes = new AccessControlObject();
        subCodeLength += commonObjectAttributes.decodeSequence(is, false);
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(PrivateKeyDescription.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        classAttributes = new PrivateKeyDescription();
        subCodeLength += classAttributes.decodeSequence(is, false);
        // This tag is either [0] for the optional element or already [1]. The [0] branch reads one
        // more tag so that the [1] check sees the element that follows it.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(128, 32, 0)) {
            subCodeLength += length.decode(is);
            subClassAttributes = new CommonPrivateKeyAttributes();
            subCodeLength += subClassAttributes.decodeSequence(is, true);
            subCodeLength += berTag.decode(is);
        }
        // If the [1] tag is missing, or the consumed bytes do not add up exactly to totalLength,
        // control falls through to the IOException below. Extra trailing content is rejected as
        // well.
        if ((berTag.equals(128, 32, 1))) {
            subCodeLength += length.decode(is);
            typeAttributes = new KeyedValue();
            subCodeLength += typeAttributes.decodeContents(is, true);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalLength
                + ", actual sequence length: " + subCodeLength);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    /**
     * Elements are written last to first because reverseOS is filled backwards. typeAttributes,
     * classAttributes and commonObjectAttributes are used without null checks, so encoding before
     * a successful decode throws NullPointerException.
     */
    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;

        int subCodeLength = 0;

        subCodeLength = typeAttributes.encodeContents(reverseOS, true);
        codeLength += subCodeLength;

        codeLength += BerLength.encodeLength(reverseOS, subCodeLength);

        // 0xa1 is the context-specific constructed tag [1], the (128, 32, 1) tag that decodeBody
        // expects. With 10 content bytes, this element totals 12 bytes.
        reverseOS.write(0xa1);
        codeLength += 1;

        if (subClassAttributes != null) {
            subCodeLength = subClassAttributes.encodeSequence(reverseOS, true);
            codeLength += subCodeLength;

            codeLength += BerLength.encodeLength(reverseOS, subCodeLength);

            reverseOS.write(0xa0);
            codeLength += 1;

        }

        // These elements are written with their own tags, because decodeBody reads those tags
        // itself and then calls decodeSequence(is, false).
        subCodeLength = classAttributes.encodeSequence(reverseOS, true);
        codeLength += subCodeLength;

        subCodeLength = commonObjectAttributes.encodeSequence(reverseOS, true);
        codeLength += subCodeLength;

        // codeLength now holds the bytes of every element, which is the SEQUENCE content length.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
        // When withTag is false, the tag is left to the caller, as PrivateKeyChoice writes 0xa1 itself.
        if (withTag) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * Each field goes on its own line at indentLevel + 1 tabs, and the closing brace goes at
     * indentLevel tabs. A null required field prints <empty-required-field>, while a null
     * subClassAttributes is left out along with its comma.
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
            sb.append("commonObjectAttributes: ");
            sb.append("<empty-required-field>");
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
            sb.append("classAttributes: ");
            sb.append("<empty-required-field>");
        }
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            subClassAttributes.appendTo(sb, indentLevel + 1);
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
            sb.append("typeAttributes: ");
            sb.append("<empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    /**
     * Gets the value of the commonObjectAttributes property.
     *
     * @return possible object is {@link AccessControlObject }
     *
     */
    public AccessControlObject getCommonObjectAttributes() {
        return commonObjectAttributes;
    }

    /**
     * Gets the value of the classAttributes property.
     *
     * @return possible object is {@link PrivateKeyDescription }
     *
     */
    public PrivateKeyDescription getClassAttributes() {
        return classAttributes;
    }

    /**
     * Gets the value of the typeAttributes property.
     *
     * @return possible object is {@link KeyedValue }
     *
     */
    public KeyedValue getTypeAttributes() {
        return typeAttributes;
    }

    /** The common object attributes (label, flags, authId, access rules). */
    public AccessControlObject getObjectAttributes() {
        // Returns the same field as getCommonObjectAttributes; it is null until decodeBody has
        // run.
        return commonObjectAttributes;
    }

    /** The common key attributes (id, usage, key reference, algorithms). */
    public PrivateKeyDescription getKeyAttributes() {
        return classAttributes;
    }
}
