/*
 * Reads and writes a BER SEQUENCE holding a mandatory DomainParameters and an optional
 * ExtendedInfo. decodeValue checks the DomainParameters tag itself and lets that type decode only
 * its length and content. It then stops if the declared length is used up, and otherwise expects
 * an ExtendedInfo. encodeValue writes the two elements in reverse into a back-filled stream, then
 * the length and tag. getParameters and its alias getDomainParameters return the decoded
 * DomainParameters.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ParametersAndOperations implements Serializable, BerType {

    public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private DomainParameters parameters = null;
    private ExtendedInfo operations = null;

    public final int decodeValue(InputStream is, boolean berCoded) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag passedTag = new BerTag();

        if (berCoded) {
            codeLength += tag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // The total size is fixed once the length is read; subCodeLength counts content to find
        // the end.
        codeLength += length.val;
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(DomainParameters.tag)) {
            parameters = new DomainParameters();
            // Returns the nested length and content bytes. The nested tag was already counted when
            // it was read just above.
            subCodeLength += parameters.decodeValue(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // If the content ends after the parameters, operations stays null.
        if (subCodeLength == length.val) {
            return codeLength;
        }
        subCodeLength += passedTag.decode(is);

        // Decoded with false because the tag is already consumed. A different tag, or content left
        // over afterwards, ends in the exception.
        if (passedTag.equals(ExtendedInfo.tag)) {
            operations = new ExtendedInfo();
            subCodeLength += operations.decode(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        if (operations != null) {
            codeLength += operations.encode(reverseOS, true);
        }

        // parameters must be set; a null value throws NullPointerException.
        codeLength += parameters.encodeValue(reverseOS, true);

        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += tag.encode(reverseOS);

        return codeLength;
    }

    /** The same as getParameters. */
    public final DomainParameters getDomainParameters() {
        return getParameters();
    }

    /**
     * Null until decodeValue has read the parameters.
     */
    public final DomainParameters getParameters() {
        return parameters;
    }

    /**
     * The parameters are printed as a nested block at nestingLevel + 1. The operations are
     * appended through their string form and only when set.
     */
    public final void appendTo(StringBuilder sb, int nestingLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (parameters != null) {
            sb.append("parameters: ");
            parameters.appendTo(sb, nestingLevel + 1);
        }
        else {
            sb.append("parameters: <empty-required-field>");
        }
        if (operations != null) {
            sb.append(",\n");
            for (int i = 0; i < nestingLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("operations: ").append(operations);
        }
        sb.append("\n");
        for (int i = 0; i < nestingLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        return encodeValue(reverseOS, true);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
