/*
 * Decodes and encodes a file path as a BER SEQUENCE of a file reference CHOICE, an optional
 * INTEGER index and an optional [0] length, and prints it as indented text. The nested
 * FileRefChoice picks between a plain OCTET STRING and a [2] AppFileRef, which pairs an
 * [APPLICATION 15] AID with the file's identifier or path. Decoding reads each tag ahead and
 * passes it down, so every nested decode starts after its tag. Encoding writes every level last
 * element first, placing each length and tag after its content. decodeSequence and encodeSequence
 * simply forward to decodeContents and encodeContents.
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

/**
 * Path: SEQUENCE of the file reference choice, then optional index INTEGER and [0] length INTEGER.
 */
public final class PathEntry implements Serializable, BerType {

    /**
     * The universal SEQUENCE tag. PasswordAttributes matches it itself and then calls
     * decodeContents with withTag false.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private FileRefChoice efidOrTagChoice = null;
    private BerInteger index = null;
    private BerInteger length = null;

    public PathEntry() {
    }

    public final int decodeContents(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        if (withTag) {
            codeLength += tag.decodeAndCheck(is);
        }
        BerLength berLength = new BerLength();
        codeLength += berLength.decode(is);
        int totalLength = berLength.val;
        // The returned count covers tag, length header and content. subCodeLength counts only the
        // content, which must equal totalLength exactly.
        codeLength += totalLength;

        subCodeLength += berTag.decode(is);
        efidOrTagChoice = new FileRefChoice();
        // The tag just read is passed in, so FileRefChoice does not read one. If that tag matches
        // no alternative, the choice returns 0 and adds nothing here.
        subCodeLength += efidOrTagChoice.decodeChoice(is, berTag);
        if (subCodeLength == totalLength) {
            return codeLength;
        }
        subCodeLength += berTag.decode(is);
        // Each optional element is tried in order against the single tag read ahead. A tag that
        // does not match passes on to the next check.
        if (berTag.equals(BerInteger.tag)) {
            index = new BerInteger();
            subCodeLength += index.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        // The [0] length is an INTEGER under an implicit context tag, primitive, so its content is
        // decoded without a tag of its own.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            length = new BerInteger();
            subCodeLength += length.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
        }
        // Reached when a remaining tag is neither INTEGER nor [0], or when content continues past
        // the [0] length.
        throw new IOException("Unexpected end of sequence, length tag: " + totalLength
                + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeContents(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        if (length != null) {
            // The content is written first and tag byte 0x80 after it, matching the [0] primitive
            // tag expected on decode once the reversed output is read forwards. That byte is
            // counted by hand.
            codeLength += length.encode(os, false);
            os.write(0x80);
            codeLength += 1;
        }
        if (index != null) {
            codeLength += index.encode(os, true);
        }
        // efidOrTagChoice must be non-null here. It is written last so that it comes first inside
        // the SEQUENCE.
        codeLength += efidOrTagChoice.encode(os);
        codeLength += BerLength.encodeLength(os, codeLength);
        if (withTag) {
            codeLength += tag.encode(os);
        }
        return codeLength;
    }

    public final int decodeSequence(InputStream is, boolean withTag) throws IOException {
        return decodeContents(is, withTag);
    }

    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        return encodeContents(os, withTag);
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeContents(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeContents(os, true);
    }

    public final FileRefChoice getEfidOrTagChoice() {
        return efidOrTagChoice;
    }

    /** The same as getEfidOrTagChoice. */
    public final FileRefChoice getPath() {
        return efidOrTagChoice;
    }

    public final void setEfidOrTagChoice(FileRefChoice efidOrTagChoice) {
        this.efidOrTagChoice = efidOrTagChoice;
    }

    public final BerInteger getIndex() {
        return index;
    }

    public final void setIndex(BerInteger index) {
        this.index = index;
    }

    public final BerInteger getLength() {
        return length;
    }

