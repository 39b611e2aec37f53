/*
 * Decodes and encodes a CHOICE whose value is either a LocationChoice reference or a
 * DhPublicKeyChoice inside an explicit [0] wrapper. decodeChoice offers the current tag to
 * LocationChoice first, then tries the [0] form. decode starts it with no tag, so an unmatched tag
 * throws there. Encoding fills the stream from the end, so for the direct form the inner encoding
 * comes first, then its length, then 0xA0.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE between an untagged LocationChoice and an explicitly [0]-tagged DhPublicKeyChoice.
 */
public class DhPublicKeyValue implements Serializable, BerType {

    /**
     * When set, encode writes it in reverse and returns its length without looking at either
     * alternative; decodeChoice never fills it.
     */
    public byte[] encoded = null;

    public LocationChoice indirect = null;
    public DhPublicKeyChoice direct = null;

    public DhPublicKeyValue() {
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            return encoded.length;
        }

        int codeLength = 0;

        // direct is checked before indirect on encode, while appendChoice prints indirect first,
        // so an instance with both set encodes one alternative and prints the other.
        if (direct != null) {
            codeLength += direct.encode(reverseOS);

            // Explicit tagging: the length of the inner encoding, e.g. 20 bytes, is written first,
            // then 0xA0 so that it ends up in front.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            reverseOS.write(0xA0);
            codeLength += 1;

            return codeLength;
        }

        if (indirect != null) {
            codeLength += indirect.encode(reverseOS);
            return codeLength;
        }

        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        // Records whether the caller supplied a tag, since berTag is replaced below when it is
        // null.
        BerTag passedTag = berTag;

        if (berTag == null) {
            berTag = new BerTag();
            // These tag bytes count toward the result only when the tag is read in this method.
            codeLength += berTag.decode(is);
        }

        // LocationChoice is tried first with the tag already read; a 0 result means it did not
        // match.
        indirect = new LocationChoice();
        int subCodeLength = indirect.decodeChoice(is, berTag);
        if (subCodeLength != 0) {
            codeLength += subCodeLength;
            return codeLength;
        }
        indirect = null;

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            // The explicit [0] length is read and dropped; the inner CHOICE then reads its own
            // tag, which is why it is given null.
            codeLength += BerLength.skip(is);

            direct = new DhPublicKeyChoice();
            // The result counts the skipped length octets and the whole inner CHOICE, including
            // the tag it reads itself.
            codeLength += direct.decodeChoice(is, null);
            return codeLength;
        }

        // A caller-supplied tag that matches neither alternative returns 0, so the caller can try
        // its own alternatives.
        if (passedTag != null) {
            return 0;
        }

        throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
    }



    public void appendChoice(StringBuilder sb, int indentLevel) {

        if (indirect != null) {
            sb.append("indirect: ");
            indirect.appendTo(sb, indentLevel + 1);
            return;
        }

        if (direct != null) {
            sb.append("direct: ");
            direct.appendTo(sb, indentLevel + 1);
            return;
        }

        sb.append("<none>");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendChoice(sb, 0);
        return sb.toString();
    }

}
