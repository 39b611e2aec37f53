/*
 * Reads and writes a BER SEQUENCE of an access-control sequence, a key description sequence, an
 * optional [0]-wrapped CommonPrivateKeyAttributes and a [1]-wrapped EcTypeAttributes. decodeBody
 * fills all four fields. The setters cover every field except subClassAttributes, which only
 * decoding sets. encodeBody writes the fields in reverse into a reverse stream, and appendTo
 * renders them for toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class EcPrivateKey implements Serializable, BerType {

    /**
     * The BER SEQUENCE tag (0x30), used only when withTag is true.
     */
    private static BerTag sequenceTag = new BerTag(0, 32, 16);

    private byte[] encoded = null;

    private AccessControlObject commonObjectAttributes = null;
    private PrivateKeyDescription classAttributes = null;
    private CommonPrivateKeyAttributes subClassAttributes = null;
    private EcTypeAttributes typeAttributes = null;

    public EcPrivateKey() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    /**
     * Returns the tag bytes (when read), the length bytes and the declared content length. For
     * example, withTag false with 300 content bytes gives a 3-byte long-form length, so the result
     * is 0 + 3 + 300 = 303.
     */
    public int decodeBody(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();

        int subCodeLength = 0;

        // With withTag false, the caller has already read the implicit [0] tag from PrivateKeyChoice.
        if (withTag) {
            subCodeLength += sequenceTag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        subCodeLength += length.decode(is);

        // Stored before the wrapper lengths below reuse length and overwrite val.
        int totalLength = length.val;
        codeLength += subCodeLength + totalLength;

        subCodeLength = 0;
        subCodeLength += berTag.decode(is);
        // The mandatory elements come in a fixed order, and a wrong tag throws before any later
        // element is read.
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
        subCodeLength += berTag.decode(is);
        // The tag read after classAttributes may be the optional [0] or already the [1]. If [0] is
        // present, one more tag is read so the [1] check sees the element after it.
        if (berTag.equals(128, 32, 0)) {
            subCodeLength += length.decode(is);
            subClassAttributes = new CommonPrivateKeyAttributes();
            subCodeLength += subClassAttributes.decodeSequence(is, true);
            subCodeLength += berTag.decode(is);
        }
        if ((berTag.equals(128, 32, 1))) {
            // Inside the explicit [1] wrapper, EcTypeAttributes.decodeBody reads its own SEQUENCE
            // tag and length. The sum must then equal totalLength exactly; a missing [1] or
            // leftover bytes lead to the IOException below.
            subCodeLength += length.decode(is);
            typeAttributes = new EcTypeAttributes();
            subCodeLength += typeAttributes.decodeBody(is, true);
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
     * Writes the last element first into reverseOS. typeAttributes, classAttributes and
     * commonObjectAttributes are used without checks, so all three must be set, by decodeBody or
     * the setters, before encoding.
     */
    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;

        int subCodeLength = 0;

        // EcTypeAttributes.encodeBody writes its full SEQUENCE, which is then wrapped with a
        // length and 0xa1 ([1]). If it returns 20 bytes, the [1] element takes 22.
        subCodeLength = typeAttributes.encodeBody(reverseOS, true);
        codeLength += subCodeLength;

        codeLength += BerLength.encodeLength(reverseOS, subCodeLength);

        reverseOS.write(0xa1);
        codeLength += 1;

        // The optional [0] wrapper is written only when subClassAttributes was set by decoding;
        // 0xa0 is its tag.
        if (subClassAttributes != null) {
            subCodeLength = subClassAttributes.encodeSequence(reverseOS, true);
            codeLength += subCodeLength;

            codeLength += BerLength.encodeLength(reverseOS, subCodeLength);

            reverseOS.write(0xa0);
            codeLength += 1;

        }

        // These two elements write their own tags, whereas decodeBody reads those tags itself
        // before calling decodeSequence(is, false).
        subCodeLength = classAttributes.encodeSequence(reverseOS, true);
        codeLength += subCodeLength;

        subCodeLength = commonObjectAttributes.encodeSequence(reverseOS, true);
        codeLength += subCodeLength;

        // The total of all element bytes becomes the SEQUENCE length.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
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
     * Fields are indented by indentLevel + 1 tabs. A null required field shows
     * <empty-required-field>, and a null subClassAttributes is left out.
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
     * @return possible object is {@link EcTypeAttributes }
     *
     */
    public EcTypeAttributes getTypeAttributes() {
        return typeAttributes;
    }

    /**
     * These setters let an instance be built for encoding without decoding it first.
     * subClassAttributes has no setter, so such an instance encodes without the [0] element.
     */
    public void setCommonObjectAttributes(AccessControlObject commonObjectAttributes) {
        this.commonObjectAttributes = commonObjectAttributes;
    }

    public void setClassAttributes(PrivateKeyDescription classAttributes) {
        this.classAttributes = classAttributes;
    }

    public void setTypeAttributes(EcTypeAttributes typeAttributes) {
        this.typeAttributes = typeAttributes;
    }

    /** The common object attributes (label, flags, authId, access rules). */
    public AccessControlObject getObjectAttributes() {
        return commonObjectAttributes;
    }

    /** The common key attributes (id, usage, key reference, algorithms). */
    public PrivateKeyDescription getKeyAttributes() {
        return classAttributes;
    }
}
