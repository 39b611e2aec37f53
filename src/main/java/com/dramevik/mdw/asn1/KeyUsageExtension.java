/*
 * Reads and writes a BER SEQUENCE that holds at most one nested SEQUENCE of object identifiers,
 * and renders both as indented text. decodeSequence consumes the outer tag and length, then hands
 * the inner content to KeyPurposeIdList.decodeIdentifiers, which reads OID elements until their
 * byte counts reach the declared length. Encoding runs the other way: the inner list writes its
 * identifiers from last to first, then its length and tag, and the outer sequence adds its own
 * length and tag after that. Each decode and encode method returns the number of bytes it consumed
 * or wrote, and callers add these counts together to check lengths.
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

public final class KeyUsageExtension implements Serializable, BerType {

    /**
     * Universal, constructed, number 16: the SEQUENCE tag, checked on decode and written on encode
     * when withTag is true.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;

    /**
     * Stays null when the decoded sequence is empty, and appendTo and encodeSequence then leave it
     * out.
     */
    private KeyPurposeIdList extKeyUsage = null;

    /**
     * Returns the bytes consumed: the outer tag when withTag is true, the length field, and the
     * whole content, because totalLength is added up front. For example, a 1-byte tag, a 1-byte
     * length and 12 content bytes give 14. The content must be exactly one KeyPurposeIdList whose
     * tag and inner bytes add up to totalLength; any other tag, or a length mismatch, throws
     * IOException.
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
    
        // A zero-length sequence is accepted and leaves extKeyUsage null.
        if (totalLength==0){
            return codeLength;
        }
        subCodeLength += berTag.decode(reverseIs);
        if(berTag.equals(KeyPurposeIdList.sequenceTag)){
            extKeyUsage = new KeyPurposeIdList();
            // The tag was already read above, so the list is decoded without it, and subCodeLength
            // then counts that tag plus the list's length field and content.
            subCodeLength += extKeyUsage.decodeIdentifiers(reverseIs, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }

        }
        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }
    /**
     * Writes the list first, then a length covering the bytes written so far, then the tag. With
     * extKeyUsage null the content is empty, so a zero length is written, which decodeSequence
     * accepts through its zero-length branch.
     */
    public final int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {
        int codeLength = 0;
        if (extKeyUsage != null) {
            codeLength += extKeyUsage.encodeIdentifiers(reverseOS, true);
        }
        
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
        
        if (withTag) {
            // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 16
            codeLength += sequenceTag.encode(reverseOS);
        }
        
        return codeLength;
    }
    
    /**
     * Puts the field on its own line indented by indentLevel+1 tabs and the closing brace at
     * indentLevel tabs; with no list the result is just an opening brace, a newline and a closing
     * brace.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        if (extKeyUsage != null) {
            sb.append("\n");
            for (int j = 0; j <= indentLevel; j++) {
                sb.append("\t");
            }
            sb.append("extKeyUsage: ");
            extKeyUsage.appendTo(sb, indentLevel+1);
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
        return encodeSequence(reverseOS, true);
    }
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
    
    /**
     * SEQUENCE OF object identifiers; decoding appends to the list created in the constructor, so
     * decoding twice into one instance keeps the earlier entries.
     */
    public final static class KeyPurposeIdList implements Serializable, BerType {
        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        private byte[] encoded = null;

        private List<BerObjectIdentifier> identifiers = null;

        public KeyPurposeIdList() {
            identifiers = new ArrayList<BerObjectIdentifier>();
        }
        /**
         * Reads OID elements, each with its own tag, until their summed sizes reach the declared
         * length; an element that runs past that length ends the loop with a sum larger than
         * totalLength and throws. Returns the length-field bytes plus the content, plus the tag
         * when withTag is true.
         */
        public final int decodeIdentifiers(InputStream reverseIs, boolean withTag) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;
            BerLength length = new BerLength();

            if (withTag) {
                codeLength += sequenceTag.decodeAndCheck(reverseIs);
            }

            codeLength += length.decode(reverseIs);
            int totalLength = length.val;

            while (subCodeLength < totalLength) {
                // inner element
                BerObjectIdentifier element = new BerObjectIdentifier();
                subCodeLength += element.decode(reverseIs, true);
                identifiers.add(element);
            }

            if (subCodeLength != totalLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + subCodeLength);
            }
            codeLength += subCodeLength;

            return codeLength;
        }
        public final int encodeIdentifiers(OutputStream reverseOS, boolean withTag) throws IOException {
            int codeLength = 0;
            // Iterates from the last identifier to the first, the reverse of the order in which
            // decodeIdentifiers adds them.
            for (int i = identifiers.size() - 1; i >= 0; i--) {
                codeLength += identifiers.get(i).encode(reverseOS, true);
            }

            // The tag is written in every case, whatever withTag says.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 16
            codeLength += sequenceTag.encode(reverseOS);

            return codeLength;
        }
        /**
         * Identifiers are separated by a comma and a newline and indented by indentLevel+1 tabs;
         * an empty list prints only the indent line between the braces.
         */
        public final void appendTo(StringBuilder sb, int indentLevel) {
            sb.append("{\n");
            for (int j = 0; j <= indentLevel; j++) {
                sb.append("\t");
            }
            if(identifiers == null)
                sb.append("null");
            else {
                Iterator<BerObjectIdentifier> it = identifiers.iterator();
                if (it.hasNext()) {
                    BerObjectIdentifier obj = it.next();
                    while(true) {
                        sb.append(obj);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int j = 0; j <= indentLevel; j++) {
                                sb.append("\t");
                            }
                            obj = it.next();
                        } else {
                            break;
                        }
                    }
                }
            }
            sb.append("\n");
            for (int j = 0; j < indentLevel; j++) {
                sb.append("\t");
            }
            sb.append("}");
        }
        @Override
        public final int decode(InputStream reverseIs) throws IOException {

            return decodeIdentifiers(reverseIs, true);
        }
        @Override
        public final int encode(OutputStream reverseOS) throws IOException {
            return encodeIdentifiers(reverseOS, true);
        }
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }
    }
}
