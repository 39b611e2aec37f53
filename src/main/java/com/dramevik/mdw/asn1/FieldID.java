/*
 * Reads and writes a two-element BER SEQUENCE: an object identifier followed by an integer held in
 * prime. decodeValue reads the outer tag only when berCoded is true, then the length, then each
 * element's tag and value. It succeeds only when the content is used up exactly after the integer.
 * encodeValue writes the integer, the identifier, the length and the tag into a back-filled
 * stream. ECParameters nests this sequence and prints it through appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class FieldID implements Serializable, BerType {

    public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private BerObjectIdentifier oid = null;
    private BerInteger prime = null;

    public final int decodeValue(InputStream is, boolean berCoded) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag passedTag = new BerTag();

        if (berCoded) {
            codeLength += tag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // codeLength is now the full size; subCodeLength tracks only the content bytes.
        codeLength += length.val;
        subCodeLength += passedTag.decode(is);

        if (passedTag.equals(BerObjectIdentifier.tag)) {
            oid = new BerObjectIdentifier();
            subCodeLength += oid.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += passedTag.decode(is);

        // A wrong tag here does not raise the tag-mismatch message. It falls through to the
        // end-of-sequence exception, as does content left over after prime.
        if (passedTag.equals(BerInteger.tag)) {
            prime = new BerInteger();
            subCodeLength += prime.decode(is, false);
            if (subCodeLength == length.val) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeValue(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        // prime and oid must be non-null. prime is written first so that it follows oid in the
        // finished bytes.
        codeLength += prime.encode(reverseOS, true);
        codeLength += oid.encode(reverseOS, true);

        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += tag.encode(reverseOS);

        return codeLength;
    }

    /**
     * The integer is printed under the label "p". A missing field shows as <empty-required-field>.
     */
    public final void appendTo(StringBuilder sb, int nestingLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (oid != null) {
            sb.append("oid: ").append(oid);
        }
        else {
            sb.append("oid: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < nestingLevel + 1; i++) {
            sb.append("\t");
        }
        if (prime != null) {
            sb.append("p: ").append(prime);
        }
        else {
            sb.append("p: <empty-required-field>");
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
