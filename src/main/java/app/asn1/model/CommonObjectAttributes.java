/*
 * Reads and writes a BER SEQUENCE of up to five optional components: label, flags, authId,
 * userConsent and a nested SEQUENCE OF access rules. On decoding, the components are told apart by
 * their tags in that fixed order. Decoding fills the public fields from an InputStream. Encoding
 * writes into a stream that is filled back to front, so the components, then the length, then the
 * tag are emitted last-to-first. A non-null encodedBytes short-circuits encoding and is copied out
 * as is. appendTo builds the brace-and-tab text that toString returns, and the nested
 * AccessControlRules class repeats the same pattern for its list of FileAccessAttributes.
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
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerUTF8String;

/**
 * Each component field stays null when absent; the encoder skips null fields, and the decoder only
 * creates the fields whose tags it finds.
 */
public class CommonObjectAttributes implements Serializable, BerType {

    /**
     * When set, this holds the already encoded length and contents without the outer tag;
     * encodeContents writes these bytes instead of the fields, so later field changes have no
     * effect until it is cleared.
     */
    public byte[] encodedBytes = null;

    public Utf8StringValue label = null;

    public ObjectFlags flags = null;

    public Identifier authId = null;

    public BerInteger userConsent = null;

    public AccessControlRules accessControlRules = null;

    /**
     * Universal class, constructed, number 16 is the SEQUENCE tag, the single byte 0x30 in BER
     * (0x20 | 0x10).
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
            BerTag.CONSTRUCTED, 16);

    public CommonObjectAttributes() {
    }

    /**
     * Returns the number of bytes read, counting the tag when withTag is true, the length octets
     * and the contents. With withTag false the caller must already have consumed the tag. Throws
     * IOException when a tag matches none of the remaining components or when the consumed bytes
     * never equal the declared length.
     */
    public int decodeContents(InputStream is, boolean withTag)
            throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;
        int subCodeLength;

        if (withTag) {
            // check tag
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength valueLength = new BerLength();
        codeLength += valueLength.decode(is);

        // Header size plus declared content size, which is what a successful decode returns; e.g.
        // tag 1 + length 1 + contents 20 = 22, while codeLength is reset below to track contents
        // only.
        int totalValueLength = codeLength + valueLength.val;

        // An empty SEQUENCE ends here with every field left null, and no inner tag is read.
        if (valueLength.val == 0) {
            return totalValueLength;
        }

        // from here on only the contents are counted
        codeLength = 0;

        // One tag is read ahead and tested against each component in turn; a component that does
        // not match is treated as absent and the same tag is tried on the next one, so components
        // must arrive in declaration order.
        codeLength += berTag.decode(is);
        if (berTag.equals(BerUTF8String.tag)) {
            label = new Utf8StringValue();
            subCodeLength = label.decode(is, false);
            codeLength += subCodeLength;
            // Stops once the consumed contents equal the declared length, e.g. val 6 with a label
            // of tag 1 + length 1 + 4 bytes gives 6 and returns; otherwise the tag of the
            // following component is read.
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
            codeLength += berTag.decode(is);
        }

        if (berTag.equals(BerBitString.tag)) {
            flags = new ObjectFlags();
            subCodeLength = flags.decode(is, false);
            codeLength += subCodeLength;
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
            codeLength += berTag.decode(is);
        }

        if (berTag.equals(BerOctetString.tag)) {
            authId = new Identifier();
            subCodeLength = authId.decode(is, false);
            codeLength += subCodeLength;
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
            codeLength += berTag.decode(is);
        }

        if (berTag.equals(BerInteger.tag)) {
            userConsent = new BerInteger();
            subCodeLength = userConsent.decode(is, false);
            codeLength += subCodeLength;
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
            codeLength += berTag.decode(is);
        }

        // No tag is read after this last component; if it does not close the sequence exactly, or
        // if no tag matched at all, the exception below is thrown.
        if (berTag.equals(AccessControlRules.sequenceTag)) {
            accessControlRules = new AccessControlRules();
            subCodeLength = accessControlRules.decodeContents(is, false);
            codeLength += subCodeLength;
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
        }

        throw new IOException(
                "Unexpected end of sequence, length tag: "
                        + valueLength.val
                        + ", actual sequence length: "
                        + codeLength);
    }

    /**
     * Returns the bytes written. The stream is filled from the end toward the start, so components
     * go in reverse order, then the length, then the tag. The finished bytes read tag, length,
     * label and so on through accessControlRules.
     */
    public int encodeContents(OutputStream reverseOS, boolean withTag)
            throws IOException {

        // Bytes are copied from last to first for the same reason; no length is added, so
        // encodedBytes must already contain it.
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            if (withTag) {
                return encodedBytes.length + sequenceTag.encode(reverseOS);
            } else {
                return encodedBytes.length;
            }
        }

        int codeLength = 0;

        if (accessControlRules != null) {
            // The nested list writes its own SEQUENCE tag (true), which matches the decoder's
            // comparison against AccessControlRules.sequenceTag.
            codeLength += accessControlRules.encodeContents(
                    reverseOS, true);
        }
        if (userConsent != null) {
            codeLength += userConsent.encode(reverseOS, true);
        }
        if (authId != null) {
            codeLength += authId.encode(reverseOS, true);
        }
        if (flags != null) {
            codeLength += flags.encode(reverseOS, true);
        }
        if (label != null) {
            codeLength += label.encode(reverseOS, true);
        }

