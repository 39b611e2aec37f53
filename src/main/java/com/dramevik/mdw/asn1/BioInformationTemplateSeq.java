/*
 * Decodes and encodes a BER SEQUENCE that holds an optional INTEGER followed by a required OCTET
 * STRING. Decoding reads the elements in that order and checks that their sizes add up to the
 * declared length. Encoding emits them back to front, writing the contents before the length and
 * the tag. The public SEQUENCE tag lets BioInformationChoice recognise this alternative.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class BioInformationTemplateSeq implements Serializable, BerType {

    /**
     * Universal constructed tag 0x10 is the ASN.1 SEQUENCE tag. BioInformationChoice compares
     * against it to select this alternative.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    private byte[] code = null;

    private BerInteger maxBitLength = null;

    private BerOctetString biometricInformationTemplate = null;

    /**
     * The result is fixed up front as optional tag plus length field plus declared length.
     * contentLength separately sums each element's tag, length and contents for the final check.
     * For example, contents 02 01 08 04 03 x y z give 3 for the INTEGER and 5 for the OCTET
     * STRING, which matches a declared length of 8.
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

        // The first tag is read before it is known which field it belongs to. If it is the
        // INTEGER's, the following tag is read, so the OCTET STRING check below sees the next
        // element.
        int contentLength = berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {

            maxBitLength = new BerInteger();
            contentLength += maxBitLength.decode(is, false);

            contentLength += berTag.decode(is);

        }

        if (berTag.equals(BerOctetString.tag)) {

            biometricInformationTemplate = new BerOctetString();
            contentLength += biometricInformationTemplate.decode(is, false);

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
     * The template is written first and maxBitLength after it, so back-to-front output puts the
     * INTEGER ahead of the OCTET STRING, as decodeSequence expects. biometricInformationTemplate
     * must be set, because it is dereferenced unconditionally.
     */
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        codeLength += biometricInformationTemplate.encode(os, true);

        if (maxBitLength != null) {
            codeLength += maxBitLength.encode(os, true);
        }

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);

        return codeLength;

    }

    public final void appendTo(StringBuilder builder, int indentLevel) {

        builder.append("{");
        // commaNeeded is cleared only after maxBitLength is printed, so the separator appears only
        // when both fields are shown.
        boolean commaNeeded = true;
        if (maxBitLength != null) {
            commaNeeded = false;
            builder.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                builder.append("\t");
            }
            builder.append("maxBITLength: ").append(maxBitLength);
        }
        if (!commaNeeded) {
            builder.append(",\n");
        }
        for (int i = 0; i < indentLevel + 1; i++) {
            builder.append("\t");
        }
        if (biometricInformationTemplate != null) {
            builder.append("biometricInformationTemplate: ").append(biometricInformationTemplate);
        } else {
            builder.append("biometricInformationTemplate: <empty-required-field>");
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
