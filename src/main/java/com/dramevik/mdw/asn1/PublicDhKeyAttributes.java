/*
 * Decodes and encodes a BER SEQUENCE made of a DH public key value followed by optional key
 * information. decodeSequence reads the sequence header, passes each element's already-read tag to
 * the matching CHOICE type, and checks that the content octets add up to the declared length.
 * encodeSequence writes the same pieces back to front into a reverse-writing stream. decode,
 * encode and toString are thin wrappers, and the two coding wrappers always pass withTag true.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE holding a mandatory value and an optional keyInfo, both CHOICE types; its tag is
 * universal constructed 0x10.
 */
public final class PublicDhKeyAttributes implements Serializable, BerType {

    /**
     * Used by decode, which checks the incoming tag against it, and by encode, which writes it
     * last so that it lands at the front.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
            BerTag.CONSTRUCTED, 0x10);

    private byte[] rawBytes = null;
    private DhPublicKeyValue value = null;
    private ParamsOrReferenceChoice keyInfo = null;

    
    public final int decodeSequence(InputStream is, boolean withTag)
            throws IOException {

        int codeLength = 0;
        // Counts only the content octets after the header, so that it can be compared with the
        // declared length.
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        // the sequence tag is always read, whatever withTag says
        codeLength += sequenceTag.decodeAndCheck(is);

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        // For example, a length of 10 after a 2-byte header gives sequenceLength = 12, the full
        // byte count returned to the caller.
        int totalLength = length.val;
        int sequenceLength = codeLength + totalLength;

        // The first element's tag is read here and handed to the CHOICE, so the choice must not
        // read it again.
        subCodeLength += berTag.decode(is);

        value = new DhPublicKeyValue();
        subCodeLength += value.decodeChoice(is, berTag);
        // The counts match only when the value exactly fills the declared length; if it overruns,
        // the keyInfo parse reads past the end.
        if (subCodeLength == totalLength) {
            // OPTIONAL sequence parts are missing.
            return sequenceLength;
        }

        // Any remaining bytes are treated as keyInfo, which must match exactly, or an IOException
        // is thrown.
        subCodeLength += berTag.decode(is);

        keyInfo = new ParamsOrReferenceChoice();
        // Like value, keyInfo receives the tag that was already read above.
        subCodeLength += keyInfo.decodeChoice(is, berTag);

        if (subCodeLength != totalLength) {
            throw new IOException("Unexpected end of sequence, length tag: "
                    + totalLength + ", actual sequence length: " + subCodeLength);
        }

        // Returns the header plus the declared length, which equals the bytes actually read once
        // the check above has passed.
        return sequenceLength;
    }

    
    /**
     * Elements are written in reverse order, keyInfo first, because the output stream is filled
     * back to front; the length and tag go last so they end up in front. A null value throws a
     * NullPointerException.
     */
    public final int encodeSequence(OutputStream reverseOS,
            boolean withTag) throws IOException {

        int codeLength = 0;

        if (keyInfo != null) {
            codeLength += keyInfo.encode(reverseOS);
        }
        codeLength += value.encode(reverseOS);

        // The length covers only the element bytes, because the tag is added afterwards; for
        // example, 12 content octets give the length byte 0x0C and a total of 14 once the tag is
        // added.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        codeLength += sequenceTag.encode(reverseOS);

        return codeLength;
    }

    public final DhPublicKeyValue getValue() {
        return value;
    }

    /**
     * Fields are written one per line, each indented by one tab more than the closing brace.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        
        sb.append("{");
        sb.append("\n");
        
        for(int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        // mandatory field
        if (value != null) {
            sb.append("value: ");
            value.appendIndented(sb, indentLevel + 1);
        }
        else {
            // Printed instead of failing, so toString still works on a partly built object.
            sb.append("value: <empty-required-field>");
        }

        // optional field
        if (keyInfo != null) {
            sb.append(",");
            sb.append("\n");
            for(int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyInfo: ");
            keyInfo.appendTo(sb, indentLevel + 1);
        }

        sb.append("\n");
        for(int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }
    
    public final ParamsOrReferenceChoice getKeyInfo() {
        return keyInfo;
    }
    
    @Override
    public final int decode(InputStream is) throws IOException {

        // Both sequence methods read or write the sequence tag whatever withTag says, so passing
        // true matches what they actually do.
        return decodeSequence(is, true);
    }

    @Override
    public final int encode(OutputStream reverseOS) throws IOException {

        return encodeSequence(reverseOS, true);
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        // Starts at level 0, which puts the closing brace at the left margin.
        appendTo(sb, 0);
        return sb.toString();
    }
}
