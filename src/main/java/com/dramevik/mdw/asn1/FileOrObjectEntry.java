/*
 * Decodes and encodes a BER SEQUENCE that has one required path element surrounded by optional
 * fields: label and communicationMode before it, then protocol, cioSecurityId and the implicitly
 * tagged [0] index and [1] precondition after it. Decoding reads one tag ahead and tests it
 * against each field in declaration order, skipping absent optional ones. Encoding writes the
 * fields in reverse into a back-to-front stream, then the length and the SEQUENCE tag. appendTo
 * prints the set fields as an indented block.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class FileOrObjectEntry implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED,
            16);

    private byte[] encodedBytes = null;

    // OPTIONAL
    private UTF8Text label = null;

    // OPTIONAL
    private BitStringValue communicationMode = null;

    // REQUIRED
    private PathEntry fileOrObjectPath = null;

    // OPTIONAL
    private BerObjectIdentifier protocol = null;

    // OPTIONAL
    private BerInteger cioSecurityId = null;

    // [0] IMPLICIT INTEGER OPTIONAL
    private BerInteger index = null;

    // [1] IMPLICIT INTEGER OPTIONAL
    private BerInteger precondition = null;

    /**
     * The SEQUENCE tag is read and checked first. The return value covers the tag, the length and
     * the declared content length, so subCodeLength matters only for the end-of-sequence checks.
     */
    public final int decodeSequence(InputStream is, boolean withTag) throws IOException {

        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        int totalLength;

        /* decode SEQUENCE tag*/
        codeLength += sequenceTag.decodeAndCheck(is);

        /* decode length of sequence*/
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        totalLength = length.val;
        // Counted up front: with a 2-byte tag-and-length header and a declared length of 20, the
        // method returns 22 once the elements add up to exactly 20.
        codeLength += totalLength;

        // The tag read here is carried forward. A matching optional branch reads the next tag,
        // while a non-matching one leaves the same tag for the following test.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(UTF8Text.tag)) {
            label = new UTF8Text();
            subCodeLength += label.decode(is, false);
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BitStringValue.tag)) {
            communicationMode = new BitStringValue();
            subCodeLength += communicationMode.decode(is, false);
            subCodeLength += berTag.decode(is);
        }

        // The path is required, so a tag that fits neither leading optional field nor the path
        // stops decoding with an error.
        if (berTag.equals(PathEntry.tag)) {
            fileOrObjectPath = new PathEntry();
            subCodeLength += fileOrObjectPath.decodeContents(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // End of sequence is reached, return
        if (subCodeLength == totalLength) {
            return codeLength;
        }

        // The remaining fields are optional, and each one that matches checks for the end of the
        // sequence before reading another tag. A tag that fits none of them, or bytes left after
        // precondition, reach the exception at the end.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerObjectIdentifier.tag)) {
            protocol = new BerObjectIdentifier();
            subCodeLength += protocol.decode(is, false);

            // End of sequence is reached, return
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerInteger.tag)) {
            cioSecurityId = new BerInteger();
            subCodeLength += cioSecurityId.decode(is, false);

            // End of sequence is reached
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }

        // Context-specific primitive tags 0 and 1 stand in place of the INTEGER tag, so the values
        // decode with withTag false.
        if (berTag.equals(128, 0, 0)) {
            index = new BerInteger();
            subCodeLength += index.decode(is, false);

            // End of sequence is reached
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(128, 0, 1)) {
            precondition = new BerInteger();
            subCodeLength += precondition.decode(is, false);

            // End of sequence is reached
            if (subCodeLength == totalLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Fields are written last to first because the stream fills back to front. The required
     * fileOrObjectPath is used without a null check, so it must be set before encoding.
     */
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        if (precondition != null) {
            codeLength += precondition.encode(os, false);
            // 0x81 is class 128 plus number 1, the primitive [1] tag that decodeSequence matches;
            // the 0x80 below is [0] for index. Each tag is written after its content so that it
            // precedes it when read forward.
            os.write(0x81);
            codeLength += 1;
        }
        if (index != null) {
            codeLength += index.encode(os, false);
            os.write(0x80);
            codeLength += 1;
        }
        if (cioSecurityId != null) {
            codeLength += cioSecurityId.encode(os, true);
        }
        if (protocol != null) {
            codeLength += protocol.encode(os, true);
        }
        codeLength += fileOrObjectPath.encodeContents(os, true);
        if (communicationMode != null) {
            codeLength += communicationMode.encode(os, true);
        }
        if (label != null) {
            codeLength += label.encode(os, true);
        }

        /* write tag: SEQUENCE*/
        codeLength += BerLength.encodeLength(os, codeLength);
        codeLength += sequenceTag.encode(os);

        return codeLength;
    }

    /**
     * The first flag puts a comma only between fields printed before the path. The path line is
     * always printed, so every later field starts with a comma.
     */
    public final void appendTo(StringBuilder sb, int tabCount) {

        int i;
        boolean first;
        sb.append("{");

        first = true;
        if (label != null) {
            sb.append("\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("label: ").append(label);
            first = false;
        }

        if (communicationMode != null) {
            if (first == false) {
                sb.append(",\n");
            }
            first = false;
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("communicationMode: ").append(communicationMode);
        }

        if (first == false) {
            sb.append(",\n");
        }

        for (i = 0; i < tabCount + 1; i++) {
            sb.append("\t");
        }

        if (fileOrObjectPath != null) {
            sb.append("fileOrObjectPath: ");
            fileOrObjectPath.appendTo(sb, tabCount + 1);
        }
        else {
            sb.append("fileOrObjectPath: <empty-required-field>");
        }

        if (protocol != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("protocol: ").append(protocol);
        }
        if (cioSecurityId != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("cioSecurityId: ").append(cioSecurityId);
        }
        if (index != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("index: ").append(index);
        }
        if (precondition != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("precondition: ").append(precondition);
        }

        sb.append("\n");
        for (i = 0; i < tabCount; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
