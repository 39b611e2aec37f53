/*
 * Decodes, encodes and prints a BER CHOICE between a plain URL string and a URL paired with a
 * digest. The plain URL is itself a CHOICE, StringChoice, between PrintableString and IA5String.
 * The other alternative, UrlWithDigest, is a SEQUENCE of an IA5String and a DigestInfo, carried
 * under context tag 3 in place of its universal SEQUENCE tag. Decoding reads one tag and offers it
 * to each alternative in turn; a choice decoder that is given a tag by its caller returns 0 when
 * nothing matches, which lets the outer choice move on to its next alternative. Encoding picks one
 * set field and writes it, and fails if none is set.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;
import org.openmuc.mdw.jasn1.ber.types.string.BerIA5String;
import org.openmuc.mdw.jasn1.ber.types.string.BerPrintableString;

public final class UrlChoice implements Serializable, BerType {

    private byte[] encoded = null;

    /**
     * decodeChoice sets at most one of these two fields, and the field that is set decides the
     * alternative.
     */
    private StringChoice url = null;
    private UrlWithDigest urlWithDigest = null;

    /**
     * With passedTag null, the tag is read from the stream, its bytes are counted in the result,
     * and an unmatched tag throws. With a passedTag, the caller has already read and counted the
     * tag, so only the content bytes are returned, and 0 signals no match instead of an exception.
     */
    public final int decodeChoice(InputStream reverseIs, BerTag passedTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = passedTag;
    
        if (berTag == null) {
            berTag = new BerTag();
            codeLength += berTag.decode(reverseIs);
        }
    
        // is some choice selected?
        boolean somethingWasSelected = false;

        subCodeLength = 0;
        url = new StringChoice();
        // Passing the tag in makes StringChoice return 0 instead of throwing when the tag is
        // neither string type.
        subCodeLength += url.decodeChoice(reverseIs, berTag);
        if (subCodeLength != 0) {  // some element of choice was selected
            codeLength += subCodeLength;
            somethingWasSelected = true;
        }
        else {
            // Without this reset, appendTo would report the url alternative for an empty
            // StringChoice.
            url = null;
        }

        if (!somethingWasSelected) {
            subCodeLength = 0;
            // Context-specific constructed tag 3 replaces UrlWithDigest's own SEQUENCE tag, so its
            // sequence is decoded with withTag false.
            if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0x03)) {
                urlWithDigest = new UrlWithDigest();
                subCodeLength += urlWithDigest.decodeSequence(reverseIs, false);
                codeLength += subCodeLength;
                somethingWasSelected = true;
            }
        }
    
        if (somethingWasSelected) {
            return codeLength;
        }
        else if (passedTag == null) {
            throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
        }
        else {
            return 0;
        }
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
    
        if(url != null) {
            sb.append("url: ");
            url.appendTo(sb);
        }
        else if(urlWithDigest != null) {
            sb.append("urlWithDigest: ");
            urlWithDigest.appendTo(sb, indentLevel+1);
        }
        else {
            sb.append("<none>");
        }
    }

    @Override
    public final int decode(InputStream reverseIs) throws IOException {
        return decodeChoice(reverseIs, null);
    }
    /**
     * urlWithDigest is checked first, so if both fields were set, it alone would be written.
     */
    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        int codeLength = 0;
    
        if (urlWithDigest != null) {
            // Content and length are written before the tag byte, and the returned count adds 1
            // for that byte; for example, 20 content bytes with a 1-byte length give 21 from
            // encodeSequence and 22 in all.
            codeLength += urlWithDigest.encodeSequence(reverseOS, false);
            // write tag: CONTEXT_CLASS, CONSTRUCTED, 3
            reverseOS.write(0xA3);
            codeLength += 1;
        }
        else if (url != null) {
            codeLength += url.encode(reverseOS);

        }
        else {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
    
    /**
     * CHOICE between PrintableString and IA5String, with the same passedTag rule as
     * UrlChoice.decodeChoice: a tag supplied by the caller yields 0 on no match, and a tag read
     * here yields an exception.
     */
    public static final class StringChoice implements Serializable, BerType {
    
        private byte[] encoded = null;
        
        private BerPrintableString printable = null;
        private BerIA5String ia5 = null;
        
        public StringChoice() {
        }
        public final int decodeChoice(InputStream reverseIs, BerTag passedTag) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            BerTag berTag = passedTag;
        
            if (berTag == null) {
                berTag = new BerTag();
                codeLength += berTag.decode(reverseIs);
            }
        
            // is some choice selected?
            boolean somethingWasSelected = false;
        
            subCodeLength = 0;
            // Each string is decoded untagged because its tag is already known, and only the
            // matching field is created.
            if (berTag.equals(BerPrintableString.tag)) {
                printable = new BerPrintableString();
                subCodeLength += printable.decode(reverseIs, false);
                codeLength += subCodeLength;
                somethingWasSelected = true;
            }
        
            if (!somethingWasSelected) {
                subCodeLength = 0;
                if (berTag.equals(BerIA5String.tag)) {
                    ia5 = new BerIA5String();
                    subCodeLength += ia5.decode(reverseIs, false);
                    codeLength += subCodeLength;
                    somethingWasSelected = true;
                }
            }
        
            if (somethingWasSelected) {
                return codeLength;
            }
            else if (passedTag == null) {
                throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
            }
            else {
                return 0;
            }
        }
        public final void appendTo(StringBuilder sb) {
        
            if(printable != null) {
                sb.append("printable: ").append(printable);
            }
            else if(ia5 != null) {
                sb.append("ia5: ").append(ia5);
            }
            else {
                sb.append("<none>");
            }
        }
        @Override
        public final int decode(InputStream reverseIs) throws IOException {
        
            return decodeChoice(reverseIs, null);
        }
        /**
         * Checks ia5 before printable, so on an instance where both are set, ia5 is the one
         * written.
         */
        @Override
        public final int encode(OutputStream reverseOS) throws IOException {
            int codeLength = 0;
        
            if (ia5 != null) {
                codeLength += ia5.encode(reverseOS, true);
            }
            else if (printable != null) {
                codeLength += printable.encode(reverseOS, true);
            }
            else {
                throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
            }

            return codeLength;
        }
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb);
            return sb.toString();
        }
    }

    /**
     * SEQUENCE of an IA5String URL and a DigestInfo, both required; UrlChoice decodes and encodes
     * it without this SEQUENCE tag and uses context tag 3 instead.
     */
    public final static class UrlWithDigest implements Serializable, BerType {
        private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        private byte[] encoded = null;

        private BerIA5String url = null;
        private DigestInfo digest = null;
        public UrlWithDigest() {
        }
        /**
         * Returns the bytes consumed, including the length field and, when withTag is true, the
         * tag. Reads the IA5String tag and body, then the DigestInfo tag and its untagged
         * sequence; a wrong tag, or a content sum other than totalLength, throws IOException.
         */
        public final int decodeSequence(InputStream reverseIs, boolean withTag) throws java.io.IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            BerLength length = new BerLength();
            BerTag berTag = new BerTag();

        
            if (withTag) {
                codeLength += sequenceTag.decodeAndCheck(reverseIs);
            }

            codeLength += length.decode(reverseIs);
            int totalLength = length.val;
            codeLength += totalLength;
        
            subCodeLength += berTag.decode(reverseIs);
            if (!berTag.equals(BerIA5String.tag)) {
                throw new java.io.IOException("Tag does not match the mandatory sequence element tag.");
            }
            url = new BerIA5String();
            subCodeLength += url.decode(reverseIs, false);

            subCodeLength += berTag.decode(reverseIs);
            if(berTag.equals(DigestInfo.sequenceTag)){
                digest = new DigestInfo();
                subCodeLength += digest.decodeSequence(reverseIs, false);
                if (subCodeLength == totalLength) {
                    return codeLength;
                }

            }
            throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
        }
        /**
         * Writes digest with its SEQUENCE tag, then url, the reverse of decode order, then the
         * length over both; both fields must be non-null.
         */
        public final int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {
            int codeLength = 0;
            codeLength += digest.encodeSequence(reverseOS, true);
            codeLength += url.encode(reverseOS, true);
        
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
        
            if (withTag) {
                // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 16
                codeLength += sequenceTag.encode(reverseOS);
            }

            return codeLength;
        }
        /**
         * Missing fields print as placeholders, and digest is nested one indent level deeper than
         * this sequence's fields.
         */
        public final void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{");
            sb.append("\n");
            for (int j = 0; j <= indentLevel; j++) {
                sb.append("\t");
            }
            if (url != null) {
                sb.append("url: ").append(url);
            }else {
                sb.append("url: <empty-required-field>");
            }
            sb.append(",\n");
            for (int j = 0; j <= indentLevel; j++) {
                sb.append("\t");
            }
            if (digest != null) {
                sb.append("digest: ");
                digest.appendTo(sb, indentLevel+1);
            }else {
                sb.append("digest: <empty-required-field>");
            }
            sb.append("\n");
            for (int j = 0; j < indentLevel; j++) {
                sb.append("\t");
            }
            sb.append("}");
        }

        @Override
        public final int decode(InputStream reverseIs) throws IOException {
        
            return decodeSequence(reverseIs, true);
        }
        @Override
        public final int encode(OutputStream reverseOS) throws IOException {
            return encodeSequence(reverseOS,true);
        }
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }
    }
}
