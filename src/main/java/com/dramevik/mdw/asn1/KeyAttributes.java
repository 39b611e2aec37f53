/*
 * Decodes and encodes a universal SEQUENCE of three optional members: a DistinguishedName choice,
 * a [0] KeyUsageExtension and a [2] list of KeyIdentifier entries. The nested KeyIdentifiers class
 * holds that list. Decoding walks the members in that fixed order and stops once the consumed
 * bytes equal the declared length, while encoding writes them in reverse before the length and
 * tag. KeyIdentifiers reads entries until its declared length is used up and writes them last to
 * first, so list order survives the reversed output. appendIndented on each class builds the
 * nested, tab-indented text that toString returns.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyAttributes implements Serializable, BerType {

    /**
     * Universal constructed 16, i.e. SEQUENCE, encoded as the single byte 0x30.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    private DistinguishedName name = null;
    private KeyUsageExtension trustedUsage = null;
    private KeyIdentifiers keyIdentifiers = null;

    public KeyAttributes() {
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    // The sequence tag is always read, regardless of the flag.
    public final int decodeSequence(InputStream is, boolean expectSequenceTag) throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;

        codeLength += sequenceTag.decodeAndCheck(is);

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceLength = length.val;
        int totalLength = codeLength + sequenceLength;

        // An empty body (bytes 30 00) is valid: decoding returns 2 and leaves every member null.
        if (sequenceLength == 0) {
            return totalLength;
        }

        int subCodeLength = 0;
        subCodeLength += berTag.decode(is);

        name = new DistinguishedName();
        // The already-read tag is handed to the choice, which returns how many bytes it consumed.
        // Zero is taken to mean no name is present, so the same tag is then tested against the
        // later members.
        int choiceLength = name.decodeChoice(is, berTag);
        if (choiceLength != 0) {
            subCodeLength += choiceLength;
            if (subCodeLength == sequenceLength) {
                return totalLength;
            }
            subCodeLength += berTag.decode(is);
        } else {
            // Clears the placeholder so a missing name stays null and is skipped by encoding and
            // printing.
            name = null;
        }

        // Context-specific constructed [0] marks trustedUsage.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {

            trustedUsage = new KeyUsageExtension();
            subCodeLength += trustedUsage.decodeSequence(is, false);

            if (subCodeLength == sequenceLength) {
                return totalLength;
            }
            subCodeLength += berTag.decode(is);
        }

        // Context-specific constructed [2] marks the identifier list. Its tag is already consumed,
        // so decodeEntries is called with false and starts at the length.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            keyIdentifiers = new KeyIdentifiers();
            subCodeLength += keyIdentifiers.decodeEntries(is, false);

            if (subCodeLength == sequenceLength) {
                return totalLength;
            }
        }
        // Reached when a tag matches none of the remaining members, or when the consumed count
        // never lands exactly on the declared length.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + subCodeLength);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    // The sequence tag is always written, regardless of the flag.
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        // Members are written in reverse order (keyIdentifiers, trustedUsage, name) because each
        // part is emitted before the tag that precedes it in the final BER bytes.
        if (keyIdentifiers != null) {
            codeLength += keyIdentifiers.encodeEntries(os, false);
            // 0xA2 = context 0x80 | constructed 0x20 | 2. The list is encoded without its own
            // SEQUENCE tag, so this tag takes its place.
            os.write(0xA2);
            codeLength += 1;
        }

        if (trustedUsage != null) {
            codeLength += trustedUsage.encodeSequence(os, false);
            // 0xA0 = context 0x80 | constructed 0x20 | 0.
            os.write(0xA0);
            codeLength += 1;
        }

        if (name != null) {
            // Unlike the other members, name gets no tag byte here, matching decode, where the
            // choice itself interprets the tag.
            codeLength += name.encode(os);
        }

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);

        return codeLength;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendIndented(sb, 0);
        return sb.toString();
    }

    public final void appendIndented(StringBuilder sb, int indentLevel) {
        // first records whether a member has been printed yet, so a comma separator goes only
        // between present members.
        boolean first = true;

        sb.append("{");
        if (name != null) {
            first = false;
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("name: ");
            name.appendIndented(sb, indentLevel + 1);
        }

        if (trustedUsage != null) {
            if (!first) {
                sb.append(",\n");
            }
            first = false;
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("trustedUsage: ");
            trustedUsage.appendTo(sb, indentLevel + 1);
        }

        if (keyIdentifiers != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyIdentifiers: ");
            keyIdentifiers.appendIndented(sb, indentLevel + 1);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    /**
     * SEQUENCE OF KeyIdentifier; unlike the outer classes here, its withTag flags are honoured.
     */
    public static final class KeyIdentifiers implements Serializable, BerType {

        private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

        private byte[] encodedBytes = null;

        private List<KeyIdentifier> identifiers = null;

        public KeyIdentifiers() {
            // The list starts empty and decodeEntries appends to it, so decoding twice into one
            // instance accumulates both sets of entries.
            this.identifiers = new ArrayList<KeyIdentifier>();
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeEntries(is, true);
        }

        public final int decodeEntries(InputStream is, boolean withTag) throws IOException {

            int codeLength = 0;
            if (withTag) {
                codeLength += sequenceTag.decodeAndCheck(is);
            }

            BerLength length = new BerLength();
            codeLength += length.decode(is);
            int readLength = 0;
            int length_length = length.val;

            while (readLength < length_length) {
                KeyIdentifier element = new KeyIdentifier();
                // Each entry is read with its own SEQUENCE tag, and its returned byte count moves
                // readLength toward the declared length.
                readLength += element.decodeSequence(is, true);
                identifiers.add(element);
            }
            // The loop stops once readLength reaches the length, so this only fires when the last
            // entry overshoots it. For example, a declared length of 10 with entries of 6 and 6
            // bytes gives 12.
            if (readLength != length_length) {
                throw new IOException(
                        "Decoded SequenceOf or SetOf has wrong length. Expected " + length_length + " but has " + readLength);
            }

            codeLength += readLength;

            return codeLength;

        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            return encodeEntries(os, true);
        }

        public final int encodeEntries(OutputStream os, boolean withTag) throws IOException {

            int codeLength = 0;
            // Iterates from the last index down to 0 because output is written back to front. With
            // three entries it writes index 2, 1, 0, which reads as 0, 1, 2 once reversed.
            for (int i = identifiers.size() - 1; i >= 0; i--) {
                codeLength += identifiers.get(i).encodeSequence(os, true);
            }

            // For an empty list codeLength is 0 here, which gives a bare zero length byte.
            codeLength += BerLength.encodeLength(os, codeLength);

            if (withTag) {
                codeLength += sequenceTag.encode(os);
            }

            return codeLength;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            appendIndented(sb, 0);
            return sb.toString();
        }

        public final void appendIndented(StringBuilder sb, int indentLevel) {
            // An empty list prints just the braces with an indented blank line between them.
            sb.append("{\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            if (identifiers == null) {
                sb.append("null");
            } else {
                Iterator<KeyIdentifier> iter = identifiers.iterator();
                if (iter.hasNext()) {
                    while (true) {
                        iter.next().appendIndented(sb, indentLevel + 1);
                        if (!iter.hasNext()) {
                            break;
                        }
                        sb.append(",\n");
                        for (int i = 0; i < indentLevel + 1; i++) {
                            sb.append("\t");
                        }
                    }
                }
            }
            sb.append("\n");
            for (int i = 0; i < indentLevel; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

    }
}
