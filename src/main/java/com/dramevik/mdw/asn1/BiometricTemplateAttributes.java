/*
 * Decodes and encodes a BER SEQUENCE of biometric template attributes. It holds required BioFlags,
 * TemplateId and BiometricType elements in that order, then optional bioReference, lastChange and
 * path elements, allowed only in that relative order. decodeSequence reads each tag once, hands it
 * to the matching decoder, and returns as soon as the summed element sizes equal the declared
 * length. encodeSequence writes the same fields in reverse order with the length and tag last, so
 * back-to-front output matches what decodeSequence reads. Getters expose the required fields and
 * bioReference.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class BiometricTemplateAttributes implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    private byte[] code = null;

    /**
     * bioFlags, templateId and bioType must all be set before encoding, because encodeSequence
     * dereferences them unconditionally. The three fields after them may stay null.
     */
    private BioFlags bioFlags = null;

    private TemplateId templateId = null;

    private BiometricType bioType = null;

    private IntegerSubtype bioReference = null;

    private BerGeneralizedTime lastChange = null;

    private PathEntry path = null;

    /**
     * The result is tag, length field and declared content length, fixed before any element is
     * read, so every return path reports the same size. contentLength tracks the bytes consumed
     * inside the contents, for the completeness checks.
     */
    public final int decodeSequence(InputStream is, boolean withTag) throws IOException {

        int codeLength = 0;

        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        int totalContentLength = length.val;

        codeLength += totalContentLength;

        int contentLength = berTag.decode(is);
        /* check mandatory start tag */
        if (!berTag.equals(BioFlags.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        bioFlags = new BioFlags();
        contentLength += bioFlags.decode(is, false);

        // The tag is read here and passed to TemplateId.decodeChoice, which then decodes from the
        // bytes after it. Its returned size therefore excludes the tag counted on this line.
        contentLength += berTag.decode(is);
        templateId = new TemplateId();
        contentLength += templateId.decodeChoice(is, berTag);

        // BiometricType.decodeChoice is likewise handed the tag read on this line.
        contentLength += berTag.decode(is);
        bioType = new BiometricType();
        contentLength += bioType.decodeChoice(is, berTag);

        /* check for complete sequence */
        if (contentLength == totalContentLength) {
            return codeLength;
        }

        // An optional element follows, and its tag is read once and then tested against each
        // optional field in turn. A tag that does not equal IntegerSubtype.tag falls through,
        // unchanged, to the lastChange test below. After lastChange is decoded, the method returns
        // if the sizes now match.
        contentLength += berTag.decode(is);

        if (berTag.equals(IntegerSubtype.tag)) {

            bioReference = new IntegerSubtype();
            contentLength += bioReference.decode(is, false);

            /* check for complete sequence */
            if (contentLength == totalContentLength) {
                return codeLength;
            }

            contentLength += berTag.decode(is);

        }

        if (berTag.equals(BerGeneralizedTime.tag)) {

            lastChange = new BerGeneralizedTime();
            contentLength += lastChange.decode(is, false);

            /* check for complete sequence */
            if (contentLength == totalContentLength) {
                return codeLength;
            }

            contentLength += berTag.decode(is);

        }

        // path is the last optional field. A remaining tag that matches none of the three optional
        // fields throws, and after path the sizes must match exactly.
        if (berTag.equals(PathEntry.tag)) {

            path = new PathEntry();
            contentLength += path.decodeContents(is, false);

        } else {
            throw new IOException("Unexpected end of sequence, length tag: " + totalContentLength + ", actual sequence length: " +
                    contentLength);
        }
        if (contentLength != totalContentLength) {
            throw new IOException("Unexpected end of sequence, length tag: " + totalContentLength + ", actual sequence length: " +
                    contentLength);
        }

        return codeLength;

    }

    /**
     * Writes path first and bioFlags last so that, read front to back, bioFlags leads the contents
     * and path ends them. The length then covers everything written, and the SEQUENCE tag goes
     * last.
     */
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        if (path != null) {
            codeLength += path.encodeContents(os, true);
        }

        if (lastChange != null) {
            codeLength += lastChange.encode(os, true);
        }

        if (bioReference != null) {
            codeLength += bioReference.encode(os, true);
        }

        codeLength += bioType.encode(os);

        codeLength += templateId.encode(os);

        codeLength += bioFlags.encode(os, true);

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);

        return codeLength;

    }

    public final BioFlags getBioFlags() {
        return bioFlags;
    }

    public final TemplateId getTemplateId() {
        return templateId;
    }

    public final BiometricType getBioType() {
        return bioType;
    }

    public final IntegerSubtype getBioReference() {
        return bioReference;
    }

    /**
     * Required fields are printed unconditionally, with a placeholder when null. Optional fields
     * appear only when set, each preceded by a comma and newline, so no trailing comma is left.
     */
    public final void appendTo(StringBuilder builder, int indentLevel) {

        builder.append("{");
        builder.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            builder.append("\t");
        }

        if (bioFlags != null) {
            builder.append("bioFlags: ").append(bioFlags);
        } else {
            builder.append("bioFlags: <empty-required-field>");
        }
        builder.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            builder.append("\t");
        }
        if (templateId != null) {
            builder.append("templateId: ");
            templateId.appendTo(builder);
        } else {
            builder.append("templateId: <empty-required-field>");
        }
        builder.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            builder.append("\t");
        }
        if (bioType != null) {
            builder.append("bioType: ");
            bioType.appendTo(builder, indentLevel + 1);
        } else {
            builder.append("bioType: <empty-required-field>");
        }

        if (bioReference != null) {
            builder.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                builder.append("\t");
            }
            builder.append("bioReference: ").append(bioReference);
        }

        if (lastChange != null) {
            builder.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                builder.append("\t");
            }
            builder.append("lastChange: ").append(lastChange);
        }

        if (path != null) {
            builder.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                builder.append("\t");
            }
            builder.append("path: ");
            path.appendTo(builder, indentLevel + 1);
        }

        builder.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            builder.append("\t");
        }
        builder.append("}");

    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder, 0);
        return builder.toString();
    }

}