    public final void setLength(BerInteger length) {
        this.length = length;
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{\n");
        indent(sb, indentLevel + 1);
        sb.append("efidOrTagChoice: ");
        // The required choice prints a placeholder when null instead of throwing. The optional
        // fields are left out when null.
        if (efidOrTagChoice != null) {
            efidOrTagChoice.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("<empty-required-field>");
        }
        if (index != null) {
            sb.append(",\n");
            indent(sb, indentLevel + 1);
            sb.append("index: ").append(index);
        }
        if (length != null) {
            sb.append(",\n");
            indent(sb, indentLevel + 1);
            sb.append("length: ").append(length);
        }
        sb.append("\n");
        indent(sb, indentLevel);
        sb.append("}");
    }

    private static void indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * CHOICE of the file reference: an OCTET STRING file identifier or path, or [2] a file of
     * another application (its AID and the file's identifier or path).
     */
    public static final class FileRefChoice implements Serializable, BerType {

        /**
         * Context-specific constructed tag [2], which marks the AppFileRef alternative.
         * FileRefChoice writes this tag itself, after AppFileRef's length and content.
         */
        private static final BerTag appFileRefTag = new BerTag(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2);

        private BerOctetString efidOrPath = null;
        private AppFileRef appFileRef = null;

        public FileRefChoice() {
        }

        /**
         * A given berTag counts as already read; an unmatched tag then returns 0, and throws only
         * when the tag was read here.
         */
        public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
            int codeLength = 0;
            BerTag choiceTag = berTag;
            if (choiceTag == null) {
                choiceTag = new BerTag();
                codeLength += choiceTag.decode(is);
            }
            // OCTET STRING is checked first. Its content is decoded without a tag, since choiceTag
            // already holds it.
            if (choiceTag.equals(BerOctetString.tag)) {
                efidOrPath = new BerOctetString();
                return codeLength + efidOrPath.decode(is, false);
            }
            if (choiceTag.equals(appFileRefTag)) {
                appFileRef = new AppFileRef();
                // AppFileRef reads only the length and content, because its [2] tag is the
                // choiceTag already consumed.
                return codeLength + appFileRef.decodeContents(is);
            }
            if (berTag != null) {
                return 0;
            }
            throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeChoice(is, null);
        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            // If both alternatives are set, only efidOrPath is written. With neither set, this
            // method throws.
            if (efidOrPath != null) {
                return efidOrPath.encode(os, true);
            }
            if (appFileRef != null) {
                // AppFileRef returns its content plus length bytes. The [2] tag follows in the
                // reversed stream, which puts it before them in the final encoding.
                int codeLength = appFileRef.encodeContents(os);
                return codeLength + appFileRefTag.encode(os);
            }
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        public final BerOctetString getEfidOrPath() {
            return efidOrPath;
        }

        /** The file identifier (the same as getEfidOrPath). */
        public final BerOctetString getEfid() {
            return efidOrPath;
        }

        /** The path (the same as getEfidOrPath). */
        public final BerOctetString getPath() {
            return efidOrPath;
        }

        public final void setEfidOrPath(BerOctetString efidOrPath) {
            this.efidOrPath = efidOrPath;
        }

        public final AppFileRef getAppFileRef() {
            return appFileRef;
        }

        /** The file of another application, which names its AID (the same as getAppFileRef). */
        public final AppFileRef getAid() {
            return appFileRef;
        }

        /**
         * The chosen alternative is printed on one line through its toString, and indentLevel is
         * not used.
         */
        public final void appendTo(StringBuilder sb, int indentLevel) {
            if (efidOrPath != null) {
                sb.append("efidOrPath: ").append(efidOrPath);
            } else if (appFileRef != null) {
                sb.append("appFileRef: ").append(appFileRef);
            } else {
                sb.append("<none>");
            }
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }
    }

    /**
     * A file of another application: SEQUENCE of its AID ([APPLICATION 15] OCTET STRING) and the
     * file's identifier or path.
     */
    public static final class AppFileRef implements Serializable {

        /**
         * APPLICATION class, primitive, number 15: the implicit tag that carries the AID as an
         * OCTET STRING.
         */
        private static final BerTag aidTag = new BerTag(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15);

        private BerOctetString appFileRef = null;
        private BerOctetString efidOrPath = null;

        final int decodeContents(InputStream is) throws IOException {
            BerLength length = new BerLength();
            int codeLength = length.decode(is);
            BerTag berTag = new BerTag();
            // No SEQUENCE tag is read here: the caller has already read [2], so the stream starts
            // at the length.
            int subCodeLength = berTag.decode(is);
            if (!berTag.equals(aidTag)) {
                throw new IOException("Tag does not match the mandatory sequence element tag.");
            }
            appFileRef = new BerOctetString();
            subCodeLength += appFileRef.decode(is, false);
            subCodeLength += berTag.decode(is);
            if (!berTag.equals(BerOctetString.tag)) {
                throw new IOException("Tag does not match the mandatory sequence element tag.");
            }
            efidOrPath = new BerOctetString();
            subCodeLength += efidOrPath.decode(is, false);
            // The two elements must fill the length exactly. Extra or missing content throws
            // rather than being skipped.
            if (subCodeLength != length.val) {
                throw new IOException("Unexpected end of sequence, length tag: " + length.val
                        + ", actual sequence length: " + subCodeLength);
            }
            // The result counts the length header and content but not the [2] tag, which the
            // caller counted. For example, a one-byte length of 8 with eight content bytes gives
            // 9.
            return codeLength + subCodeLength;
        }

        final int encodeContents(OutputStream os) throws IOException {
            // The order is reversed: efidOrPath with its tag, then the AID content without a tag,
            // then the [APPLICATION 15] tag that precedes it, then the length covering all of
            // them. Both fields must be non-null.
            int codeLength = efidOrPath.encode(os, true);
            codeLength += appFileRef.encode(os, false);
            codeLength += aidTag.encode(os);
            return codeLength + BerLength.encodeLength(os, codeLength);
        }

        /** The AID of the application. */
        public final BerOctetString getAppFileRef() {
            return appFileRef;
        }

        /** The AID of the application (the same as getAppFileRef). */
        public final BerOctetString getOctets() {
            return appFileRef;
        }

        public final BerOctetString getEfidOrPath() {
            return efidOrPath;
        }

        @Override
        public final String toString() {
            return "{aid: " + appFileRef + ", efidOrPath: " + efidOrPath + "}";
        }
    }
}
