/*
 * Converts a pair of enumerated values, hand then finger, to and from a BER SEQUENCE. Encoding
 * fills a reverse output stream from the end, so the last element goes first, followed by the
 * length and then the tag. Decoding reads the tag, the length and the two elements forward, then
 * checks their byte count against the length. When encoded is set, those bytes replace the field
 * encoding. appendSequence and toString render the fields as indented text.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerEnum;
import org.openmuc.jasn1.ber.types.BerType;

public class HandFinger implements Serializable, BerType {

    /**
     * When non-null, encodeSequence writes these bytes instead of hand and finger and adds only
     * the tag, so they must already hold the length octets and contents.
     */
    public byte[] encoded = null;

    public BerEnum hand = null;
    public BerEnum finger = null;

    public HandFinger() {
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        return encodeSequence(reverseOS, true);
    }

    /**
     * Returns the number of bytes written; withTag is false when an enclosing type writes its own
     * tag in place of the SEQUENCE tag.
     */
    public int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {

        if (encoded != null) {
            // Bytes go from last to first because the stream is filled backwards, so they read in
            // their stored order.
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }

            if (withTag) {
                return sequenceTag.encode(reverseOS) + encoded.length;
            }
            return encoded.length;
        }

        int codeLength = 0;
        // finger is written before hand because the stream fills backwards, so hand comes first
        // when read.
        codeLength += finger.encode(reverseOS, true);

        codeLength += hand.encode(reverseOS, true);

        // The length covers only the two elements: if each takes 3 bytes (tag, length, one value
        // octet), 6 is written as one length octet, giving 7, and the tag makes 8.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    public int decodeSequence(InputStream is, boolean withTag) throws IOException {

        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength berLength = new BerLength();
        codeLength += berLength.decode(is);

        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerEnum.tag)) {
            hand = new BerEnum();
            subCodeLength += hand.decode(is, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerEnum.tag)) {
            finger = new BerEnum();
            subCodeLength += finger.decode(is, false);
            // A declared length of 7 with 6 bytes consumed ends at the exception below, and so
            // does a second tag other than ENUMERATED.
            if (subCodeLength == berLength.val) {
                codeLength += subCodeLength;
                return codeLength;
            }
        }

        throw new IOException(
                "Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + subCodeLength);
    }

    public void appendSequence(StringBuilder sb, int indentLevel) {

        sb.append("{");
        sb.append("\n");
        // Field lines are indented one level deeper than the closing brace, which uses indentLevel
        // tabs.
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (hand != null) {
            sb.append("hand: ");
            sb.append(hand);
        } else {
            sb.append("hand: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (finger != null) {
            sb.append("finger: ");
            sb.append(finger);
        } else {
            sb.append("finger: <empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendSequence(sb, 0);
        return sb.toString();
    }

    static public final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

}
