/*
 * Reads and writes a BER SEQUENCE of three optional components: a DirectoryName CHOICE, a [0] list
 * of IdentifiedValue items and a [2] KeyUsageConstraint. Decoding reads one tag at a time and
 * tests it against each component in order. A tag that matches nothing is kept for the next test,
 * and the method returns as soon as the consumed count equals the declared length. Encoding writes
 * to a stream filled from the end, so the last component goes first and the outer length and tag
 * go last. The nested KeyIdentifiers handles the [0] list, and both types replay a cached
 * encodedBytes array when one is set.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE with an optional DirectoryName CHOICE, an optional [0] KeyIdentifiers and an optional
 * [2] KeyUsageConstraint.
 */
public class CommonPrivateKeyAttributes implements Serializable, BerType {

    /**
     * Universal constructed 16, the SEQUENCE tag. It is checked on decode and written on encode
     * only when explicit is true.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    /**
     * When non-null, encodeValue replays it in reverse instead of encoding the fields; decodeValue
     * never fills it.
     */
    public byte[] encodedBytes = null;

    public DirectoryName name = null;
    public KeyIdentifiers keyIdentifiers = null;
    public KeyUsageConstraint keyUsageConstraints = null; // optional

    public CommonPrivateKeyAttributes() {
    }

    /**
     * Returns the bytes consumed: the tag when explicit, the length octets and the declared
     * contents length.
     */
    public int decodeValue(InputStream socket, boolean explicit) throws IOException {
        BerTag berTag = new BerTag();

        int codeLength = 0;
        int subCodeLength = 0;

        if (explicit) {
            codeLength += tag.decodeAndCheck(socket);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(socket);

        int sumLength = length.val;
        // The return value is fixed here from the declared length, not from what the components
        // read. For example, a 1-byte tag, a 1-byte length and 12 bytes of contents give 14.
        codeLength += sumLength;

        // all elements are optional, so an empty sequence is valid
        if (sumLength == 0) {
            return codeLength;
        }

        // subCodeLength counts contents bytes, including every element tag read in this method,
        // and is compared with sumLength after each component.
        subCodeLength += berTag.decode(socket);
        // Name (choice)
        name = new DirectoryName();
        // decodeChoice returning 0 means the tag matched no alternative. The tag is then kept and
        // tested against [0] and [2] below.
        int choiceLength = name.decodeChoice(socket, berTag);
        if (choiceLength == 0) { // OPTIONAL
            name = null;
        }
        else {
            subCodeLength += choiceLength;

            // Returning here leaves the later fields null when the name fills the whole sequence.
            if (subCodeLength == sumLength) {
                return codeLength;
            }
            // This is the tag of the next component, which is tested against [0] below.
            subCodeLength += berTag.decode(socket);
        }

        // KeyIdentifiers tagged
        if (berTag.equals(128, 32, 0)) {
            keyIdentifiers = new KeyIdentifiers();
            // The [0] tag stands in for the list's SEQUENCE tag, so KeyIdentifiers is told not to
            // read one.
            subCodeLength += keyIdentifiers.decodeValue(socket, false);

            if (subCodeLength == sumLength) {
                return codeLength;
            }
            // If this tag is not [2], the check below is skipped and the method throws.
            subCodeLength += berTag.decode(socket);
        }

        // Context-specific constructed [2]. A tag that is neither [0] nor [2], or an unmatched
        // length, falls through to the exception.
        if (berTag.equals(128, 32, 2)) {
            keyUsageConstraints = new KeyUsageConstraint();
            subCodeLength += keyUsageConstraints.decodeBody(socket, false);

            if (subCodeLength == sumLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + sumLength
                + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Returns the number of bytes written. For example, with only keyIdentifiers set, the stream
     * receives its items and length, then 0xA0, then the outer length and, when explicit, the
     * SEQUENCE tag.
     */
    public int encodeValue(OutputStream reverseOS, boolean explicit) throws IOException {
        int codeLength = 0;
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            codeLength += encodedBytes.length;

            // The SEQUENCE tag is not taken from encodedBytes; it is added here when explicit is
            // true.
            if (explicit) {
                codeLength += tag.encode(reverseOS);
            }
            return codeLength;
        }

        // Written first because the stream is reversed. 0xA2 is the [2] constructed context tag
        // written after the body. No length is written between the tag and the body here.
        if (keyUsageConstraints != null) {
            codeLength += keyUsageConstraints.encodeBody(reverseOS, false);

            reverseOS.write(0xA2);
            codeLength++;
        }

        if (keyIdentifiers != null) {
            // 0xA0 is the [0] constructed context tag. keyIdentifiers.encodeValue with explicit
            // false already includes its own length.
            codeLength += keyIdentifiers.encodeValue(reverseOS, false);

            reverseOS.write(0xA0);
            codeLength++;
        }

        if (name != null) { // choice
            // The CHOICE writes its own tag, so none is added here.
            codeLength += name.encode(reverseOS);
        }

        // codeLength now covers all components with their tags, so this is the SEQUENCE length.
        // With no component set it is 0, and an empty SEQUENCE is written.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (explicit) {
            codeLength += tag.encode(reverseOS);
        }

        return codeLength;
    }

    /**
     * Prints the set fields inside braces, one per line and indented by indentLevel+1 tabs. With
     * no field set, only the braces, a newline and the closing indentation appear.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        boolean firstSelectedElement = true;
        if (name != null) {
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("name: ");
            name.appendTo(sb, indentLevel + 1);
            firstSelectedElement = false;
        }

        // Fields are comma-separated only after the first printed field, so optional absences do
        // not leave stray separators.
        if (keyIdentifiers != null) {
            if (!firstSelectedElement) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyIdentifiers: ");
            keyIdentifiers.appendTo(sb, indentLevel + 1);
            firstSelectedElement = false;
        }
        if (keyUsageConstraints != null) {
            if (!firstSelectedElement) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyUsageConstraints: ");
            keyUsageConstraints.appendTo(sb, indentLevel + 1);
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream socket) throws IOException {
        return decodeValue(socket, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeValue(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
    
    /**
     * SEQUENCE OF IdentifiedValue. The list starts empty, never null, after construction.
     */
    public static class KeyIdentifiers implements Serializable, BerType {
                
        /**
         * This is the same universal SEQUENCE tag as the outer type. When the list sits under [0]
         * it is neither read nor written, because explicit is false.
         */
        public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
        public byte[] encodedBytes = null;
        
        /**
         * decodeValue appends to this list without clearing it, so decoding twice into one
         * instance keeps the earlier items.
         */
        public List<IdentifiedValue> items = null;

        public KeyIdentifiers() {
            this.items = new ArrayList<IdentifiedValue>();
        }

        /**
         * Returns the tag bytes when explicit, the length octets and the sum of the item lengths.
         * Items are decoded with true, the same flag encodeValue writes them with.
         */
        public int decodeValue(InputStream is, boolean explicit) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;

            if (explicit) {
                codeLength += tag.decodeAndCheck(is);
            }
            BerLength length = new BerLength();
            codeLength += length.decode(is);

            int totalCodeLength = length.val;

            // Reads items until the consumed bytes reach the declared length. A length of 0 yields
            // an empty list.
            while (subCodeLength < totalCodeLength) {
                IdentifiedValue item = new IdentifiedValue();
                subCodeLength += item.decodeSequence(is, true);

                items.add(item);
            }
            // An item that overruns the declared length is detected here rather than in the loop.
            if (subCodeLength != totalCodeLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected "
                        + totalCodeLength + " but has " + subCodeLength);
            }
            // For example, a 1-byte length and two 10-byte items give 21 when explicit is false.
            return codeLength + subCodeLength;
        }

        public int encodeValue(OutputStream reverseOS, boolean explicit) throws IOException {
            int codeLength = 0;

            if (encodedBytes != null) {
                for (int i = encodedBytes.length - 1; i >= 0; i--) {
                    reverseOS.write(encodedBytes[i]);
                }
                codeLength += encodedBytes.length;

                if (explicit) {
                    codeLength += tag.encode(reverseOS);
                }
                return codeLength;
            }

            // Items are written in reverse index order so they read back in list order.
            for (int i = items.size() - 1; i >= 0; i--) {
                codeLength += items.get(i).encodeSequence(reverseOS, true);
            }

            // codeLength is the sum of all item encodings, so it is the list's content length; an
            // empty list gives length 0.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);

            if (explicit) {
                codeLength += tag.encode(reverseOS);
            }

            return codeLength;
        }

        /**
         * Prints the items comma-separated between braces. An empty list prints only the braces
         * and indentation, and a null list prints null.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }

            if (items == null) {
                sb.append("null");
            }
            else {
                Iterator<IdentifiedValue> it = items.iterator();
                if (it.hasNext()) {
                    while (true) {
                        it.next().appendSequence(sb, indentLevel + 1);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int i = 0; i < indentLevel + 1; i++) {
                                sb.append("\t");
                            }
                        }
                        else {
                            break;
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

        @Override
        public int decode(InputStream is) throws IOException {
            return decodeValue(is, true);
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return encodeValue(reverseOS, true);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

    }

}
