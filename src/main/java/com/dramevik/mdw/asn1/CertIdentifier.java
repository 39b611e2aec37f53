/*
 * Maps a BER SEQUENCE onto Java fields and back: one required choice value followed by an optional
 * issuer, serial number and [0]-tagged list of object identifiers. decodeBody reads the SEQUENCE
 * header, works out where the content ends, and decodes the fields in order. It stops as soon as
 * the consumed byte count reaches that end, and recognises each optional field by the tag read
 * just before it. encodeBody writes the fields last to first, then the length, then the tag.
 * appendTo and toString render the fields as indented text. The nested AttributeTypeList handles
 * the SEQUENCE OF identifiers carried under [0].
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
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class CertIdentifier
        implements Serializable, BerType {

    /**
     * Universal class, constructed, number 16 is the BER SEQUENCE tag; it is checked first when
     * decoding and written last when encoding.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    /**
     * Required first element; decodeBody always fills it, and encodeBody calls value.encode
     * without a null check.
     */
    private AttributeCertificateValueChoice value = null;

    /**
     * Optional; stays null when the content ends after value or when decodeWithTag reports zero
     * bytes for the tag that follows.
     */
    private DistinguishedName issuer = null;

    /**
     * Optional; set only when the tag read at that point equals IntegerValue.tag.
     */
    private IntegerValue serialNumber = null;

    /**
     * Optional; carried under the context-specific constructed tag [0] in place of its own
     * SEQUENCE tag.
     */
    private AttributeTypeList attrTypes = null;

    public CertIdentifier() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    /**
     * Returns the bytes consumed, including tag and length. After each field codeLength is
     * compared with totalLength, and reaching it early means the remaining optional fields are
     * absent.
     */
    public int decodeBody(InputStream is, boolean berDecodeLength)
            throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;

        codeLength += sequenceTag.decodeAndCheck(is);
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceLength = length.val;
        // totalLength is measured from the first tag byte: a one-byte tag and a one-byte length of
        // 10 give codeLength 2 and totalLength 12.
        int totalLength = codeLength + sequenceLength;

        // The tag is read before the choice is created and passed to decodeChoice, so the
        // alternative can be selected from it.
        codeLength += berTag.decode(is);
        value = new AttributeCertificateValueChoice();
        codeLength += value.decodeChoice(is, berTag);

        if (codeLength == totalLength) {
            return totalLength;
        }

        codeLength += berTag.decode(is);
        issuer = new DistinguishedName();
        int tlvByteCount;
        // A zero count means the tag just read is not an issuer. berTag is then kept and tested
        // below against the serial number and [0] tags without reading a new one.
        codeLength += tlvByteCount = issuer.decodeWithTag(is, berTag);
        if (tlvByteCount == 0) {
            issuer = null;
        }
        else {
            if (codeLength == totalLength) {
                return totalLength;
            }
            codeLength += berTag.decode(is);
        }

        if (berTag.equals(IntegerValue.tag)) {
            serialNumber = new IntegerValue();
            // false because the INTEGER tag is already in berTag.
            codeLength += serialNumber.decode(is, false);
            if (codeLength == totalLength) {
                return totalLength;
            }
            codeLength += berTag.decode(is);
        }

        // Class 128 is context-specific, so this matches the 0xA0 byte that encodeBody writes.
        if (berTag.equals(128, BerTag.CONSTRUCTED, 0)) {
            attrTypes = new AttributeTypeList();
            // With false, AttributeTypeList skips its SEQUENCE tag check and starts at the length,
            // because [0] took that tag's place.
            codeLength += attrTypes.decodeBody(is, false);
            if (codeLength == totalLength) {
                return totalLength;
            }
        }

        // Reached when bytes remain after the last recognised field, or when a tag matches no
        // optional field. The reported actual length is codeLength minus the header: with
        // sequenceLength 10, totalLength 12 and codeLength 14 it prints 12.
        throw new IOException("Unexpected end of sequence, length tag: "
                + sequenceLength + ", actual sequence length: " + (codeLength - totalLength + sequenceLength));
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeBody(os, true);
    }

    /**
     * Writes content last field first, then its length and the SEQUENCE tag, because the length is
     * known only after the content is written. The bytes come out in order only on a stream filled
     * back to front.
     */
    public int encodeBody(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        if (attrTypes != null) {
            // false leaves out the list's own SEQUENCE tag, so the single [0] byte written next
            // stands in for it.
            codeLength += attrTypes.encodeBody(os, false);
            // context-specific constructed tag [0]
            os.write(0xA0);
            codeLength += 1;
        }
        if (serialNumber != null) {
            codeLength += serialNumber.encode(os, true);
        }
        if (issuer != null) {
            codeLength += issuer.encode(os);
        }
        codeLength += value.encode(os);

        // The length counts only the content bytes gathered so far, not the tag written after it.
        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * With indentLevel 0 and only value set, the output is an opening brace, a newline, one tab,
     * "value: ...", a newline and a closing brace. Each set optional field adds ",\n" and
     * indentLevel + 1 tabs before its name.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");

        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            value.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("value: <empty-required-field>");
        }

        if (issuer != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            sb.append("issuer: ");
            issuer.appendTo(sb, indentLevel + 1);
        }

        if (serialNumber != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            // serialNumber is printed through its toString rather than appendTo, so it gets no
            // nested indentation.
            sb.append("serialNumber: ").append(serialNumber);
        }

        if (attrTypes != null) {
            sb.append(",\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            sb.append("attrTypes: ");
            attrTypes.appendTo(sb, indentLevel + 1);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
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
     * A SEQUENCE OF object identifiers; CertIdentifier decodes and encodes it without its SEQUENCE
     * tag, under [0].
     */
    public final static class AttributeTypeList
            implements Serializable, BerType {

        private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

        private byte[] encodedBytes = null;

        /**
         * Filled by decodeBody in stream order; encodeBody walks it in reverse index order.
         */
        private List<BerObjectIdentifier> identifiers = null;

        public AttributeTypeList() {
            identifiers = new ArrayList<BerObjectIdentifier>();
        }

        @Override
        public int decode(InputStream is) throws IOException {
            return decodeBody(is, true);
        }

        /**
         * Here berDecodeLength decides whether the SEQUENCE tag is read and checked; the length is
         * always read. A length of 0 leaves the loop unrun and adds no elements.
         */
        public int decodeBody(InputStream is, boolean berDecodeLength)
                throws IOException {

            int codeLength = 0;

            if (berDecodeLength) {
                codeLength += sequenceTag.decodeAndCheck(is);
            }

            BerLength length = new BerLength();
            codeLength += length.decode(is);
            int decodedLength = 0;
            while (decodedLength < length.val) {
                BerObjectIdentifier element = new BerObjectIdentifier();
                // Each element is decoded with its own tag, and its byte count moves the loop
                // toward the declared length.
                decodedLength += element.decode(is, true);
                // Elements are appended to the list created in the constructor.
                identifiers.add(element);
            }
            codeLength += decodedLength;

            // Only possible when the last element runs past the declared length, since the loop
            // stops once decodedLength reaches or passes it. For example, a declared 10 with
            // elements of 6 and 6 bytes gives 12 and throws.
            if (decodedLength != length.val) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected "
                        + length.val
                        + " but has "
                        + decodedLength);
            }

            return codeLength;
        }

        @Override
        public int encode(OutputStream os) throws IOException {
            return encodeBody(os, true);
        }

        public int encodeBody(OutputStream os, boolean withTag) throws IOException {
            int codeLength = 0;
            // Last to first, so that written back to front the identifiers end up in list order.
            for (int i = identifiers.size() - 1; i >= 0; i--) {
                codeLength += identifiers.get(i).encode(os, true);
            }
            codeLength += BerLength.encodeLength(os, codeLength);
            // With withTag false only the elements and their length are written, leaving the
            // caller to supply the [0] tag.
            if (withTag) {
                codeLength += sequenceTag.encode(os);
            }
            return codeLength;
        }

        /**
         * Separates identifiers with a comma and a newline, each indented by indentLevel + 1 tabs.
         * An empty list still yields an indented blank line between the braces.
         */
        public void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            for (int j = 0; j < indentLevel + 1; j++) {
                sb.append("\t");
            }
            if (identifiers == null) {
                sb.append("null");
            }
            else {
                Iterator<BerObjectIdentifier> iterator = identifiers.iterator();
                if (iterator.hasNext()) {
                    sb.append(iterator.next());
                    while (iterator.hasNext()) {
                        sb.append(",\n");
                        for (int i = 0; i < indentLevel + 1; i++) {
                            sb.append("\t");
                        }
                        sb.append(iterator.next());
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
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

    }

}
