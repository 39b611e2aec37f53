/*
 * Encodes and decodes a BER SEQUENCE of four parts in fixed order: an AccessControlObject, a
 * PrivateKeyDescription, an optional KeyAttributes under context tag [0], and a KeyValue under
 * context tag [1]. Decoding reads each element's tag, checks it against the expected one and fills
 * the fields. Encoding emits the parts in reverse, each followed by its length and tag, for a
 * stream that prepends bytes. getObjectAttributes and getKeyAttributes return the same fields as
 * getCommonObjectAttributes and getClassAttributes.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyObjectInfo implements Serializable, BerType {

    /**
     * Universal constructed tag 16 (SEQUENCE). It is public here, unlike the sibling types.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private AccessControlObject commonObjectAttributes = null;
    private PrivateKeyDescription classAttributes = null;
    private KeyAttributes subClassAttributes = null; // optional
    private KeyValue typeAttributes = null;

    /**
     * When isExplicit is false, the caller must already have consumed the SEQUENCE tag. The method
     * succeeds only if the elements use exactly the declared content length, and then it returns
     * tag, length and content bytes together.
     */
    public final int decodeContents(InputStream iStream, boolean isExplicit) throws IOException {

        int codeLength = 0;
        // A single BerTag is reused for every element. After the optional [0] branch it holds the
        // following tag, so the [1] test sees the right tag whether or not [0] was present.
        BerTag berTag = new BerTag();

        if (isExplicit) {
            codeLength += sequenceTag.decodeAndCheck(iStream);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(iStream);
        int sequenceLength = length.val;
        // sequenceLength is saved here because the same BerLength is overwritten by the [0] and
        // [1] wrapper lengths below.
        int totalLength = codeLength + sequenceLength;

        int sequenceCodeLength = 0;
        sequenceCodeLength += berTag.decode(iStream);
        // The first element is mandatory and carries AccessControlObject's own tag. Its contents
        // are decoded without re-reading that tag.
        if (berTag.equals(AccessControlObject.tag)) {
            commonObjectAttributes = new AccessControlObject();
            sequenceCodeLength += commonObjectAttributes.decodeSequence(iStream, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        sequenceCodeLength += berTag.decode(iStream);
        if (berTag.equals(PrivateKeyDescription.tag)) {
            classAttributes = new PrivateKeyDescription();
            sequenceCodeLength += classAttributes.decodeSequence(iStream, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        sequenceCodeLength += berTag.decode(iStream);
        // The optional [0] wrapper holds its own length and then a tagged KeyAttributes, so
        // decodeSequence is told to read the inner tag.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            sequenceCodeLength += length.decode(iStream);
            subClassAttributes = new KeyAttributes();
            sequenceCodeLength += subClassAttributes.decodeSequence(iStream, true);
            sequenceCodeLength += berTag.decode(iStream);
        }

        // Any tag other than [1] here, including a missing [1], falls through to the exception
        // below.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            sequenceCodeLength += length.decode(iStream);
            typeAttributes = new KeyValue();
            sequenceCodeLength += typeAttributes.decodeContents(iStream, true);
            // For example, a declared length of 50 made of 20 + 15 + 15 element bytes returns. A
            // sum of 49 or 51 throws.
            if (sequenceCodeLength == sequenceLength) {
                return totalLength;
            }
        }

        throw new IOException(
                "Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: "
                        + sequenceCodeLength);
    }

    // The SEQUENCE tag is always written, whatever withTag says.
    public final int encodeContents(OutputStream oStream, boolean withTag) throws IOException {
        // All three mandatory fields must be set before encoding, or the calls below throw
        // NullPointerException.
        int sum = 0;

        // The last element is written first, with its own SEQUENCE tag, because each write lands
        // in front of the previous one.
        sum += typeAttributes.encodeContents(oStream, true);
        // At this point sum is only the KeyValue bytes, so this length belongs to the [1] wrapper.
        sum += BerLength.encodeLength(oStream, sum);
        // 0xA0 | 1 is 0xA1, the context-specific constructed tag [1], which decodeContents tests
        // for.
        oStream.write(0xA0 | 1);
        sum += 1;

        // The [0] wrapper's length uses subClassLength rather than sum, because sum already
        // includes the [1] part.
        if (subClassAttributes != null) {
            int subClassLength = subClassAttributes.encodeSequence(oStream, true);
            sum += subClassLength;
            sum += BerLength.encodeLength(oStream, subClassLength);
            // 0xA0 is the context-specific constructed tag [0].
            oStream.write(0xA0 | 0);
            sum += 1;
        }

        sum += classAttributes.encodeSequence(oStream, true);
        sum += commonObjectAttributes.encodeSequence(oStream, true);
        // Here sum covers every element, so it becomes the outer SEQUENCE length.
        sum += BerLength.encodeLength(oStream, sum);
        sum += sequenceTag.encode(oStream);

        return sum;
    }

    public final AccessControlObject getCommonObjectAttributes() {
        return commonObjectAttributes;
    }

    public final void setClassAttributes(PrivateKeyDescription classAttributes) {
        this.classAttributes = classAttributes;
    }

    public final void setCommonObjectAttributes(AccessControlObject commonObjectAttributes) {
        this.commonObjectAttributes = commonObjectAttributes;
    }

    public final void setTypeAttributes(KeyValue typeAttributes) {
        this.typeAttributes = typeAttributes;
    }

    /**
     * Missing mandatory fields print a placeholder, while a missing optional subClassAttributes is
     * left out entirely.
     */
    public final void appendTo(StringBuilder sb, int level) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (commonObjectAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonObjectAttributes.appendTo(sb, level + 1);
        } else {
            sb.append("commonObjectAttributes: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, level + 1);
        } else {
            sb.append("classAttributes: <empty-required-field>");
        }
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < level + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            subClassAttributes.appendIndented(sb, level + 1);
        }
        sb.append(",\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, level + 1);
        } else {
            sb.append("typeAttributes: <empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    public final PrivateKeyDescription getClassAttributes() {
        return classAttributes;
    }

    public final KeyValue getTypeAttributes() {
        return typeAttributes;
    }

    @Override
    public final int decode(InputStream iStream) throws IOException {
        // A standalone decode expects the SEQUENCE tag to come first in the stream.
        return decodeContents(iStream, true);
    }

    @Override
    public final int encode(OutputStream oStream) throws IOException {
        return encodeContents(oStream, true);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /** The common object attributes (label, flags, authId, access rules). */
    public AccessControlObject getObjectAttributes() {
        // Returns the same field as getCommonObjectAttributes.
        return commonObjectAttributes;
    }

    /** The common key attributes (id, usage, key reference, algorithms). */
    public PrivateKeyDescription getKeyAttributes() {
        // Returns the same field as getClassAttributes.
        return classAttributes;
    }
}
