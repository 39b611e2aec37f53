/*
 * Decodes and encodes a universal SEQUENCE of two required members: an INTEGER type code followed
 * by a value that may carry any tag. Decoding checks the INTEGER tag, passes whatever tag comes
 * next to BerAny, and requires the two members to fill the declared length exactly. Encoding
 * writes the value, then the type, then the length and tag, producing the bytes in reverse order
 * as the other sequence classes here do.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyIdentifier implements Serializable, BerType {

    /**
     * SEQUENCE, encoded as the byte 0x30; decodeSequence reads it through the class name.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
            BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    private BerInteger idType = null;
    private BerAny idValue = null;

    public KeyIdentifier() {
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    public final int decodeSequence(InputStream is, boolean expectSequenceTag)
            throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;

        // Unlike the other decoders here, the flag is honoured: KeyIdentifiers passes true, and
        // false suits a caller that has already consumed the tag.
        if (expectSequenceTag) {
            codeLength += KeyIdentifier.sequenceTag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceLength = length.val;
        int totalLength = codeLength + sequenceLength;

        int subCodeLength = 0;
        subCodeLength += berTag.decode(is);

        if (!berTag.equals(BerInteger.tag)) {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }
        idType = new BerInteger();
        subCodeLength += idType.decode(is, false);

        // The second member may carry any tag, so the tag is read and handed to BerAny instead of
        // being checked.
        subCodeLength += berTag.decode(is);
        idValue = new BerAny();
        subCodeLength += idValue.decode(is, berTag);

        // There are no optional members, so any shortfall or excess is an error, e.g. a declared
        // length of 8 with 7 bytes consumed.
        if (subCodeLength != sequenceLength) {
            throw new IOException(
                    "Unexpected end of sequence, length tag: " + sequenceLength
                            + ", actual sequence length: " + subCodeLength
            );
        }

        return totalLength;
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    // The sequence tag is always written, regardless of the flag.
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        // The value is written first and the type second, so in reversed output the INTEGER comes
        // before the value, matching the decode order. Both fields must be non-null, as neither is
        // checked.
        codeLength += idValue.encode(os);
        // true writes the INTEGER tag, since nothing else supplies it here.
        codeLength += idType.encode(os, true);

        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += sequenceTag.encode(os);

        return codeLength;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendIndented(sb, 0);
        return sb.toString();
    }

    public final void appendIndented(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (idType != null) {
            sb.append("idType: ").append(idType);
        } else {
            sb.append("idType: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (idValue != null) {
            sb.append("idValue: ").append(idValue);
        } else {
            sb.append("idValue: <empty-required-field>");
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

}
