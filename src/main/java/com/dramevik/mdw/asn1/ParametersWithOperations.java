/*
 * Decodes and encodes a BER SEQUENCE made of a required EC parameter CHOICE followed by an
 * optional ExtendedInfo element, and renders it as indented text. Decoding reads the SEQUENCE
 * header and passes the first element's tag to EcParameterChoice. Any bytes left after that may
 * only hold ExtendedInfo.tag. Encoding writes the same elements last first, then the length and
 * the tag. The two fields are the shared state: decode fills them, the setters can replace them,
 * and encode and appendTo read them.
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
 * Key info of an EC key: SEQUENCE of the required EC parameters and the optional supported
 * operations.
 */
public final class ParametersWithOperations implements Serializable, BerType {

    /**
     * Universal constructed tag 16, the SEQUENCE tag. It is read or written only when withTag is
     * true, so a caller that has already consumed or implied the tag passes false.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private EcParameterChoice parameters = null;
    private ExtendedInfo supportedOperations = null;

    public ParametersWithOperations() {
    }

    public final int decodeSequence(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // The returned count covers tag, length header and content. For example, a one-byte tag, a
        // one-byte length of 10 and ten content bytes give 12. subCodeLength counts content only,
        // so it can be compared against length.val.
        codeLength += length.val;

        subCodeLength += berTag.decode(is);
        parameters = new EcParameterChoice();
        int choiceLength = parameters.decodeChoice(is, berTag);
        // A zero result from decodeChoice is taken to mean that the already-read tag matched no
        // alternative of the required element.
        if (choiceLength == 0) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += choiceLength;
        if (subCodeLength == length.val) {
            return codeLength;
        }
        // Any remaining content must be exactly one ExtendedInfo. Another tag, or bytes left over
        // after it, falls through to the exception below.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(ExtendedInfo.tag)) {
            supportedOperations = new ExtendedInfo();
            subCodeLength += supportedOperations.decode(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
        }
        throw new IOException("Unexpected end of sequence, length tag: " + length.val
                + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        // Elements are written last first, the optional ExtendedInfo before the parameters, so the
        // length written next covers both. parameters must be non-null at this point.
        if (supportedOperations != null) {
            codeLength += supportedOperations.encode(os, true);
        }
        codeLength += parameters.encode(os);
        codeLength += BerLength.encodeLength(os, codeLength);
        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }
        return codeLength;
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    /** The same as getParameters. */
    public final EcParameterChoice getDomainParameters() {
        return getParameters();
    }

    public final EcParameterChoice getParameters() {
        return parameters;
    }

    public final void setParameters(EcParameterChoice parameters) {
        this.parameters = parameters;
    }

    public final ExtendedInfo getSupportedOperations() {
        return supportedOperations;
    }

    public final void setSupportedOperations(ExtendedInfo supportedOperations) {
        this.supportedOperations = supportedOperations;
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{\n");
        indent(sb, indentLevel + 1);
        if (parameters != null) {
            sb.append("parameters: ");
            parameters.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("parameters: <empty-required-field>");
        }
        if (supportedOperations != null) {
            sb.append(",\n");
            indent(sb, indentLevel + 1);
            // supportedOperations is appended through its toString rather than appendTo, so its
            // nested lines do not pick up this object's indentation.
            sb.append("supportedOperations: ").append(supportedOperations);
        }
        sb.append("\n");
        indent(sb, indentLevel);
        sb.append("}");
    }

    private static void indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
