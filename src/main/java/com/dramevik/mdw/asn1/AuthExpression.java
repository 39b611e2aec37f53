/*
 * Holds one alternative of a recursive BER CHOICE and converts it to and from bytes. The
 * alternatives are a null marker, an octet-string id, an AuthMethodInfo sequence, a [0] wrapper
 * around a nested expression, and [1] and [2] lists of nested expressions held by AndOperands and
 * OrOperands. decodeChoice reads or accepts a tag, fills the one field whose tag matches, and
 * recurses for nested expressions; the two list classes call back into it for each element. encode
 * writes into a stream filled back to front, so content goes out before its length and tag byte,
 * and appendTo renders whichever field is set.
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
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AuthExpression implements Serializable, BerType {

    private byte[] encodedBytes = null;

    /**
     * decodeChoice fills at most one of these six fields; encode and appendTo check them in fixed
     * orders and use only the first non-null one.
     */
    private BerNull always = null;
    private OctetStringValue authId = null;
    private AuthMethodInfo authReference = null;
    private AuthExpression opNot = null;
    private AndOperands opAnd = null;
    private OrOperands opOr = null;

    /**
     * Returns the number of bytes consumed, including the tag when it is read here. A caller that
     * has already read a tag passes it in; with a null tag this method reads one from the stream.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        // Kept so the end of the method can tell whether the tag came from the caller, since
        // berTag is reassigned below.
        BerTag passedTag = berTag;

        if (berTag == null) {
            berTag = new BerTag();
            codeLength += berTag.decode(is);
        }

        // Universal tags go to the primitive or sequence decoders with withTag false, because the
        // tag bytes are already consumed.
        if (berTag.equals(BerNull.tag)) {
            always = new BerNull();
            codeLength += always.decode(is, false);
            return codeLength;
        }
        if (berTag.equals(OctetStringValue.tag)) {
            authId = new OctetStringValue();
            codeLength += authId.decode(is, false);
            return codeLength;
        }
        if (berTag.equals(AuthMethodInfo.sequenceTag)) {
            authReference = new AuthMethodInfo();
            codeLength += authReference.decodeSequence(is, false);
            return codeLength;
        }
        // Context-specific constructed tag 0: class 128 plus constructed 32 gives 160, the 0xA0
        // byte that encode writes. The length is skipped and the nested expression is decoded with
        // its own tag; the count adds what skipping the length returns plus the nested
        // expression's bytes.
        if (berTag.equals(128, 32, 0)) {
            codeLength += BerLength.skip(is);

            opNot = new AuthExpression();
            codeLength += opNot.decodeChoice(is, null);

            return codeLength;
        }
        // Tag [1] stands in place of the list's SEQUENCE tag, so decodeItems reads only the length
        // and elements (withTag false); tag [2] below works the same way for OrOperands.
        if (berTag.equals(128, 32, 1)) {
            opAnd = new AndOperands();
            codeLength += opAnd.decodeItems(is, false);
            return codeLength;
        }
        if (berTag.equals(128, 32, 2)) {
            opOr = new OrOperands();
            codeLength += opOr.decodeItems(is, false);
            return codeLength;
        }

        // An unmatched tag read here is an error, but a tag supplied by the caller yields 0, which
        // lets the caller test that tag against other types without an exception.
        if (passedTag == null) {
            throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
        }
        else {
            return 0;
        }
    }

    public final BerNull getAlways() {
        return always;
    }

    public final void setAlways(BerNull always) {
        this.always = always;
    }

    public final void appendTo(StringBuilder sb, int tabCount) {

        if (always != null) {
            sb.append("always: ").append(always);
        }
        else if (authId != null) {
            sb.append("authId: ").append(authId);
        }
        else if (authReference != null) {
            sb.append("authReference: ");
            authReference.appendTo(sb, tabCount + 1);
        }
        else if (opNot != null) {
            sb.append("opNot: ");
            opNot.appendTo(sb, tabCount + 1);
        }
        else if (opAnd != null) {
            sb.append("opAnd: ");
            opAnd.appendTo(sb, tabCount + 1);
        }
        else if (opOr != null) {
            sb.append("opOr: ");
            opOr.appendTo(sb, tabCount + 1);
        }
        else {

            sb.append("<none>");
        }
    }

    /**
     * Passes a null tag, so the tag is read here and an unknown tag throws instead of returning 0.
     */
    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    /**
     * Checks the fields in roughly the reverse of the decode order and writes only the first one
     * set, so if several are set only one is encoded. Throws when no field is set.
     */
    @Override
    public final int encode(OutputStream os) throws IOException {

        int codeLength = 0;

        if (opOr != null) {
            // Items and their length are written without the universal SEQUENCE tag; the 0xA2 byte
            // (128 + 32 + 2) goes in its place, matching the [2] branch of decodeChoice, and 0xA1
            // below matches [1].
            codeLength += opOr.encodeItems(os, false);
            os.write(0xA2);
            codeLength += 1;

            return codeLength;
        }
        if (opAnd != null) {
            codeLength += opAnd.encodeItems(os, false);
            os.write(0xA1);
            codeLength += 1;

            return codeLength;
        }
        if (opNot != null) {
            // The nested expression carries its own tag, and wrappedCodeLength is its full size,
            // which becomes the length of the [0] wrapper; writing content, then length, then 0xA0
            // reads forward as tag, length, content.
            int wrappedCodeLength = opNot.encode(os);
            codeLength += wrappedCodeLength;

            codeLength += BerLength.encodeLength(os, wrappedCodeLength);

            os.write(0xA0);
            codeLength += 1;

            return codeLength;
        }
        // These three are written with their own universal tags (withTag true), which decodeChoice
        // matches directly.
        if (authReference != null) {
            codeLength += authReference.encodeSequence(os, true);
        }
        else if (authId != null) {
            codeLength += authId.encode(os, true);
        }
        else if (always != null) {
            codeLength += always.encode(os, true);
        }
        else {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }
        return codeLength;
    }

    public final void setAuthId(OctetStringValue authId) {
        this.authId = authId;
    }

    public final OctetStringValue getAuthId() {
        return authId;
    }

    /**
     * Returns the field itself, or null when another alternative is set.
     */
    public final OrOperands getOpOr() {
        return opOr;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * List of nested expressions. As a field of AuthExpression it is tagged [1]; standalone,
     * through decode and encode, it uses the universal SEQUENCE tag held in tag.
     */
    public final static class AndOperands implements Serializable, BerType {

        private static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);  /* [UNIVERSAL 16] IMPLICIT */

        private byte[] encodedBytes = null;

        /**
         * Created empty in the constructor, and decodeItems appends to it, so decoding twice into
         * one instance accumulates items.
         */
        private List<AuthExpression> items = null;

        public AndOperands() {
            this.items = new ArrayList<AuthExpression>();
        }

        /**
         * Reads the length, then decodes elements through decodeChoice with a null tag until the
         * consumed bytes reach that length, so an unknown element tag throws. If the last element
         * runs past the declared length the totals differ and an IOException follows; a zero
         * length yields an empty list.
         */
        public final int decodeItems(InputStream is, boolean withTag) throws IOException {

            int codeLength = 0;
            int subCodeLength = 0;

            if (withTag) {
                codeLength += tag.decodeAndCheck(is);
            }

            BerLength length = new BerLength();
            codeLength += length.decode(is);

            int totalLength = length.val;
            while (subCodeLength < totalLength) {
                AuthExpression content = new AuthExpression();
                subCodeLength += content.decodeChoice(is, null);
                items.add(content);
            }

            if (subCodeLength != totalLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected "
                        + totalLength + " but has " + subCodeLength);
            }

            codeLength += subCodeLength;
            return codeLength;
        }

        public final int encodeItems(OutputStream os, boolean withTag) throws IOException {

            int codeLength = 0;

            // The stream fills back to front, so starting from the last item keeps list order when
            // read forward; for items of 3, 4 and 5 bytes the length written afterwards is 12.
            for (int i = items.size() - 1; i >= 0; i--) {
                codeLength += (items.get(i)).encode(os);
            }

            // At this point codeLength covers only the items, which is the value the length field
            // must carry.
            codeLength += BerLength.encodeLength(os, codeLength);

            if (withTag) {
                codeLength += tag.encode(os);
            }

            return codeLength;
        }

        /**
         * Prints the items comma-separated inside braces, each on its own line, one tab deeper
         * than the closing brace.
         */
        public final void appendTo(StringBuilder sb, int tabCount) {

            int i;

            sb.append("{\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }

            if (items == null) {
                sb.append("null");
            }
            else {

                Iterator<AuthExpression> it = items.iterator();

                if (it.hasNext()) {
                    while (true) {
                        it.next().appendTo(sb, tabCount + 1);
                        if (it.hasNext()) {
                            sb.append(",\n");

                            for (i = 0; i < tabCount + 1; i++) {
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
            for (i = 0; i < tabCount; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeItems(is, true);
        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            return encodeItems(os, true);
        }

        @Override
        public final String toString() {

            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }
    }

    /**
     * Same layout, decoding and encoding as AndOperands, used for the [2] alternative.
     */
    public final static class OrOperands implements Serializable, BerType {

        private static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);  /* [UNIVERSAL 16] IMPLICIT */

        private byte[] encodedBytes = null;

        private List<AuthExpression> items = null;

        public OrOperands() {
            this.items = new ArrayList<AuthExpression>();
        }

        public final int decodeItems(InputStream is, boolean withTag) throws IOException {

            int codeLength = 0;
            int subCodeLength = 0;

            if (withTag) {
                codeLength += tag.decodeAndCheck(is);
            }

            BerLength length = new BerLength();
            codeLength += length.decode(is);

            int totalLength = length.val;
            while (subCodeLength < totalLength) {
                AuthExpression content = new AuthExpression();
                subCodeLength += content.decodeChoice(is, null);
                items.add(content);
            }

            if (subCodeLength != totalLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected "
                        + totalLength + " but has " + subCodeLength);
            }

            codeLength += subCodeLength;
            return codeLength;
        }

        public final int encodeItems(OutputStream os, boolean withTag) throws IOException {

            int codeLength = 0;

            for (int i = items.size() - 1; i >= 0; i--) {
                codeLength += (items.get(i)).encode(os);
            }

            codeLength += BerLength.encodeLength(os, codeLength);

            if (withTag) {
                codeLength += tag.encode(os);
            }

            return codeLength;
        }

        /** The same as getItems. */
        public final List<AuthExpression> getOperands() {
            return getItems();
        }

        /**
         * Creates the list if it is null and returns it directly, so the caller's changes alter
         * what encode writes.
         */
        public final List<AuthExpression> getItems() {

            if (items == null) {
                items = new ArrayList<>();
            }

            return items;
        }

        public final void appendTo(StringBuilder sb, int tabCount) {

            int i;
            sb.append("{\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            }
            else {

                Iterator<AuthExpression> it = items.iterator();

                if (it.hasNext()) {
                    while (true) {
                        it.next().appendTo(sb, tabCount + 1);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (i = 0; i < tabCount + 1; i++) {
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
            for (i = 0; i < tabCount; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeItems(is, true);
        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            return encodeItems(os, true);
        }

        @Override
        public final String toString() {

            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }
    }
}