        // The length covers only the components written above; e.g. 20 content bytes produce the
        // one-byte length 20, and codeLength becomes 21.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        // Leaving the tag out lets an enclosing type supply its own, which mirrors
        // decodeContents(is, false).
        if (withTag) {
            codeLength += sequenceTag.encode(reverseOS);
        }
        return codeLength;

    }

    public AccessControlRules getAccessControlRules() {
        return accessControlRules;
    }

    /**
     * Writes one "name: value" entry per non-null field, separated by a comma and newline and
     * indented with indentLevel + 1 tabs, then closes the brace at indentLevel. The first flag
     * suppresses the separator before the first printed entry. With no fields set, the output is
     * just the two braces around a newline.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        boolean first = true;
        if (label != null) {
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("label: ").append(label);
            first = false;
        }
        if (flags != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("flags: ").append(flags);
            first = false;
        }
        if (authId != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("authId: ").append(authId);
            first = false;
        }
        if (userConsent != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("userConsent: ").append(userConsent);
            first = false;
        }
        if (accessControlRules != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("accessControlRules: ");
            // The nested rules print themselves one level deeper rather than through their
            // toString.
            accessControlRules.appendTo(sb, indentLevel + 1);
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    public Identifier getAuthId() {
        return authId;
    }

    public Utf8StringValue getLabel() {
        return label;
    }

    /**
     * BerType entry point; the SEQUENCE tag is always expected on the stream.
     */
    @Override
    public int decode(InputStream is) throws IOException {
        return decodeContents(is, true);
    }

    /**
     * Always writes the tag; encodeContents(reverseOS, false) is the route when the tag comes from
     * elsewhere.
     */
    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        return encodeContents(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * SEQUENCE OF FileAccessAttributes; the parent decodes it through decodeContents after reading
     * its tag itself.
     */
    public static class AccessControlRules implements Serializable, BerType {

        /**
         * Same shortcut as in the outer class: length and contents without the tag.
         */
        public byte[] encodedBytes = null;

        public List<FileAccessAttributes> rules = null;

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
                BerTag.CONSTRUCTED, 16);

        public AccessControlRules() {
            // The list starts empty so decodeContents can append directly; decoding into a reused
            // instance adds to the entries already present.
            rules = new ArrayList<FileAccessAttributes>();
        }

        public int decodeContents(InputStream is, boolean withTag)
                throws IOException {

            int codeLength = 0;
            int contentLength = 0;

            if (withTag) {
                // check tag
                codeLength += AccessControlRules.sequenceTag.decodeAndCheck(is);
            }

            BerLength valueLength = new BerLength();
            codeLength += valueLength.decode(is);

            // Elements are decoded, each with its own tag, until their summed sizes reach the
            // declared length; a zero length leaves the list empty.
            while (contentLength < valueLength.val) {
                FileAccessAttributes elem = new FileAccessAttributes();
                contentLength += elem.decodeContent(is, true);
                rules.add(elem);
            }

            // Only reached on overrun, e.g. 10 declared bytes against elements of 6 and 6, which
            // give 12.
            if (contentLength != valueLength.val) {
                throw new IOException(
                        "Decoded SequenceOf or SetOf has wrong length. Expected "
                                + valueLength.val + " but has "
                                + contentLength);
            }

            // Header bytes plus element bytes; the tag is counted only when withTag is true.
            return codeLength + contentLength;
        }

        public int encodeContents(OutputStream reverseOS, boolean withTag)
                throws IOException {

            if (encodedBytes != null) {
                for (int i = encodedBytes.length - 1; i >= 0; i--) {
                    reverseOS.write(encodedBytes[i]);
                }
                if (withTag) {
                    return encodedBytes.length + sequenceTag.encode(reverseOS);
                } else {
                    return encodedBytes.length;
                }
            }

            int codeLength = 0;

            // Elements go in from last to first, so the back-to-front stream ends up holding them
            // in list order.
            for (int index = rules.size() - 1; index >= 0; index--) {
                FileAccessAttributes code = rules.get(index);
                codeLength += code.encodeContent(reverseOS, true);
            }

            codeLength += BerLength.encodeLength(reverseOS, codeLength);

            if (withTag) {
                codeLength += AccessControlRules.sequenceTag.encode(reverseOS);
            }
            return codeLength;

        }

        /**
         * Creates an empty list when rules was set to null, so callers can always add to the
         * result.
         */
        public List<FileAccessAttributes> getRules() {
            if (rules == null) {
                rules = new ArrayList<FileAccessAttributes>();
            }
            return rules;
        }

        /**
         * Prints each element one level deeper, joined by a comma, newline and tabs; a null list
         * prints the word null, and an empty one prints nothing between the braces.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            if (rules == null) {
                sb.append("null");
            } else {
                Iterator<FileAccessAttributes> it = rules.iterator();
                if (it.hasNext()) {
                    while (true) {
                        FileAccessAttributes elem = it.next();
                        elem.appendTo(sb, indentLevel + 1);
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
            return decodeContents(is, true);
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {

            return encodeContents(reverseOS, true);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

    }

}
