/*
 * Holds a SEQUENCE made of a mandatory BIT STRING of flags followed by an optional OBJECT
 * IDENTIFIER, and converts it to and from BER. decodeSequence fills the two fields from a stream,
 * and encodeSequence writes them back into a reverse output stream. appendTo renders them as
 * indented text for toString. decode and encode are the tagged entry points reached through the
 * BerType interface.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerBitString;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyUsageConstraints implements Serializable, BerType {

    /**
     * Universal class, constructed, number 0x10 is the standard ASN.1 SEQUENCE tag, and it is
     * checked or written only when withTag is true.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
            BerTag.CONSTRUCTED, 0x10);

    private byte[] rawBytes = null;
    private BerBitString flags = null;
    private BerObjectIdentifier refOid = null;

    /**
     * Returns the bytes consumed by the whole SEQUENCE, including its tag (when withTag) and its
     * length header. Element bytes are counted separately in subCodeLength and compared with the
     * declared length to detect where the sequence ends.
     */
    public final int decodeSequence(InputStream is, boolean withTag)
            throws IOException {

        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        int totalLength = length.val;
        // Example: a 1-byte tag and a 1-byte length in front of 7 content bytes give codeLength 2,
        // totalLength 7 and a return value of 9.
        int sequenceLength = codeLength + totalLength;

        subCodeLength += berTag.decode(is);

        if (!berTag.equals(BerBitString.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        flags = new BerBitString();
        subCodeLength += flags.decode(is, false);
        // Element tags are included in subCodeLength, so equality here means that the content held
        // exactly the flags element.
        if (subCodeLength == totalLength) {
            // OPTIONAL sequence parts are missing.
            return sequenceLength;
        }

        subCodeLength += berTag.decode(is);

        // Any other tag, or an OID that does not end exactly at the declared length, falls through
        // to the exception below.
        if (berTag.equals(BerObjectIdentifier.tag)) {
            refOid = new BerObjectIdentifier();
            subCodeLength += refOid.decode(is, false);
            if (subCodeLength == totalLength) {
                return sequenceLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: "
                + totalLength + ", actual sequence length: " + subCodeLength);
    }

    /**
     * reverseOS is filled from the end backwards, so the last element is written first, and the
     * length and tag are written after the content they precede on the wire. flags must be set
     * before this is called.
     */
    public final int encodeSequence(OutputStream reverseOS,
            boolean withTag) throws IOException {

        int codeLength = 0;

        if (refOid != null) {
            codeLength += refOid.encode(reverseOS, true);
        }
        codeLength += flags.encode(reverseOS, true);

        // The length header covers only the content bytes counted so far, not the tag that is
        // written next.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }

    /**
     * Prints flags on one line indented by indentLevel+1 tabs and refOid, when present, on the
     * next line, with the closing brace back at indentLevel.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        
        sb.append("{");
        sb.append("\n");
        
        for(int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        // mandatory field
        if (flags != null) {
            sb.append("keyUsageConstraintsFlag: ").append(flags);
        }
        else {
            sb.append("keyUsageConstraintsFlag: <empty-required-field>");
        }

        // optional field
        if (refOid != null) {
            sb.append(",");
            sb.append("\n");
            for(int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("refOID: ").append(refOid);
        }

        sb.append("\n");
        for(int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {

        return decodeSequence(is, true);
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
}
