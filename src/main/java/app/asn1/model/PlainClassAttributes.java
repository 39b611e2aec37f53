/*
 * Models a BER SEQUENCE with a mandatory OCTET STRING identifier (iD) followed by up to six
 * optional elements in a fixed order: a BOOLEAN, an IdentifiedValue, and context-specific
 * constructed elements numbered 0, 1, 2 and 4. decodeBody walks the elements in that order,
 * reading one tag ahead, and stops as soon as the bytes consumed equal the declared length.
 * encodeBody writes them in reverse into a reverse output stream and gives each context element a
 * single tag byte. The nested IdentifierSequence holds the SEQUENCE OF IdentifiedValue carried
 * under context tag 2.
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
import org.openmuc.jasn1.ber.types.BerBoolean;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class PlainClassAttributes implements Serializable, BerType {

    /**
     * Universal constructed tag 16, the SEQUENCE tag; it is checked on decode and written on
     * encode only when withTag is true.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * Pre-encoded length and contents without the outer tag; encodeBody emits these bytes and adds
     * the SEQUENCE tag only when withTag is true.
     */
    public byte[] code = null;

    public Identifier iD = null;
    public BerBoolean authority = null;
    public IdentifiedValue identifier = null;
    public CertHashInfo certHash = null;
    public ExtKeyUsageSyntax trustedUsage = null;
    public IdentifierSequence identifiers = null;
    public TimeRange validity = null;

    public PlainClassAttributes() {
    }

    /**
     * Returns the total byte count: the optional tag, the length field and the declared content
     * length. Example: withTag true, a one-byte tag and a one-byte length holding 5, with contents
     * that are only iD (tag 1, length 1, data 3). sublen reaches 5 after iD, and the method
     * returns 1 + 1 + 5 = 7.
     */
    public int decodeBody(InputStream iStream, boolean withTag) throws IOException {

        BerLength berLength = new BerLength();
        BerTag berTag = new BerTag();
        int codeLength = 0;
        int sublen = 0;

        if (withTag) {

            codeLength += sequenceTag.decodeAndCheck(iStream);
        }

        sublen = berLength.decode(iStream);
        codeLength += sublen;
        // The total is counted up front from the declared length; from here on, sublen tracks the
        // bytes actually consumed inside the contents so it can be compared with berLength.val.
        codeLength += berLength.val;

        sublen = 0;
        sublen += berTag.decode(iStream);

        if (berTag.equals(BerOctetString.tag)) {
            sublen += (iD = new Identifier()).decode(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }
        } else {
            // iD is mandatory, so any other first tag is rejected.
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // This tag is carried forward: if an optional element is absent, the same tag is tested
        // against the next one. The elements in the stream must therefore follow the field order.
        sublen += berTag.decode(iStream);

        if (berTag.equals(BerBoolean.tag)) {
            sublen += (authority = new BerBoolean()).decode(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }

            // The next tag is read only after an element has been consumed; each following check
            // tests this read-ahead tag.
            sublen += berTag.decode(iStream);
        }

        if (berTag.equals(IdentifiedValue.tag)) {
            sublen += (identifier = new IdentifiedValue()).decodeSequence(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }

            sublen += berTag.decode(iStream);
        }

        // Context-specific constructed 0, whose single-byte form 0xa0 is what encodeBody writes
        // before certHash.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            sublen += (certHash = new CertHashInfo()).decodeContents(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }

            sublen += berTag.decode(iStream);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            sublen += (trustedUsage = new ExtKeyUsageSyntax()).decodeSequence(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }

            sublen += berTag.decode(iStream);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            sublen += (identifiers = new IdentifierSequence()).decodeBody(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }

            sublen += berTag.decode(iStream);
        }

        // validity is the last element, so no tag is read after it; the method has to return
        // inside this block or fall through to the error.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 4)) {
            sublen += (validity = new TimeRange()).decodeBody(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }
        }

        // Reached when a tag matches no remaining element, or when the consumed bytes never equal
        // the declared length, for example because an unknown element trails the known ones.
        throw new IOException(

            "Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + sublen);
    }

    /**
     * The stream is filled back to front, so the last field is written first and each content
     * comes before its tag. The length is encoded only after all contents have been counted.
     */
    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {

        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                reverseOS.write(code[i]);
            }

            if (withTag) {
                return sequenceTag.encode(reverseOS) + code.length;
            }

            return code.length;

        } else {

            int codeLength = 0;
            codeLength += validity != null ? validity.encodeBody(reverseOS, false) : 0;

            if (validity != null) {
                // 0xa4 is context class 0x80 | constructed 0x20 | 4, the tag decodeBody expects
                // for validity; the content above was encoded without its own tag. 0xa2, 0xa1 and
                // 0xa0 below follow the same rule for tags 2, 1 and 0.
                reverseOS.write(0xa4);
                codeLength++;
            }

            codeLength += identifiers != null ? identifiers.encodeBody(reverseOS, false) : 0;

            if (identifiers != null) {
                reverseOS.write(0xa2);
                codeLength++;
            }

            codeLength += trustedUsage != null ? trustedUsage.encodeSequence(reverseOS, false) : 0;

            if (trustedUsage != null) {
                reverseOS.write(0xa1);
                codeLength++;
            }

            codeLength += certHash != null ? certHash.encodeContents(reverseOS, false) : 0;

            if (certHash != null) {
                reverseOS.write(0xa0);
                codeLength++;
            }

            // identifier, authority and iD keep their universal tags, so they are encoded with
            // true.
            codeLength += identifier != null ? identifier.encodeSequence(reverseOS, true) : 0;

            codeLength += authority != null ? authority.encode(reverseOS, true) : 0;

            // iD is dereferenced without a null check, so it must be set before encoding.
            codeLength += iD.encode(reverseOS, true);

            // At this point codeLength holds only the contents length, which becomes the length
            // field; the byte count of that field is then added.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);

            if (withTag) {
                codeLength += sequenceTag.encode(reverseOS);
            }

            return codeLength;

        }
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        return decodeBody(iStream, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    /**
     * Fields are indented by depth + 1 tabs and the closing brace by depth, so nested values
     * passed depth + 1 sit one level deeper. A missing iD is shown as a placeholder, while absent
     * optional fields are left out.
     */
    public void appendTo(StringBuilder sb, int depth) {

        sb.append("{");

        sb.append("\n");
        for (int i = 0; i < depth + 1; i++) {
            sb.append("\t");
        }

        if (iD != null) {
            sb.append("iD: ").append(iD);

        } else {
            sb.append("iD: <empty-required-field>");
        }

        if (authority != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("authority: ").append(authority);
        }

        if (identifier != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("identifier: ");
            identifier.appendSequence(sb, depth + 1);
        }

        if (certHash != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("certHash: ");
            certHash.appendTo(sb, depth + 1);
        }

        if (trustedUsage != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("trustedUsage: ");
            trustedUsage.appendTo(sb, depth + 1);
        }

        if (identifiers != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("identifiers: ");
            identifiers.appendTo(sb, depth + 1);
        }

        if (validity != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("validity: ");
            validity.appendTo(sb, depth + 1);
        }

        sb.append("\n");
        for (int i = 0; i < depth; i++) {
            sb.append("\t");
        }
        sb.append("}");

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        appendTo(sb, 0);

        return sb.toString();
    }

    /**
     * SEQUENCE OF IdentifiedValue. The outer class decodes and encodes it without the SEQUENCE
     * tag, because context tag 2 takes its place.
     */
    public static class IdentifierSequence implements Serializable, BerType {

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        public byte[] code = null;

        /**
         * Non-null after construction. decodeBody only appends to it, so decoding twice into one
         * instance accumulates the items of both decodes.
         */
        public List<IdentifiedValue> items;

        public IdentifierSequence() {
            items = new ArrayList<IdentifiedValue>();
        }

        public int decodeBody(InputStream iStream, boolean withTag) throws IOException {

            int dataLength = 0;
            int codeLength = 0;

            if (withTag) {
                codeLength += sequenceTag.decodeAndCheck(iStream);
            }

            BerLength length = new BerLength();
            codeLength += length.decode(iStream);

            dataLength = length.val;

            // Each element is decoded with its own tag, and its byte count is subtracted from the
            // remaining length; a declared length of 0 leaves items empty. If an element runs past
            // the end, dataLength goes negative and the check below throws. Example: length 10
            // with two 6-byte elements ends at -2.
            while (dataLength > 0) {

                IdentifiedValue element = new IdentifiedValue();

                int decodeLength = element.decodeSequence(iStream, true);

                codeLength += decodeLength;
                dataLength -= decodeLength;

                items.add(element);
            }

            if (dataLength != 0) {
                throw new IOException(

                    "Decoded SequenceOf or SetOf has wrong length. Expected " + length.val + " but has " + (length.val - dataLength));
            }

            return codeLength;
        }

        public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {

            if (code != null) {
                for (int i = code.length - 1; i >= 0; i--) {
                    reverseOS.write(code[i]);
                }

                if (withTag) {
                    return sequenceTag.encode(reverseOS) + code.length;
                }

                return code.length;

            } else {

                int codeLength = 0;
                // Items are written last to first, so in the reverse stream the first item ends up
                // first.
                for (int i = items.size() - 1; i >= 0; i--) {
                    codeLength += items.get(i).encodeSequence(reverseOS, true);
                }

                codeLength += BerLength.encodeLength(reverseOS, codeLength);

                if (withTag) {
                    codeLength += sequenceTag.encode(reverseOS);
                }

                return codeLength;
            }
        }

        @Override
        public int decode(InputStream iStream) throws IOException {
            return decodeBody(iStream, true);
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return encodeBody(reverseOS, true);
        }

        public void appendTo(StringBuilder sb, int depth) {

            sb.append("{\n");

            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }

            // An empty list prints only the braces and the indentation between them.
            if (items == null) {
                sb.append("null");

            } else {
                Iterator<IdentifiedValue> it = items.iterator();
                if (it.hasNext()) {
                    for (;;) {
                        it.next().appendSequence(sb, depth + 1);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int i = 0; i < depth + 1; i++) {

                                sb.append("\t");
                            }
                        } else {
                            break;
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
        public String toString() {
            StringBuilder sb = new StringBuilder();

            appendTo(sb, 0);

            return sb.toString();
        }
    }
}
