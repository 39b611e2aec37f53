/*
 * Decodes and encodes a BER CHOICE among three alternatives: a BiometricTemplateAttributes
 * sequence, a BioInformationChoice wrapped in an application-class tag numbered 0x60, and a
 * BitGroup under an application-class tag numbered 0x61. Decoding selects the alternative from the
 * tag it reads and sets that one field. Encoding builds the chosen alternative back to front, with
 * its tag bytes last. The accessors return the decoded alternatives, which are null when not
 * chosen.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class BiometricChoice2 implements Serializable, BerType {

    private byte[] code = null;

    private BiometricTemplateAttributes biometricTemplateAttributes = null;

    private BioInformationChoice biometricInformation = null;

    private BitGroup bitGroup = null;

    /**
     * Returns the bytes consumed, tag included. Each branch decodes its element without a tag,
     * because the tag has already been read. The 0x61 alternative is accepted in both primitive
     * and constructed form.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        // the tag is always read from the stream, a passed tag is not used
        berTag = new BerTag();
        codeLength += berTag.decode(is);

        if (berTag.equals(BiometricTemplateAttributes.sequenceTag)) {

            biometricTemplateAttributes = new BiometricTemplateAttributes();
            codeLength += biometricTemplateAttributes.decodeSequence(is, false);

        } else if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 0x60)) {

            // The wrapper's length field goes through BerLength.skip and is counted. The inner
            // choice then reads its own tag and contents from the stream.
            codeLength += BerLength.skip(is);

            biometricInformation = new BioInformationChoice();
            codeLength += biometricInformation.decodeChoice(is, null);

        } else if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 0x61)) {

            bitGroup = new BitGroup();
            codeLength += bitGroup.decode(is, false);

        } else if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 0x61)) {

            bitGroup = new BitGroup();
            codeLength += bitGroup.decode(is, false);

        } else {
            throw new IOException("Error decoding CHOICE: Tag " + berTag +
                    " matched to no item.");
        }

        return codeLength;

    }

    public final BiometricTemplateAttributes getBiometricTemplateAttributes() {
        return biometricTemplateAttributes;
    }

    public final void appendTo(StringBuilder builder, int indentLevel) {
        if (biometricTemplateAttributes != null) {
            builder.append("biometricTemplateAttributes: ");
            biometricTemplateAttributes.appendTo(builder, indentLevel + 1);
        } else if (biometricInformation != null) {
            builder.append("bit: ");
            biometricInformation.appendTo(builder, indentLevel + 1);
        } else if (bitGroup != null) {
            builder.append("bitGroup: ").append(bitGroup);
        } else {
            builder.append("<none>");
        }
    }

    public final BitGroup getBitGroup() {
        return bitGroup;
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    /**
     * decodeChoice clears no fields, so if repeated decodes have left several set, bitGroup wins,
     * then biometricInformation, then biometricTemplateAttributes. With none set, encoding throws.
     */
    @Override
    public final int encode(OutputStream os) throws IOException {

        int codeLength = 0;

        if (bitGroup != null) {
            codeLength += bitGroup.encode(os, false);
            // In back-to-front output these two writes read 5f 61. That is the two-byte form of
            // the primitive application tag 0x61 matched in decodeChoice. The group itself is
            // encoded without its own tag.
            os.write(0x61);
            os.write(0x5f);
            codeLength += 2;
            return codeLength;
        }

        if (biometricInformation != null) {
            // The size of the inner choice, its own tag included, becomes the wrapper's length.
            // The bytes 0x7f and 0x60 then form the constructed application tag 0x60 matched in
            // decodeChoice.
            int length = 0;
            length += biometricInformation.encode(os);
            codeLength += length;
            codeLength += BerLength.encodeLength(os, length);
            os.write(0x60);
            os.write(0x7f);
            codeLength += 2;
            return codeLength;
        }

        if (biometricTemplateAttributes != null) {
            codeLength += biometricTemplateAttributes.encodeSequence(os, true);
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

    /** The template attributes (the same as getBiometricTemplateAttributes). */
    public final BiometricTemplateAttributes getSimpleAttributes() {
        return biometricTemplateAttributes;
    }

    /** The group of templates (the same as getBitGroup). */
    public final BitGroup getTemplateGroup() {
        return bitGroup;
    }
}
