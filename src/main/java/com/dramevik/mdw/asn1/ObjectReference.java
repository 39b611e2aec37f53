/*
 * Decodes and encodes a CHOICE that refers to an object either by a PathEntry or by a list of
 * DataObjectChoice items under context tag [0]. decodeChoice reads the tag and dispatches to
 * PathEntry content decoding or to the nested list's SEQUENCE OF decoding, both told that the tag
 * is already consumed. The nested ObjectDcoList works like DataObjectList but can skip the
 * universal SEQUENCE tag, which lets the [0] tag replace it. Encoding writes content before tags,
 * for an output stream that prepends each write.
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

public class ObjectReference implements Serializable, BerType {

    private byte[] code = null;

    private PathEntry path = null;
    private ObjectReference.ObjectDcoList objectDco = null;

    public ObjectReference() {
    }

    /**
     * berTag is not used. An unrecognised tag throws an IOException, and the return value counts
     * the tag bytes plus those of the chosen alternative.
     */
    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int decodedBytes = 0;

        BerTag tmpTag = new BerTag();

        decodedBytes += tmpTag.decode(is);

        if (tmpTag.equals(PathEntry.tag)) {
            path = new PathEntry();
            decodedBytes += path.decodeContents(is, false);
        } else if (tmpTag.equals(0x80, 0x20, 0)) {
            objectDco = new ObjectReference.ObjectDcoList();
            decodedBytes += objectDco.decodeSequenceOf(is, false);
        } else {
            throw new IOException("Error decoding CHOICE: Tag " + tmpTag + " matched to no item.");
        }

        return decodedBytes;
    }

    /** The same as getPath. */
    public final PathEntry getReference() {
        return getPath();
    }

    public PathEntry getPath() {
        return path;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {

        if (path != null) {
            sb.append("path: ");
            path.appendTo(sb, indentLevel + 1);
            return;
        }
        if (objectDco != null) {
            sb.append("objectDCO: ");
            objectDco.appendTo(sb, indentLevel + 1);
            return;
        }
        sb.append("<none>");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public int encode(OutputStream os) throws IOException {

        int codeLength = 0;
        int internalCodeLength;

        if (objectDco != null) {
            internalCodeLength = objectDco.encodeSequenceOf(os, false);

            codeLength += internalCodeLength;

            // implicit tag
            os.write(0xA0);
            codeLength += 1;
            return codeLength;
        }
        if (path != null) {
            internalCodeLength = path.encodeContents(os, true);

            codeLength += internalCodeLength;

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

    public static final class ObjectDcoList implements Serializable, BerType {

        private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

        private byte[] code = null;

        private List<DataObjectChoice> elements = null;

        public ObjectDcoList() {
            elements = new ArrayList<>();
        }

        /**
         * With withTags false the caller must already have consumed the tag. Items are decoded
         * until their byte counts reach the declared length, overshooting it throws, and items are
         * added to the existing list without clearing it.
         */
        public int decodeSequenceOf(InputStream is, boolean withTags) throws IOException {

            int total = 0;
            int sequenceLength = 0;

            if (withTags) {
                total += sequenceTag.decodeAndCheck(is);
            }

            BerLength seqOrSetOfLength = new BerLength();
            total += seqOrSetOfLength.decode(is);

            int vBytes = seqOrSetOfLength.val;

            while (sequenceLength < vBytes) {
                DataObjectChoice elemCode = new DataObjectChoice();
                sequenceLength += elemCode.decodeChoice(is, null);
                elements.add(elemCode);
            }

            if (sequenceLength != vBytes) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + vBytes + " but has "
                        + sequenceLength);
            }

            total += sequenceLength;
            return total;
        }

        /**
         * Elements go from last to first so a prepending stream yields them in list order; the
         * length counts the element bytes only, and the SEQUENCE tag is added only when withTags
         * is true.
         */
        public int encodeSequenceOf(OutputStream os, boolean withTags) throws IOException {

            int codeLength = 0;
            int internalCodeLength;

            for (int i = elements.size() - 1; i >= 0; i--) {
                internalCodeLength = elements.get(i).encode(os);
                codeLength += internalCodeLength;
            }

            // internal code
            codeLength += BerLength.encodeLength(os, codeLength);

            if (withTags) {
                // sequence tag resp. tag of sequence
                codeLength += sequenceTag.encode(os);
            }

            return codeLength;
        }

        /**
         * Same layout as DataObjectList: one element per line, indented a tab deeper, separated by
         * commas, inside braces.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {

            sb.append("{\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            List<DataObjectChoice> theList = elements;
            if (theList == null) {
                sb.append("null");
            } else {
                Iterator<DataObjectChoice> it = theList.iterator();
                if (it.hasNext()) {
                    DataObjectChoice elem = it.next();
                    while (true) {

                        elem.appendTo(sb, indentLevel + 1);

                        if (!it.hasNext()) {
                            break;
                        }
                        sb.append(",\n");
                        for (int i = 0; i < indentLevel + 1; i++) {
                            sb.append("\t");
                        }
                        elem = it.next();
                    }
                }
            }
            sb.append("\n");
            for (int i = 0; i < indentLevel; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        /**
         * Standalone decoding and encoding include the universal SEQUENCE tag, unlike the path
         * through ObjectReference.
         */
        @Override
        public int decode(InputStream is) throws IOException {
            return decodeSequenceOf(is, true);
        }

        @Override
        public int encode(OutputStream os) throws IOException {
            return encodeSequenceOf(os, true);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

    }

}
