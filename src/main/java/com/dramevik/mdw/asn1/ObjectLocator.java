/*
 * Encodes and decodes a BER CHOICE between a PathEntry and a list of PublicKeyType under context
 * tag [0]. decodeChoice reads the next tag itself and fills whichever field that tag selects.
 * encode writes the selected element with its tag, in the prepend order used by the other types.
 * The nested PbKeyList handles the list's length-delimited element loop and can leave out its
 * universal SEQUENCE tag so that [0] can stand in its place.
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

/**
 * Locates an object either by path or by public key reference.
 */
public class ObjectLocator implements Serializable, BerType {


    /**
     * The SEQUENCE OF PublicKeyType that ObjectLocator holds under context tag [0].
     */
    public static final class PbKeyList implements Serializable, BerType {

        /**
         * Universal constructed tag 16, used only when the list is encoded or decoded standalone.
         */
        private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

        private byte[] encoded = null;
        private List<PublicKeyType> items = null;

        /**
         * The list starts empty, so decoded elements can be appended directly.
         */
        public PbKeyList() {
            this.items = new ArrayList<PublicKeyType>();
        }

        /**
         * ObjectLocator passes false because it has already consumed the [0] tag. Each element
         * adds its full size until the declared length is reached.
         */
        public final int decodeContents(InputStream iStream, boolean isExplicit) throws IOException {
            int codeLength = 0;
            if (isExplicit) {
                codeLength += sequenceTag.decodeAndCheck(iStream);
            }

            BerLength length = new BerLength();
            codeLength += length.decode(iStream);
            int limitLength = length.val;
            int totalLength = 0;
            while (totalLength < limitLength) {
                PublicKeyType element = new PublicKeyType();
                // The null tag lets each PublicKeyType read its own tag.
                totalLength += element.decodeChoice(iStream, null);
                items.add(element);
            }

            if (totalLength != limitLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + limitLength
                        + " but has " + totalLength);
            }
            // Returns the optional tag bytes, the length bytes and the element bytes.
            return codeLength + totalLength;
        }

        /**
         * Elements are written last to first and the length covers only them. With withTag false
         * the caller must write its own tag, as encode does with [0].
         */
        public final int encodeContents(OutputStream oStream, boolean withTag) throws IOException {
            int codeLength = 0;
            for (int i = items.size() - 1; i >= 0; i--) {
                codeLength += items.get(i).encode(oStream);
            }
            codeLength += BerLength.encodeLength(oStream, codeLength);
            if (withTag) {
                codeLength += sequenceTag.encode(oStream);
            }
            return codeLength;
        }

        /**
         * Separates elements by commas on lines indented level + 1 tabs, and closes at level tabs.
         */
        public final void appendTo(StringBuilder sb, int level) {
            sb.append("{\n");
            for (int i = 0; i < level + 1; i++) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            } else {
                Iterator<PublicKeyType> it = items.iterator();
                if (it.hasNext()) {
                    PublicKeyType t = it.next();
                    t.appendTo(sb, level + 1);
                    while (it.hasNext()) {
                        sb.append(",\n");
                        for (int i = 0; i < level + 1; i++) {
                            sb.append("\t");
                        }
                        t = it.next();
                        t.appendTo(sb, level + 1);
                    }
                }
            }
            sb.append("\n");
            for (int i = 0; i < level; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream iStream) throws IOException {
            return decodeContents(iStream, true);
        }

        @Override
        public final int encode(OutputStream oStream) throws IOException {
            return encodeContents(oStream, true);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

    }

    private byte[] encoded = null;

    /**
     * decodeChoice sets only one of these two fields. Setting both by hand gives encode and
     * appendTo different precedence.
     */
    private PathEntry path = null;
    private PbKeyList objectPbKey = null;

    /**
     * @return the path
     */
    /** The same as getPath. */
    public final PathEntry getReference() {
        return getPath();
    }

    public final PathEntry getPath() {
        return path;
    }

    public final void appendTo(StringBuilder sb, int level) {
        if (path != null) {
            sb.append("path: ");
            path.appendTo(sb, level + 1);
        } else if (objectPbKey != null) {
            sb.append("objectPbKey: ");
            objectPbKey.appendTo(sb, level + 1);
        } else {
            sb.append("<none>");
        }
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        // Passing null is fine because decodeChoice ignores this argument and reads the tag from
        // the stream.
        return decodeChoice(iStream, null /* no tag! */);
    }

    @Override
    public int encode(OutputStream oStream) throws IOException {
        int codeLength = 0;

        // objectPbKey is checked first, so if both fields were set only the list would be encoded.
        if (objectPbKey != null) {
            // The list is written without its universal tag, then 0xA0, the context constructed
            // [0] tag, goes in front of it, matching what decodeChoice expects.
            codeLength += objectPbKey.encodeContents(oStream, false);
            oStream.write(0xA0 | 0);
            codeLength += 1;
        } else if (path != null) {
            // The path is written with its own tag, which is the tag decodeChoice matches against
            // PathEntry.tag.
            codeLength += path.encodeContents(oStream, true);
        } else {
            // With neither field set, nothing is written and the method throws.
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }
        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * Reads the next tag and decodes the element of this choice that it selects; the passed tag is not used.
     */
    public final int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
        int codeLength = 0;

        BerTag childBerTag = new BerTag();
        codeLength += childBerTag.decode(iStream);

        // The tag is already consumed, so the chosen element decodes its contents with false.
        if (childBerTag.equals(PathEntry.tag)) {
            path = new PathEntry();
            codeLength += path.decodeContents(iStream, false);
        } else if (childBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            objectPbKey = new PbKeyList();
            codeLength += objectPbKey.decodeContents(iStream, false);
        } else {
            // Any tag other than PathEntry's or [0] is rejected, and neither field is set.
            throw new IOException("Error decoding CHOICE: Tag " + childBerTag + " matched to no item.");
        }
        // The total is the tag bytes plus whatever the chosen element's decodeContents reports.
        return codeLength;
    }

}
