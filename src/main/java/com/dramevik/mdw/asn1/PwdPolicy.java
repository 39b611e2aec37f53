/*
 * Carries a BER SEQUENCE made of a required flags element followed by up to eight optional
 * elements under implicit context tags [0] to [7]. The optional elements are three lists of
 * PwdReference, a type code, three integers and an octet string. decodeContent walks the tags in
 * ascending order. encodeContent writes the same elements in descending order, ahead of the length
 * and tag, so the output stream has to assemble its writes in reverse. format renders the fields
 * that are present and hands each nested list to that list's own format. The three nested list
 * classes share one layout, a SET OF PwdReference, with the same decode, encode and format logic.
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
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class PwdPolicy implements Serializable, BerType {

    public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    private byte[] encoded = null;

    /**
     * Required. Decoding fails unless the first element carries PwdFlags.tag, and encoding uses
     * this field without a null check.
     */
    private PwdFlags pwdFlags = null;

    /**
     * This field and those below it are optional and stay null when their tag is absent. Each one
     * uses the context tag of its position, from [0] here down to [7] for padChar.
     */
    private ResumingPwdList resumingPwds = null;

    private ResettingPwdList resettingPwds = null;

    private ChangingPwdList changingPwdsUT = null;

    private EnumCode pwdType = null;

    private BerInteger minLength = null;

    private BerInteger storedLength = null;

    private BerInteger maxLength = null;

    private BerOctetString padChar = null;

    public PwdPolicy() {
    }

    /**
     * Reads the required flags, then reads each optional element only if the next tag matches that
     * element's context number. It returns as soon as the content consumed equals the declared
     * length. Elements must come in ascending tag order: a tag that is out of order, unknown or
     * repeated matches none of the later checks and ends in the IOException at the bottom. For
     * example, content holding flags and then [4] skips the checks for [0] to [3] and stores
     * minLength.
     */
    public final int decodeContent(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        // counts only the content bytes; the returned total also covers tag and length
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength berLen = new BerLength();
        codeLength += berLen.decode(is);
        int length = berLen.val;
        codeLength += length;

        subCodeLength += berTag.decode(is);
        if (!berTag.equals(PwdFlags.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        pwdFlags = new PwdFlags();
        // false because the tag was already read and checked above.
        subCodeLength += pwdFlags.decode(is, false);
        if (subCodeLength == length) {
            return codeLength;
        }
        // Only one tag is pending at a time. Each branch that consumes its element reads the next
        // tag for the branches below it.
        subCodeLength += berTag.decode(is);
        // Constructed context tag [0]. The list's SET tag is replaced by this one, so the list
        // content is read with withTag false.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            resumingPwds = new ResumingPwdList();
            subCodeLength += resumingPwds.decodeContent(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            resettingPwds = new ResettingPwdList();
            subCodeLength += resettingPwds.decodeContent(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            changingPwdsUT = new ChangingPwdList();
            subCodeLength += changingPwdsUT.decodeContent(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        // From [3] on the elements are primitive, which matches the single tag bytes 0x83 to 0x87
        // that encodeContent writes.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 3)) {
            pwdType = new EnumCode();
            subCodeLength += pwdType.decode(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 4)) {
            minLength = new BerInteger();
            subCodeLength += minLength.decode(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 5)) {
            storedLength = new BerInteger();
            subCodeLength += storedLength.decode(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 6)) {
            maxLength = new BerInteger();
            subCodeLength += maxLength.decode(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        // This is the last possible element. No further tag is read, so any bytes left in the
        // content after padChar make the code fall through to the exception below.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 7)) {
            padChar = new BerOctetString();
            subCodeLength += padChar.decode(is, false);
            if (subCodeLength == length) {
                return codeLength;
            }
        }
        // Reached when a tag matched none of the remaining fields, or when padChar did not end the
        // content exactly.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + length + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Writes the optional fields from padChar back to the flags, each body followed by its
     * one-byte tag, because the output is built in reverse. It then writes the length of all the
     * content and, only when withTag is set, the SEQUENCE tag. Returns the number of bytes
     * written.
     */
    public final int encodeContent(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        int sublength;
        //Writing optional elements to stream
        if (padChar != null) {
            sublength = padChar.encode(os, false);
            codeLength += sublength;
            // 0x87 is context class 0x80 plus number 7 with the constructed bit clear, which is
            // implicit primitive [7].
            os.write(0x87);
            codeLength += 1;
        }
        if (maxLength != null) {
            sublength = maxLength.encode(os, false);
            codeLength += sublength;
            os.write(0x86);
            codeLength += 1;
        }
        if (storedLength != null) {
            sublength = storedLength.encode(os, false);
            codeLength += sublength;
            os.write(0x85);
            codeLength += 1;
        }
        if (minLength != null) {
            sublength = minLength.encode(os, false);
            codeLength += sublength;
            os.write(0x84);
            codeLength += 1;
        }
        if (pwdType != null) {
            sublength = pwdType.encode(os, false);
            codeLength += sublength;
            os.write(0x83);
            codeLength += 1;
        }
        if (changingPwdsUT != null) {
            // false keeps the list's own SET tag out, so 0xa2 is the only tag on the list.
            sublength = changingPwdsUT.encodeContent(os, false);
            codeLength += sublength;
            // 0xa2 is 0x80 | 0x20 | 2: context class, the constructed bit and number 2, because
            // the list body is itself a series of elements.
            os.write(0xa2);
            codeLength += 1;
        }
        if (resettingPwds != null) {
            sublength = resettingPwds.encodeContent(os, false);
            codeLength += sublength;
            os.write(0xa1);
            codeLength += 1;
        }
        if (resumingPwds != null) {
            sublength = resumingPwds.encodeContent(os, false);
            codeLength += sublength;
            os.write(0xa0);
            codeLength += 1;
        }
        // The flags keep their own tag (true), which matches the PwdFlags.tag check in
        // decodeContent.
        sublength = pwdFlags.encode(os, true);
        codeLength += sublength;
        // The length counts every element written above; it is taken before this line adds the
        // length octets.
        codeLength += BerLength.encodeLength(os, codeLength);
        // the sequence tag is written only when withTag is set
        if (withTag) {
            codeLength += TAG.encode(os);
        }
        return codeLength;
    }

    /**
     * Prints the flags line, or a placeholder if the flags are null, then each non-null optional
     * field after a comma and newline, indented by depth+1 tabs. Nested lists are formatted in
     * place at depth+1, so their closing brace lines up with the field name.
     */
    public final void format(StringBuilder sb, int depth) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i <= depth; i++) {
            sb.append("\t");
        }
        if (pwdFlags != null) {
            sb.append("pwdFlags: ").append(pwdFlags);
        } else {
            sb.append("pwdFlags: ").append("<empty-required-field>");
        }
        if (resumingPwds != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("resumingPwds: ");
            resumingPwds.format(sb, depth + 1);
        }
        if (resettingPwds != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("resettingPwds: ");
            resettingPwds.format(sb, depth + 1);
        }
        if (changingPwdsUT != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("changingPwdsUT: ");
            changingPwdsUT.format(sb, depth + 1);
        }
        if (pwdType != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("pwdType: ").append(pwdType);
        }
        if (minLength != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("minLength: ").append(minLength);
        }
        if (storedLength != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("storedLength: ").append(storedLength);
        }
        if (maxLength != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("maxLength: ").append(maxLength);
        }
        if (padChar != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("padChar: ").append(padChar);
        }
        sb.append("\n");
        for (int i = 0; i < depth; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeContent(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeContent(os, true);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        format(sb, 0);
        return sb.toString();
    }

    /**
     * SET OF PwdReference stored under tag [2]. ResettingPwdList and ResumingPwdList below repeat
     * this code under [1] and [0].
     */
    public static final class ChangingPwdList implements Serializable, BerType {

        /**
         * Universal constructed 17 is the SET tag. PwdPolicy leaves it out and uses its context
         * tag instead.
         */
        private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

        private byte[] encoded = null;

        /**
         * Created empty by the constructor. decodeContent appends to it without clearing it, so
         * decoding twice into one instance keeps the earlier items.
         */
        private List<PwdReference> items = null;

        public ChangingPwdList() {
            items = new ArrayList<PwdReference>();
        }

        /**
         * Decodes whole tagged PwdReference elements until their sizes reach the declared length.
         * A zero length gives an empty list. For example, with length 10, an element of 6 bytes
         * and then one of 5 bytes brings the sum to 11; the loop stops and the check throws.
         * Returns the length octets, the tag if it was read, and the content.
         */
        public final int decodeContent(InputStream is, boolean withTag) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            int length;
            int sublength;
            if (withTag) {
                codeLength += TAG.decodeAndCheck(is);
            }

            BerLength berLen = new BerLength();
            codeLength += berLen.decode(is);
            length = berLen.val;
            while (subCodeLength < length) {
                PwdReference tempElement = new PwdReference();
                sublength = tempElement.decode(is, true);
                subCodeLength += sublength;
                items.add(tempElement);
            }
            if (subCodeLength != length) {
                throw new IOException(
                        "Decoded SequenceOf or SetOf has wrong length. Expected " + length + " but has " + subCodeLength);
            }
            return codeLength + subCodeLength;
        }

        public final int encodeContent(OutputStream os, boolean withTag) throws IOException {
            int codeLength = 0;
            int sublength;
            // Iterates from last to first because each write lands in front of the previous one,
            // so the bytes end up in list order.
            for (int i = items.size() - 1; i >= 0; i--) {
                sublength = items.get(i).encode(os, true);
                codeLength += sublength;
            }
            codeLength += BerLength.encodeLength(os, codeLength);
            if (withTag) {
                codeLength += TAG.encode(os);
            }
            return codeLength;
        }

        /**
         * Prints each element through its toString on its own line at depth+1 tabs, with commas
         * between them.
         */
        public final void format(StringBuilder sb, int depth) {
            sb.append("{\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            } else {
                for (final Iterator<PwdReference> it = items.iterator(); it.hasNext();) {
                    sb.append(it.next());
                    if (it.hasNext()) {
                        sb.append(",\n");
                        for (int i = 0; i <= depth; i++) {
                            sb.append("\t");
                        }
                    }
                }
            }
            sb.append("\n");
            for (int i = 0; i < depth; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeContent(is, true);
        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            return encodeContent(os, true);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            format(sb, 0);
            return sb.toString();
        }
    }

    /**
     * Same code as ChangingPwdList, stored under context tag [1].
     */
    public static final class ResettingPwdList implements Serializable, BerType {

        private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

        private byte[] encoded = null;

        private List<PwdReference> items = null;

        public ResettingPwdList() {
            items = new ArrayList<PwdReference>();
        }

        public final int decodeContent(InputStream is, boolean withTag) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            int length;
            int sublength;
            if (withTag) {
                codeLength += TAG.decodeAndCheck(is);
            }

            BerLength berLen = new BerLength();
            codeLength += berLen.decode(is);
            length = berLen.val;
            while (subCodeLength < length) {
                PwdReference tempElement = new PwdReference();
                sublength = tempElement.decode(is, true);
                subCodeLength += sublength;
                items.add(tempElement);
            }
            if (subCodeLength != length) {
                throw new IOException(
                        "Decoded SequenceOf or SetOf has wrong length. Expected " + length + " but has " + subCodeLength);
            }
            return codeLength + subCodeLength;
        }

        public final int encodeContent(OutputStream os, boolean withTag) throws IOException {
            int codeLength = 0;
            int sublength;
            for (int i = items.size() - 1; i >= 0; i--) {
                sublength = items.get(i).encode(os, true);
                codeLength += sublength;
            }
            codeLength += BerLength.encodeLength(os, codeLength);
            if (withTag) {
                codeLength += TAG.encode(os);
            }
            return codeLength;
        }

        public final void format(StringBuilder sb, int depth) {
            sb.append("{\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            } else {
                for (final Iterator<PwdReference> it = items.iterator(); it.hasNext();) {
                    sb.append(it.next());
                    if (it.hasNext()) {
                        sb.append(",\n");
                        for (int i = 0; i <= depth; i++) {
                            sb.append("\t");
                        }
                    }
                }
            }
            sb.append("\n");
            for (int i = 0; i < depth; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeContent(is, true);
        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            return encodeContent(os, true);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            format(sb, 0);
            return sb.toString();
        }
    }

    /**
     * Same code again, stored under [0], the first optional slot after the flags.
     */
    public static final class ResumingPwdList implements Serializable, BerType {

        private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);

        private byte[] encoded = null;

        private List<PwdReference> items = null;

        public ResumingPwdList() {
            items = new ArrayList<PwdReference>();
        }

        public final int decodeContent(InputStream is, boolean withTag) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            int length;
            int sublength;
            if (withTag) {
                codeLength += TAG.decodeAndCheck(is);
            }

            BerLength berLen = new BerLength();
            codeLength += berLen.decode(is);
            length = berLen.val;
            while (subCodeLength < length) {
                PwdReference tempElement = new PwdReference();
                sublength = tempElement.decode(is, true);
                subCodeLength += sublength;
                items.add(tempElement);
            }
            if (subCodeLength != length) {
                throw new IOException(
                        "Decoded SequenceOf or SetOf has wrong length. Expected " + length + " but has " + subCodeLength);
            }
            return codeLength + subCodeLength;
        }

        public final int encodeContent(OutputStream os, boolean withTag) throws IOException {
            int codeLength = 0;
            int sublength;
            for (int i = items.size() - 1; i >= 0; i--) {
                sublength = items.get(i).encode(os, true);
                codeLength += sublength;
            }
            codeLength += BerLength.encodeLength(os, codeLength);
            // Only a standalone encode writes the SET tag; inside PwdPolicy, withTag is false.
            if (withTag) {
                codeLength += TAG.encode(os);
            }
            return codeLength;
        }

        public final void format(StringBuilder sb, int depth) {
            sb.append("{\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            } else {
                for (final Iterator<PwdReference> it = items.iterator(); it.hasNext();) {
                    sb.append(it.next());
                    if (it.hasNext()) {
                        sb.append(",\n");
                        for (int i = 0; i <= depth; i++) {
                            sb.append("\t");
                        }
                    }
                }
            }
            sb.append("\n");
            for (int i = 0; i < depth; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream is) throws IOException {
            return decodeContent(is, true);
        }

        @Override
        public final int encode(OutputStream os) throws IOException {
            return encodeContent(os, true);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            format(sb, 0);
            return sb.toString();
        }
    }
}
