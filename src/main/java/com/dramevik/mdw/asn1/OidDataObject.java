/*
 * Decodes and encodes a SEQUENCE of an AccessControlObject, CommonDataObjectAttributes, an
 * optional NULL and an ObjectIdentifiedValue wrapped in an explicit [1] tag. decodeSequence checks
 * and reads these in order, with sequenceLength counting the parts against the declared length.
 * encodeSequence writes them last to first with content before tags, so the output stream must
 * prepend. DataObjectChoice selects this type by the context tag [1] and calls both methods with
 * withTags false, since that tag replaces the universal SEQUENCE tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class OidDataObject implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] code = null;

    private AccessControlObject commonObjectAttributes = null;
    private CommonDataObjectAttributes classAttributes = null;
    private BerNull subClassAttributes = null;
    private ObjectIdentifiedValue typeAttributes = null;

    public OidDataObject() {
    }

    /**
     * Returns header bytes plus the declared content length, which matches the bytes consumed only
     * when the final check passes; otherwise an IOException is thrown.
     */
    public int decodeSequence(InputStream is, boolean withTags) throws IOException {

        int total = 0;
        int sublen;

        BerTag berTag = new BerTag();

        if (withTags) {
            total += sequenceTag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        total += length.decode(is);

        int vBytes = length.val;
        total += vBytes;

        int sequenceLength = 0;

        // Each mandatory part starts by reading its tag and checking it; the part is then decoded
        // from its content with the tag already consumed, and both counts go into sequenceLength.
        sublen = berTag.decode(is);
        sequenceLength += sublen;

        if (!berTag.equals(AccessControlObject.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        commonObjectAttributes = new AccessControlObject();
        sublen = commonObjectAttributes.decodeSequence(is, false);
        sequenceLength += sublen;

        sublen = berTag.decode(is);
        sequenceLength += sublen;

        if (!berTag.equals(CommonDataObjectAttributes.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        classAttributes = new CommonDataObjectAttributes();
        sublen = classAttributes.decodeContent(is, false);
        sequenceLength += sublen;

        sublen = berTag.decode(is);
        sequenceLength += sublen;

        // After the optional NULL, berTag holds the next tag in both branches.
        if (berTag.equals(BerNull.tag)) {
            subClassAttributes = new BerNull();
            sublen = subClassAttributes.decode(is, false);
            sequenceLength += sublen;

            sublen = berTag.decode(is);
            sequenceLength += sublen;

        }

        // (128, 32, 1) is context class, constructed, number 1: the byte 0xA1 that encodeSequence
        // writes. A missing [1] part or a byte total other than vBytes ends in the exception
        // below.
        if (berTag.equals(128, 32, 1)) {
            // get the length of the explicit tag field. This is the
            // length of the sequence inside the explicit tag
            sublen = length.decode(is);
            sequenceLength += sublen;

            // Unlike in the other data object kinds, the value inside [1] is decoded as a full
            // SEQUENCE with its own tag, so its byte count includes that tag; the explicit length
            // read just above is not checked against it.
            typeAttributes = new ObjectIdentifiedValue();
            sublen = typeAttributes.decodeSequence(is, true);
            sequenceLength += sublen;

            if (sequenceLength == vBytes) {
                return total;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + vBytes + ", actual sequence length: "
                + sequenceLength);
    }

    /**
     * Requires typeAttributes, classAttributes and commonObjectAttributes to be set, or a
     * NullPointerException is thrown; with withTags false the output lacks the SEQUENCE tag,
     * matching decodeSequence(is, false).
     */
    public int encodeSequence(OutputStream os, boolean withTags) throws IOException {

        int codeLength = 0;
        int internalCodeLength;

        internalCodeLength = typeAttributes.encodeSequence(os, true);

        codeLength += internalCodeLength;

        // internal code
        codeLength += BerLength.encodeLength(os, internalCodeLength);

        // explicit tag
        os.write(0xA1);
        // Worked count: a 5-byte value gives 5 + 1 length byte + 1 tag byte = 7 for the [1] part
        // before the other parts are added.
        codeLength += 1;

        if (subClassAttributes != null) {

            internalCodeLength = subClassAttributes.encode(os, true);

            codeLength += internalCodeLength;

        }

        internalCodeLength = classAttributes.encodeContent(os, true);

        codeLength += internalCodeLength;

        internalCodeLength = commonObjectAttributes.encodeSequence(os, true);

        codeLength += internalCodeLength;

        // internal code
        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTags) {
            // sequence tag resp. tag of sequence
            codeLength += sequenceTag.encode(os);
        }

        return codeLength;
    }

    /**
     * Lists the parts in decoding order; required ones left null print as <empty-required-field>,
     * and the NULL appears only when set.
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

        } else {
            sb.append("commonObjectAttributes: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, indentLevel + 1);

        } else {
            sb.append("classAttributes: <empty-required-field>");
        }
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ").append(subClassAttributes);
        }

        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, indentLevel + 1);

        } else {
            sb.append("typeAttributes: <empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
