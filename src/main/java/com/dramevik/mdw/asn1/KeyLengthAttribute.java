/*
 * Decodes and encodes a universal SEQUENCE that holds at most one INTEGER key length. An empty
 * body leaves keyLength null. Otherwise the body must be exactly one INTEGER, and any other tag or
 * leftover byte raises an IOException. Encoding writes the optional INTEGER with its tag, then the
 * length and the SEQUENCE tag, back to front like the other classes here.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyLengthAttribute implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encodedBytes = null;

    private BerInteger keyLength = null;

    public KeyLengthAttribute() {
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    // The sequence tag is always read, regardless of the flag.
    public final int decodeSequence(InputStream is, boolean expectSequenceTag) throws IOException {

        BerTag berTag = new BerTag();
        int codeLength = 0;

        codeLength += sequenceTag.decodeAndCheck(is);

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceLength = length.val;
        int totalLength = codeLength + sequenceLength;

        // Empty sequence: with no keyLength the encoder emits 30 00, and decoding those bytes
        // returns 2 with keyLength still null.
        if (sequenceLength == 0) {
            return totalLength;
        }

        int subCodeLength = 0;
        subCodeLength += berTag.decode(is);

        // Any first tag other than INTEGER drops straight to the exception.
        if (berTag.equals(BerInteger.tag)) {

            keyLength = new BerInteger();
            subCodeLength += keyLength.decode(is, false);

            if (subCodeLength == sequenceLength) {
                return totalLength;
            }
        }
        throw new IOException(
                "Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + subCodeLength);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    // The sequence tag is always written, regardless of the flag.
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        if (keyLength != null) {
            // true includes the INTEGER tag, as no separate tag byte is written for it.
            codeLength += keyLength.encode(os, true);
        }

        // With keyLength null, codeLength is 0 here, so a zero length byte and then 0x30 are
        // written and the method returns 2.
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
        if (keyLength != null) {
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            // Printed under the label keyLen rather than the field name.
            sb.append("keyLen: ").append(keyLength);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

}
