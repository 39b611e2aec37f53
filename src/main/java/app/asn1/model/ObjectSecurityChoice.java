/*
 * Reads and writes a BER CHOICE whose member is either a PathEntry, recognised by its own sequence
 * tag, or a list of SecretKeyChoice keys under the context-specific constructed tag [0]. The
 * CHOICE carries no tag of its own. Decoding therefore starts by reading the member's tag, and
 * encoding ends by writing it. encode picks objectSecKey when it is set and otherwise path. The
 * nested ObjectSecKeys class handles the list and writes each key from raw bytes or from whichever
 * of its alternatives is set.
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

public class ObjectSecurityChoice implements Serializable, BerType {

    /**
     * The complete pre-encoded member including its tag; encode copies it out with nothing added.
     */
    public byte[] encodedBytes = null;

    public PathEntry path = null;

    public ObjectSecurityChoice.ObjectSecKeys objectSecKey = null;

    public ObjectSecurityChoice() {
    }

    /**
     * Returns the tag bytes plus what the selected member reads. Each member decoder gets false
     * because the tag has already been consumed here. Throws if the tag matches neither member,
     * leaving both fields as they were.
     */
    public int decodeChoice(InputStream is, BerTag berTag)
            throws IOException {

        // the tag is always read from the stream
        BerTag decodedTag = new BerTag();
        int codeLength = decodedTag.decode(is);

        if (decodedTag.equals(PathEntry.sequenceTag)) {
            path = new PathEntry();
            codeLength += path.decodeValue(is, false);
            return codeLength;
        }

        // Class 128 (context-specific), constructed 32, number 0 equals the single byte 0xA0 (128
        // + 32 + 0) that encode writes for objectSecKey.
        if (decodedTag.equals(128, 32, 0)) {
            objectSecKey = new ObjectSecurityChoice.ObjectSecKeys();
            codeLength += objectSecKey.decodeContents(is, false);
            return codeLength;
        }

        throw new IOException(
                "Error decoding CHOICE: Tag " + decodedTag + " matched to no item.");
    }

    public void appendTo(StringBuilder sb, int indentLevel) {
        if (path != null) {
            sb.append("path: ");
            path.appendFields(sb, indentLevel + 1);
        }
        else if (objectSecKey != null) {
            sb.append("objectSecKey: ");
            objectSecKey.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("<none>");
        }
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    /**
     * When both members are set, objectSecKey takes precedence here; throws if neither is set.
     */
    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            return encodedBytes.length;
        }

        int codeLength = 0;

        if (objectSecKey != null) {
            // The list writes its length and contents but no universal tag (false). The context
            // tag byte is written afterwards so that it lands in front of them in the
            // back-to-front stream, adding one byte.
            int seqLength = objectSecKey.encodeContents(reverseOS, false);
            codeLength += seqLength;
            reverseOS.write(0xA0);
            codeLength += 1;
            return codeLength;
        }

        if (path != null) {
            // PathEntry writes its own tag, which is the one decodeChoice matches.
            codeLength += path.encodeValue(reverseOS, true);
            return codeLength;
        }

        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * SEQUENCE OF SecretKeyChoice that forms the [0] member; the enclosing choice supplies its
     * tag.
     */
    public static class ObjectSecKeys implements Serializable, BerType {

        public byte[] encodedBytes = null;

        public List<SecretKeyChoice> keys = null;

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
                BerTag.CONSTRUCTED, 16);

        public ObjectSecKeys() {
            // Starts empty so decoding can append; a reused instance keeps its earlier keys.
            keys = new ArrayList<SecretKeyChoice>();
        }

        public int decodeContents(InputStream is, boolean explicit)
                throws IOException {

            int codeLength = 0;
            int contentLength = 0;

            if (explicit) {
                // check tag
                codeLength += ObjectSecurityChoice.ObjectSecKeys.sequenceTag.decodeAndCheck(is);
            }

            BerLength valueLength = new BerLength();
            codeLength += valueLength.decode(is);

            // Each element is a CHOICE that reads its own tag. Decoding stops once the summed
            // sizes reach the declared length, and an overrun, e.g. 8 declared against 5 + 5,
            // throws below.
            while (contentLength < valueLength.val) {
                SecretKeyChoice elem = new SecretKeyChoice();
                contentLength += elem.decodeChoice(is, null);
                keys.add(elem);
            }

            if (contentLength != valueLength.val) {
                throw new IOException(
                        "Decoded SequenceOf or SetOf has wrong length. Expected "
                                + valueLength.val + " but has "
                                + contentLength);
            }

            return codeLength + contentLength;
        }

        public int encodeContents(OutputStream reverseOS, boolean explicit) throws IOException {

            if (encodedBytes != null) {
                for (int i = encodedBytes.length - 1; i >= 0; i--) {
                    reverseOS.write(encodedBytes[i]);
                }
                if (explicit) {
                    return encodedBytes.length + sequenceTag.encode(reverseOS);
                }
                else {
                    return encodedBytes.length;
                }
            }

            int codeLength = 0;

            int seqLength;

            // Keys are written last to first to keep list order in the back-to-front stream. For
            // each key, rawBytes wins over genericSecretKey, which wins over algIndependentKey; a
            // key with none of them set aborts the whole encoding.
            for (int index = keys.size() - 1; index >= 0; index--) {
                SecretKeyChoice code = keys.get(index);
                // Raw bytes are copied verbatim, reversed like encodedBytes, so they must already
                // hold the element's tag.
                if (code.rawBytes != null) {
                    for (int i = code.rawBytes.length - 1; i >= 0; i--) {
                        reverseOS.write(code.rawBytes[i]);
                    }
                    seqLength = code.rawBytes.length;
                    codeLength += seqLength;
                }
                else if (code.genericSecretKey != null) {
                    seqLength = code.genericSecretKey.encodeContents(reverseOS, false);
                    codeLength += seqLength;
                    // A single tag byte follows the contents so it ends up in front of them.
                    reverseOS.write(0xAF);
                    codeLength += 1;
                }
                else if (code.algIndependentKey != null) {
                    seqLength = code.algIndependentKey.encodeBody(reverseOS, true);
                    codeLength += seqLength;
                }
                else {
                    throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
                }
            }

            // Length over all key encodings, written before the optional tag.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);

            if (explicit) {
                codeLength += ObjectSecurityChoice.ObjectSecKeys.sequenceTag.encode(reverseOS);
            }

            return codeLength;

        }

        /**
         * Replaces a null list with an empty one so callers can always add.
         */
        public List<SecretKeyChoice> getKeys() {
            if (keys == null) {
                keys = new ArrayList<SecretKeyChoice>();
            }
            return keys;
        }

        /**
         * Each key is printed one level deeper, joined by a comma, newline and tabs; a null list
         * prints null, and an empty list prints nothing.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            if (keys == null) {
                sb.append("null");
            } else {
                Iterator<SecretKeyChoice> it = keys.iterator();
                if (it.hasNext()) {
                    while (true) {
                        SecretKeyChoice elem = it.next();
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
