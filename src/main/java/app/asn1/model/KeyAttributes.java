/*
 * Models a key's attribute record as a BER SEQUENCE with two required fields, id and usage,
 * followed by optional fields in a fixed order; the last two use context-specific implicit tags
 * [0] and [1]. decodeBody walks the contents once: it reads each tag ahead, matches it against the
 * next optional field in order, and stops as soon as the consumed bytes equal the declared length.
 * encodeBody writes the fields backwards into a reverse stream so they read forward in schema
 * order. The nested AlgorithmList is the SEQUENCE OF AlgorithmReference used for the [1] field,
 * and it follows the same decode, encode and print pattern as the outer type.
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
import org.openmuc.jasn1.ber.types.BerBoolean;
import org.openmuc.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

//<KeyAttributes> ::= SEQUENCE
//{
//  iD                OCTET STRING,
//  usage             BIT STRING,
//  nativeBool        BOOLEAN OPTIONAL,
//  accessFlags       BIT STRING OPTIONAL,
//  keyReference      INTEGER OPTIONAL,
//  startDate         GeneralizedTime OPTIONAL,
//  endDate           [0] IMPLICIT GeneralizedTime OPTIONAL,
//  algReference      [1] IMPLICIT AlgorithmList OPTIONAL
//}
//
public class KeyAttributes implements Serializable, BerType {

    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * When non-null, encodeBody writes these bytes unchanged in place of the fields; they must
     * already contain the length header, as only the outer tag is added.
     */
    public byte[] encoded = null;
    public Identifier id = null;
    public PermissionFlags usage = null;
    public BerBoolean nativeBool = null;
    public BitStringValue accessFlags = null;
    public TaggedInteger keyReference = null;
    public BerGeneralizedTime startDate = null;
    public BerGeneralizedTime endDate = null;
    public AlgorithmList algReference = null;

    public KeyAttributes() {
    }

    /**
     * Returns the bytes read, counting the outer tag only when explicit is true. The stream must
     * be positioned at the tag when explicit is true, or at the length when it is false.
     */
    public int decodeBody(InputStream is, boolean explicit) throws IOException {
        BerTag berTag = new BerTag();
        int codeLength = 0;

        if (explicit) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int totalValLen = length.val;
        // This is the value returned on success: header bytes plus the declared content length.
        // For example, a 2-byte tag and length header with 20 content bytes gives 22.
        int totalLength = codeLength + totalValLen;
        // from here on only the contents are counted
        codeLength = 0;
        // 解码<id>部分
        codeLength += berTag.decode(is);
        if (!berTag.equals(BerOctetString.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        id = new Identifier();
        // The tag has already been read and checked, so the element is decoded without reading a
        // tag again; the same holds for every field below.
        codeLength += id.decode(is, false);
        // 解码<usage>部分
        codeLength += berTag.decode(is);
        if (!berTag.equals(BerBitString.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        usage = new PermissionFlags();
        codeLength += usage.decode(is, false);
        // A record with only the two required fields ends here; without this check, the next tag
        // read would run into the bytes that follow the record.
        if (codeLength == totalValLen) {
            return totalLength;
        }
        // The tag read here is held in berTag and tested against each optional field in schema
        // order. A field whose tag does not match is skipped, and the same tag is offered to the
        // next check.
        codeLength += berTag.decode(is); // 预读
        // 解码<nativeBool> 部分
        if (berTag.equals(BerBoolean.tag)) {
            nativeBool = new BerBoolean();
            codeLength += nativeBool.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
            codeLength += berTag.decode(is); // 预读
        }
        // 解码<accessFlags> 部分
        if (berTag.equals(BerBitString.tag)) {
            accessFlags = new BitStringValue();
            codeLength += accessFlags.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
            codeLength += berTag.decode(is); // 预读
        }
        // 解码<keyReference>部分
        if (berTag.equals(BerInteger.tag)) {
            keyReference = new TaggedInteger();
            codeLength += keyReference.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
            codeLength += berTag.decode(is); // 预读
        }
        // 解码<startDate>部分
        if (berTag.equals(BerGeneralizedTime.tag)) {
            startDate = new BerGeneralizedTime();
            codeLength += startDate.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
            codeLength += berTag.decode(is); // 预读
        }
        // 解码<endDate>部分
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            endDate = new BerGeneralizedTime();
            codeLength += endDate.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
            codeLength += berTag.decode(is); // 预读
        }
        // 解码<algReference>部分
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            algReference = new AlgorithmList();
            codeLength += algReference.decodeBody(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
        }
        // Reached when a pre-read tag matches none of the remaining optional fields, or when the
        // contents after algReference do not add up to the declared length.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + totalValLen + ", actual sequence length: " + codeLength);
    }

    /**
     * When encoded is null, id and usage must be set before calling, as both are written
     * unconditionally. Fields go out last to first, so each optional field is written before the
     * ones that precede it in the schema.
     */
    public int encodeBody(OutputStream reverseOS, boolean explicit) throws IOException {
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            if (explicit) {
                return TAG.encode(reverseOS) + encoded.length;
            }
            else {
                return encoded.length;
            }
        }

        int codeLength = 0;
        int l;
        int c;
        // 编码<algReference>部分
        if (algReference != null) {
            c = algReference.encodeBody(reverseOS, false);
            codeLength += c;
            // 0xa1 is context class (0x80), constructed (0x20), number 1. It is written after the
            // contents and length, so it lands in front of them once reversed; for example, 5
            // content bytes plus a 1-byte length gives c = 6, and 7 bytes are counted.
            reverseOS.write(0xa1);
            codeLength++;
        }
        // 编码<endDate>部分
        if (endDate != null) {
            c = endDate.encode(reverseOS, false);
            codeLength += c;
            // 0x80 is context class, primitive, number 0, the implicit tag for endDate. Encoding
            // with false writes only the length and contents, so this byte supplies the tag.
            reverseOS.write(0x80);
            codeLength++;
        }
        // 编码<startDate>部分
        if (startDate != null) {
            codeLength += startDate.encode(reverseOS, true);
        }
        // 编码<keyReference>部分
        if (keyReference != null) {
            codeLength += keyReference.encode(reverseOS, true);
        }
        // 编码<accessFlags>部分
        if (accessFlags != null) {
            codeLength += accessFlags.encode(reverseOS, true);
        }
        // 编码<nativeBool>部分
        if (nativeBool != null) {
            codeLength += nativeBool.encode(reverseOS, true);
        }
        // 编码<usage>部分
        codeLength += usage.encode(reverseOS, true);
        // 编码<id>部分
        codeLength += id.encode(reverseOS, true);

        // The content length is written after the contents, which puts it before them in the final
        // byte order.
        l = BerLength.encodeLength(reverseOS, codeLength);
        codeLength += l;

        if (explicit) {
            codeLength += TAG.encode(reverseOS);
        }
        return codeLength;
    }

    public BitStringValue getAccessFlags() {
        return accessFlags;
    }

    public AlgorithmList getAlgReference() {
        return algReference;
    }

    public Identifier getId() {
        return id;
    }

    public TaggedInteger getKeyReference() {
        return keyReference;
    }

    public PermissionFlags getUsage() {
        return usage;
    }

    /**
     * id and usage are always written, each marked as <empty-required-field> when null; each
     * optional field is written only when set. Every field goes on its own line indented
     * indentLevel + 1 tabs, and the closing brace gets indentLevel tabs.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        int i;

        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (id != null) {
            sb.append("iD: ").append(id);
        }
        else {
            sb.append("iD: <empty-required-field>");
        }
        sb.append(",\n");
        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (usage != null) {
            sb.append("usage: ").append(usage);
        }
        else {
            sb.append("usage: <empty-required-field>");
        }
        if (nativeBool != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("nativeBool: ").append(nativeBool);
        }
        if (accessFlags != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("accessFlags: ").append(accessFlags);
        }
        if (keyReference != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyReference: ").append(keyReference);
        }
        if (startDate != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("startDate: ").append(startDate);
        }
        if (endDate != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("endDate: ").append(endDate);
        }
        if (algReference != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("algReference: ");
            // The nested list prints through its own appendTo one level deeper, so its lines
            // indent under this record.
            algReference.appendTo(sb, indentLevel + 1);
        }

        sb.append("\n");
        for (i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.appendTo(sb, 0);
        return sb.toString();
    }

    // SEQUENCE OF AlgorithmReference
    public static class AlgorithmList implements Serializable, BerType {

        public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        /**
         * Same role as the outer encoded field: replayed as length and contents, with only the tag
         * added.
         */
        public byte[] encoded = null;

        // <algorithms>
        public List<AlgorithmReference> algorithms;

        public AlgorithmList() {
            algorithms = new ArrayList<>();
        }

        /**
         * Decodes AlgorithmReference elements until the declared content length is consumed. A
         * length of zero yields an empty list.
         */
        public int decodeBody(InputStream is, boolean withTag) throws IOException {
            int sumLength = 0;

            if (withTag) {
                sumLength += TAG.decodeAndCheck(is);
            }

            BerLength lengthField = new BerLength();
            sumLength += lengthField.decode(is);
            int expectedlength = lengthField.val;
            int contentLength = expectedlength;
            int lengthOfElement;
            // Each element is read with its own tag. A final element that runs past the declared
            // length leaves contentLength negative and triggers the error below; for example,
            // expected 8 with elements of 5 and 5 reports 10.
            while (contentLength > 0) {
                AlgorithmReference value = new AlgorithmReference();
                lengthOfElement = value.decode(is, true);
                contentLength -= lengthOfElement;
                sumLength += lengthOfElement;
                algorithms.add(value);
            }

            if (contentLength != 0) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + expectedlength + " but has " + (expectedlength - contentLength));
            }

            return sumLength;
        }

        public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
            if (encoded != null) {
                for (int i = encoded.length - 1; i >= 0; i--) {
                    reverseOS.write(encoded[i]);
                }
                if (withTag) {
                    return TAG.encode(reverseOS) + encoded.length;
                }
                else {
                    return encoded.length;
                }
            }

            int codeLength = 0;
            int l;
            // Elements go out last to first so that, read forward, they appear in list order. The
            // length is written after them here, and so precedes them in the result.
            for (int i = algorithms.size() - 1; i >= 0; i--) {
                codeLength += algorithms.get(i).encode(reverseOS, true);
            }

            l = BerLength.encodeLength(reverseOS, codeLength);
            codeLength += l;

            if (withTag) {
                codeLength += TAG.encode(reverseOS);
            }

            return codeLength;
        }

        /**
         * Recreates the list when the public field has been set to null, so callers get a list to
         * add to.
         */
        public List<AlgorithmReference> getAlgorithms() {
            if (algorithms == null) {
                algorithms = new ArrayList<>();
            }

            return algorithms;
        }

        /**
         * Elements print through their toString on one line each, separated by commas; a null list
         * prints as null.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            int i;


            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            if (algorithms == null) {
                sb.append("null");
            }
            else {
                Iterator<AlgorithmReference> iterator = algorithms.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next());
                    if (iterator.hasNext()) {
                        sb.append(",");
                        sb.append("\n");
                        for (i = 0; i < indentLevel + 1; i++) {
                            sb.append("\t");
                        }
                    }
                }
            }
            sb.append("\n");
            for (i = 0; i < indentLevel; i++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public int decode(InputStream is) throws IOException {
            return decodeBody(is, true);
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return encodeBody(reverseOS, true);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            this.appendTo(sb, 0);
            return sb.toString();
        }
    }
}
