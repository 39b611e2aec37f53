/*
 * Decodes and encodes a BER SEQUENCE of three mandatory integers p, g and q, followed by an
 * optional integer j and an optional nested SeedParameters, and prints it as indented text.
 * decodeValue walks the elements in that order. It reads each tag before decoding the value with
 * the tag already consumed, and compares the content bytes consumed with the declared length to
 * see where the sequence stops. encodeValue writes the elements in reverse order into a
 * back-filled stream, then the length and tag. ParametersAndOperations embeds this type and
 * exposes it through getParameters.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class DomainParameters implements Serializable, BerType {

    /**
     * SEQUENCE tag. ParametersAndOperations compares against it before decoding this type without
     * its tag.
     */
    public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private BerInteger p = null;
    private BerInteger g = null;
    private BerInteger q = null;
    private BerInteger j = null;
    private SeedParameters validationParams = null;

    public final int decodeValue(InputStream is, boolean berCoded) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag passedTag = new BerTag();

        if (berCoded) {
            codeLength += tag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // The total is known once the length is read. For example, a one-byte tag, a two-byte
        // long-form length and 130 content bytes give 133.
        codeLength += length.val;
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(BerInteger.tag)) {
            p = new BerInteger();
            subCodeLength += p.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(BerInteger.tag)) {
            g = new BerInteger();
            subCodeLength += g.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(BerInteger.tag)) {
            q = new BerInteger();
            subCodeLength += q.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // If the content is used up after q, both j and validationParams are absent.
        if (subCodeLength == length.val) {
            return codeLength;
        }
        subCodeLength += passedTag.decode(is);

        // The optional elements are tested in order. If j is present and more content follows, the
        // next tag is read for validationParams. If the first optional tag is not an integer, that
        // same tag is tested against SeedParameters below.
        if (passedTag.equals(BerInteger.tag)) {
            j = new BerInteger();
            subCodeLength += j.decode(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
            subCodeLength += passedTag.decode(is);
        }
        // A tag that matches neither optional element, or content left over after
        // validationParams, ends in the exception.
        if (passedTag.equals(SeedParameters.sequenceTag)) {
            validationParams = new SeedParameters();
            subCodeLength += validationParams.decodeSequence(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        // Written in reverse order: validationParams, j, q, g, then p. In the finished bytes p
        // therefore comes first.
        if (validationParams != null) {
            codeLength += validationParams.encodeSequence(reverseOS, true);
        }

        if (j != null) {
            codeLength += j.encode(reverseOS, true);
        }

        // p, g and q must be set; a null one throws NullPointerException.
        codeLength += q.encode(reverseOS, true);
        codeLength += g.encode(reverseOS, true);
        codeLength += p.encode(reverseOS, true);

        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += tag.encode(reverseOS);

        return codeLength;
    }

    /** The same as getP. */
    public final BerInteger getPrime() {
        return getP();
    }

    /**
     * p is assigned only by decodeValue, so this returns null before a successful decode.
     */
    public final BerInteger getP() {
        return p;
    }

    /**
     * The mandatory fields are always printed, and j and validationParams only when set. The
     * nested validationParams gets nestingLevel + 1 so that its closing brace lines up with this
     * type's fields.
     */
    public final void appendTo(StringBuilder sb, int nestingLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (p != null) {
            sb.append("p: ").append(p);
        }
        else {
            sb.append("p: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (g != null) {
            sb.append("g: ").append(g);
        }
        else {
            sb.append("g: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (q != null) {
            sb.append("q: ").append(q);
        }
        else {
            sb.append("q: <empty-required-field>");
        }
        if (j != null) {
            sb.append(",\n");
            for (int i = 0; i < nestingLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("j: ").append(j);
        }
        if (validationParams != null) {
            sb.append(",\n");
            for (int i = 0; i < nestingLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("validationParams: ");
            validationParams.appendTo(sb, nestingLevel + 1);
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
