/*
 * Reads and writes a BER SEQUENCE of version, a FieldID, a Curve, a base ECPoint, an order and an
 * optional cofactor, with FieldID and Curve as nested sequences. decodeValue checks each element's
 * tag itself and then hands the stream to that element's decoder without the tag. For the nested
 * sequences this means decodeValue(is, false). encodeValue writes from cofactor back to version
 * into a back-filled stream, then the length and tag. appendTo indents the nested FieldID and
 * Curve one level deeper.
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

public final class ECParameters implements Serializable, BerType {

    /**
     * SEQUENCE tag. FieldID.tag and Curve.tag hold the same value, so an element's fixed position,
     * not its tag, decides which decoder runs.
     */
    public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private BerInteger version = null;
    private FieldID fieldID = null;
    private Curve curve = null;
    private ECPoint base = null;
    private BerInteger order = null;
    private BerInteger cofactor = null;

    public final int decodeValue(InputStream is, boolean berCoded) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag passedTag = new BerTag();

        if (berCoded) {
            codeLength += tag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // codeLength is complete at this point. The rest of the method only counts content bytes
        // to detect the end.
        codeLength += length.val;
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(BerInteger.tag)) {
            version = new BerInteger();
            subCodeLength += version.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        // The tag was consumed just above. decodeValue(is, false) reads only the nested length and
        // content, and its returned count covers those bytes, which keeps subCodeLength in step.
        if (passedTag.equals(FieldID.tag)) {
            fieldID = new FieldID();
            subCodeLength += fieldID.decodeValue(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(Curve.tag)) {
            curve = new Curve();
            subCodeLength += curve.decodeValue(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        // The base point is decoded with false because its tag has already been read.
        if (passedTag.equals(ECPoint.tag)) {
            base = new ECPoint();
            subCodeLength += base.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(BerInteger.tag)) {
            order = new BerInteger();
            subCodeLength += order.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // If the content is used up after order, the cofactor is absent and stays null.
        if (subCodeLength == length.val) {
            return codeLength;
        }
        subCodeLength += passedTag.decode(is);

        // Any tag other than an integer here, or bytes left over after the cofactor, ends in the
        // exception.
        if (passedTag.equals(BerInteger.tag)) {
            cofactor = new BerInteger();
            subCodeLength += cofactor.decode(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        if (cofactor != null) {
            codeLength += cofactor.encode(reverseOS, true);
        }

        // order, base, curve, fieldID and version must all be set; a null one throws
        // NullPointerException.
        codeLength += order.encode(reverseOS, true);
        codeLength += base.encode(reverseOS, true);
        // The nested sequences are written through encodeValue, which adds their own length and
        // tag. The counts it returns include those bytes.
        codeLength += curve.encodeValue(reverseOS, true);
        codeLength += fieldID.encodeValue(reverseOS, true);
        codeLength += version.encode(reverseOS, true);

        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += tag.encode(reverseOS);

        return codeLength;
    }

    /**
     * Prints each field on its own line. FieldID and Curve open their own brace block at
     * nestingLevel + 1, and the cofactor appears only when set.
     */
    public final void appendTo(StringBuilder sb, int nestingLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (version != null) {
            sb.append("version: ").append(version);
        }
        else {
            sb.append("version: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (fieldID != null) {
            sb.append("fieldID: ");
            fieldID.appendTo(sb, nestingLevel + 1);
        }
        else {
            sb.append("fieldID: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (curve != null) {
            sb.append("curve: ");
            curve.appendTo(sb, nestingLevel + 1);
        }
        else {
            sb.append("curve: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (base != null) {
            sb.append("base: ").append(base);
        }
        else {
            sb.append("base: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (order != null) {
            sb.append("order: ").append(order);
        }
        else {
            sb.append("order: <empty-required-field>");
        }
        if (cofactor != null) {
            sb.append(",\n");
            for (int i = 0; i < nestingLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("cofactor: ").append(cofactor);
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
