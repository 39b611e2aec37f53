/*
 * Reads and writes a BER SEQUENCE holding an access-control sequence, a key description sequence,
 * an optional [0]-wrapped CommonPrivateKeyAttributes and a [1]-wrapped KeyedValue. The class has
 * no setters, so the fields get values only through decodeBody. encodeBody serialises them back
 * through a reverse stream, and appendTo and toString print them. Both decode and encode return
 * byte counts that include the outer tag only when withTag is true.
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
 * Same layout as DhPrivateKey, but typeAttributes is a KeyedValue.
 */
public final class DsaPrivateKey implements Serializable, BerType {

    /**
     * The universal SEQUENCE tag; it is skipped in both directions when withTag is false.
     */
    private static BerTag sequenceTag = new BerTag(0, 32, 16);

    private byte[] encoded = null;

    private AccessControlObject commonObjectAttributes = null;
    private PrivateKeyDescription classAttributes = null;
    private CommonPrivateKeyAttributes subClassAttributes = null;
    private KeyedValue typeAttributes = null;

    public DsaPrivateKey() {
    }

    /**
     * Decodes the full element, tag included, and returns the number of bytes consumed.
     */
    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    public int decodeBody(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();

        int subCodeLength = 0;

        // With withTag false, a caller such as PrivateKeyChoice has already read the outer tag, here
        // [2].
        if (withTag) {
            subCodeLength += sequenceTag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        subCodeLength += length.decode(is);

        // Saved now because the later length.decode calls for the [0] and [1] wrappers reuse this
        // object. codeLength becomes the header bytes plus this content length, for example 1 + 1
        // + 40 = 42 for 40 content bytes.
        int totalLength = length.val;
        codeLength += subCodeLength + totalLength;

        subCodeLength = 0;
        subCodeLength += berTag.decode(is);
        // The first two elements are mandatory and come in a fixed order; any other tag ends
        // decoding with an IOException.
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
        // When the optional [0] element is present, this branch consumes its wrapper length and
        // inner sequence, then reads the tag that should be [1].
        if (berTag.equals(128, 32, 0)) {
            subCodeLength += length.decode(is);
            subClassAttributes = new CommonPrivateKeyAttributes();
            subCodeLength += subClassAttributes.decodeSequence(is, true);
            subCodeLength += berTag.decode(is);
        }
        if ((berTag.equals(128, 32, 1))) {
            subCodeLength += length.decode(is);
            typeAttributes = new KeyedValue();
            subCodeLength += typeAttributes.decodeContents(is, true);
            // Decoding succeeds only if the [1] element is present and the byte total matches
            // totalLength exactly; anything else reaches the throw below.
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
     * Read forwards, the output order is commonObjectAttributes, classAttributes, the optional
     * [0], then [1], because each write goes in front of the previous one in reverseOS. The three
     * mandatory fields must be non-null, or a NullPointerException results.
     */
    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;

        int subCodeLength = 0;

        subCodeLength = typeAttributes.encodeContents(reverseOS, true);
        codeLength += subCodeLength;

        codeLength += BerLength.encodeLength(reverseOS, subCodeLength);

        // The context-specific constructed tag [1] is written after its length, so in the final
        // bytes it comes before the length.
        reverseOS.write(0xa1);
        codeLength += 1;

        if (subClassAttributes != null) {
            subCodeLength = subClassAttributes.encodeSequence(reverseOS, true);
            codeLength += subCodeLength;

            codeLength += BerLength.encodeLength(reverseOS, subCodeLength);

            // The context-specific constructed tag [0].
            reverseOS.write(0xa0);
            codeLength += 1;

        }

        subCodeLength = classAttributes.encodeSequence(reverseOS, true);
        codeLength += subCodeLength;

        subCodeLength = commonObjectAttributes.encodeSequence(reverseOS, true);
        codeLength += subCodeLength;

        // Every element byte counted so far becomes the SEQUENCE content length.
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
     * A null required field shows <empty-required-field>, and a null subClassAttributes is skipped
     * together with its separating comma.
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
        return commonObjectAttributes;
    }

    /** The common key attributes (id, usage, key reference, algorithms). */
    public PrivateKeyDescription getKeyAttributes() {
        return classAttributes;
    }
}
