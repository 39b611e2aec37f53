/*
 * Represents a BER CHOICE between a PathEntry path and an objectAuth list carried under context
 * tag [0]. The nested ObjectAuthList is a SEQUENCE OF AuthObjectChoice entries. The CHOICE has no
 * tag of its own: decodeChoice reads one tag and passes the remaining bytes to the alternative
 * that tag names, and encode writes only the selected alternative. ObjectAuthList decodes entries
 * until its declared length is used up and encodes them backwards. Both types accept pre-encoded
 * bytes in encodedData, which bypass field encoding.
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

public class PathOrAuth implements Serializable, BerType {

    // Bereits encodierte Bytes; falls gesetzt, werden sie beim Encodieren unverändert übernommen
    public byte[] encodedData = null;

    /**
     * decodeChoice sets only the alternative that matches the tag it reads and leaves the other
     * field as it was.
     */
    public PathEntry path = null;
    public PathOrAuth.ObjectAuthList objectAuth = null;

    public PathOrAuth() {
    }

    /**
     * Returns the bytes consumed, tag included. The tag is read from the stream here: a PathEntry
     * SEQUENCE tag selects path, context class constructed [0] selects objectAuth, and any other
     * tag raises an IOException.
     */
    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        int codeLength = 0;
        BerTag emptyTag = new BerTag();
        codeLength += emptyTag.decode(is);
        if (emptyTag.equals(PathEntry.sequenceTag)) {
            this.path = new PathEntry();
            codeLength += this.path.decodeValue(is, false);
        } else {
            if (!emptyTag.equals(128, 32, 0)) {
                throw new IOException("Error decoding CHOICE: Tag " + emptyTag + " matched to no item.");
            }

            this.objectAuth = new PathOrAuth.ObjectAuthList();
            // explicit is false because the [0] tag already read stands in for the list's SEQUENCE
            // tag, so only the length and the entries follow.
            codeLength += this.objectAuth.decodeContents(is, false);
        }

        return codeLength;
    }

    public void appendTo(StringBuilder builder, int indentLevel) {
        if (this.path != null) {
            builder.append("path: ");
            this.path.appendFields(builder, indentLevel + 1);
        } else if (this.objectAuth != null) {
            builder.append("objectAuth: ");
            this.objectAuth.appendTo(builder, indentLevel + 1);
        } else {
            builder.append("<none>");
        }

    }

    @Override
    public int decode(InputStream is) throws IOException {
        return this.decodeChoice(is, null);
    }

    /**
     * objectAuth is tested before path, so it is the one encoded when both are set; with neither
     * set, an IOException is thrown. The encodedData branch adds no tag because a CHOICE has none
     * of its own.
     */
    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        int codeLength;
        if (this.encodedData != null) {
            for(codeLength = this.encodedData.length - 1; codeLength >= 0; --codeLength) {
                reverseOS.write(this.encodedData[codeLength]);
            }

            return this.encodedData.length;
        } else if (this.objectAuth != null) {
            codeLength = 0;
            codeLength += this.objectAuth.encodeContents(reverseOS, false);
            // 160 is 0xA0, the [0] tag that decodeChoice recognises; it is written after the list
            // length so it comes first in the final bytes.
            reverseOS.write(160);
            ++codeLength;
            return codeLength;
        } else if (this.path == null) {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        } else {
            codeLength = 0;
            codeLength += this.path.encodeValue(reverseOS, true);
            return codeLength;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        this.appendTo(builder, 0);
        return builder.toString();
    }

    /**
     * A SEQUENCE OF AuthObjectChoice elements. The list starts empty. Decoding appends to it, so
     * decoding twice into the same object accumulates entries.
     */
    public static class ObjectAuthList implements Serializable, BerType {

        /**
         * Pre-encoded length octets and contents; when set, encodeContents writes them instead of
         * entries and adds the SEQUENCE tag only when explicit is true.
         */
        public byte[] encodedData = null;
        public List<AuthObjectChoice> entries = null;

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

        public ObjectAuthList() {
            this.entries = new ArrayList();
        }

        /**
         * Each entry is decoded by AuthObjectChoice.decodeChoice and counted until the total
         * reaches the declared length, so a zero length adds nothing. If the entries overshoot,
         * for example two 4-byte entries against a length of 6, the count becomes 8 and the
         * IOException is thrown.
         */
        public int decodeContents(InputStream is, boolean explicit) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            if (explicit) {
                codeLength += sequenceTag.decodeAndCheck(is);
            }

            BerLength berLength = new BerLength();
            codeLength += berLength.decode(is);

            while(subCodeLength < berLength.val) {
                AuthObjectChoice listElement = new AuthObjectChoice();
                subCodeLength += listElement.decodeChoice(is, null);
                this.entries.add(listElement);
            }

            if (subCodeLength != berLength.val) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + berLength.val + " but has " + subCodeLength);
            } else {
                return codeLength + subCodeLength;
            }
        }

        public int encodeContents(OutputStream reverseOS, boolean explicit) throws IOException {
            int codeLength;
            if (this.encodedData != null) {
                for (codeLength = this.encodedData.length - 1; codeLength >= 0; --codeLength) {
                    reverseOS.write(this.encodedData[codeLength]);
                }

                if (explicit) {
                    codeLength = this.encodedData.length + sequenceTag.encode(reverseOS);
                } else {
                    codeLength = this.encodedData.length;
                }

                return codeLength;
            } else {
                codeLength = 0;

                // Rückwärts, da in einen umgekehrten Ausgabestrom geschrieben wird
                for (int index = this.entries.size() - 1; index >= 0; --index) {
                    codeLength += this.entries.get(index).encode(reverseOS);
                }

                // The summed entry sizes form the content length, written before the optional tag.
                codeLength += BerLength.encodeLength(reverseOS, codeLength);
                if (explicit) {
                    codeLength += sequenceTag.encode(reverseOS);
                }

                return codeLength;
            }
        }

        @Override
        public int decode(InputStream is) throws IOException {
            return this.decodeContents(is, true);
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return this.encodeContents(reverseOS, true);
        }

        /**
         * Entries are rendered with appendChoice and separated by a comma, a new line and
         * indentLevel + 1 tabs; a null list prints null.
         */
        public void appendTo(StringBuilder builder, int indentLevel) {
            builder.append("{\n");

            int i;
            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            if (this.entries == null) {
                builder.append("null");
            } else {
                boolean first = true;
                Iterator<AuthObjectChoice> iterator = this.entries.iterator();

                while(iterator.hasNext()) {
                    AuthObjectChoice listElement = iterator.next();
                    if (!first) {
                        builder.append(",\n");

                        for(int i2 = 0; i2 < indentLevel + 1; ++i2) {
                            builder.append("\t");
                        }
                    }

                    first = false;
                    listElement.appendChoice(builder, indentLevel + 1);
                }
            }

            builder.append("\n");

            for(i = 0; i < indentLevel; ++i) {
                builder.append("\t");
            }

            builder.append("}");
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            this.appendTo(builder, 0);
            return builder.toString();
        }
    }
}
