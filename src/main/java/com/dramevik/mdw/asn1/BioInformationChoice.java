/*
 * Decodes and encodes a BER CHOICE between a bare OCTET STRING and a BioInformationTemplateSeq,
 * picking the alternative by the tag it reads from the stream. Each successful decodeChoice sets
 * one field and clears neither. Encoding writes whichever field is set, and appendTo and toString
 * render the chosen alternative, indenting the nested sequence one level deeper.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class BioInformationChoice implements Serializable, BerType {

    private byte[] code = null;

    private BerOctetString biometricInformationTemplate = null;

    private BioInformationTemplateSeq biometricInformationTemplateSeq = null;

    /**
     * Returns the bytes consumed: the tag plus the chosen element's length and contents, because
     * the element is decoded without its tag. The sequence branch matches the universal SEQUENCE
     * tag that BioInformationTemplateSeq exposes. Any other tag throws, and its bytes have already
     * been consumed by then.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        // the tag is always read from the stream, a passed tag is not used
        berTag = new BerTag();
        codeLength += berTag.decode(is);

        if (berTag.equals(BerOctetString.tag)) {

            biometricInformationTemplate = new BerOctetString();
            codeLength += biometricInformationTemplate.decode(is, false);

        } else if (berTag.equals(BioInformationTemplateSeq.sequenceTag)) {

            biometricInformationTemplateSeq = new BioInformationTemplateSeq();
            codeLength += biometricInformationTemplateSeq.decodeSequence(is, false);

        } else {
            throw new IOException("Error decoding CHOICE: Tag " + berTag +
                    " matched to no item.");
        }

        return codeLength;

    }

    public final void appendTo(StringBuilder builder, int indentLevel) {
        if (biometricInformationTemplate != null) {
            builder.append("biometricInformationTemplate: ").append(biometricInformationTemplate);
        } else if (biometricInformationTemplateSeq != null) {
            builder.append("biometricInformationTemplateSeq: ");
            biometricInformationTemplateSeq.appendTo(builder, indentLevel + 1);
        } else {
            builder.append("<none>");
        }
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    /**
     * If both fields are set, for instance after two decodes into one instance, only the sequence
     * is written. With neither set, encoding throws.
     */
    @Override
    public final int encode(OutputStream os) throws IOException {

        int codeLength = 0;

        if (biometricInformationTemplateSeq != null) {
            codeLength += biometricInformationTemplateSeq.encodeSequence(os, true);
            return codeLength;
        }

        if (biometricInformationTemplate != null) {
            codeLength += biometricInformationTemplate.encode(os, true);
            return codeLength;
        }

        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder, 0);
        return builder.toString();
    }

}
