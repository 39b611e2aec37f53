/*
 * Reads and writes one BER structure under application tag 1. It holds a required octet string and
 * up to three optional members: a UTF-8 label, a second octet string and a nested
 * SecurityInfoEntry. Decoding fills the fields from a stream in a fixed member order and stops as
 * soon as the bytes consumed match the declared length. Encoding emits the present members last to
 * first, then the length and the tag. The getters expose the decoded fields, and toString renders
 * them through appendIndented.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;
import org.openmuc.mdw.jasn1.ber.types.string.BerUTF8String;

public final class ApplicationDescriptor implements Serializable, BerType {

    /**
     * Application class, constructed, number 1; as one identifier byte that is 0x40 | 0x20 | 1 =
     * 0x61.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 1);

    private byte[] encodedBytes = null;

    private BerOctetString aid = null;
    private BerUTF8String label = null;
    private BerOctetString path = null;
    private SecurityInfoEntry ddo = null;

    public ApplicationDescriptor() {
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
        // totalLength is what the caller is told was consumed: the tag and length bytes plus the
        // declared content length, e.g. 1 + 1 + 20 = 22 for a 20-byte body.
        int totalLength = codeLength + sequenceLength;

        int subCodeLength = 0;
        subCodeLength += berTag.decode(is);

        // The first member must carry application primitive tag 15; any other tag fails at once,
        // because aid is not optional.
        if (!berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15)) {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }
        aid = new BerOctetString();
        // The tag has already been consumed, so the value is decoded without it (false).
        subCodeLength += aid.decode(is, false);

        // Each return point checks that the consumed byte count equals the declared length
        // exactly; this is the only way the later optional members can be absent.
        if (subCodeLength == sequenceLength) {
            return totalLength;
        }

        subCodeLength += berTag.decode(is);

        // Optional members are tried in the fixed order label (16), path (17), ddo (constructed
        // 19); a member that arrives out of that order matches no later test and ends in the
        // exception below.
        if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 16)) {

            label = new BerUTF8String();
            subCodeLength += label.decode(is, false);

            if (subCodeLength == sequenceLength) {
                return totalLength;
            }

            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 17)) {

            path = new BerOctetString();
            subCodeLength += path.decode(is, false);

            if (subCodeLength == sequenceLength) {
                return totalLength;
            }

            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 19)) {

            ddo = new SecurityInfoEntry();
            subCodeLength += ddo.decodeSequence(is, false);

            if (subCodeLength == sequenceLength) {
                return totalLength;
            }
        }
        // Reached when a tag matches no remaining member, or when the consumed count never lands
        // exactly on the declared length.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + subCodeLength);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    // The sequence tag is always written, regardless of the flag.
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        // Members are written back to front: each value first, then its one-byte tag, and the
        // sequence length and tag last, so the bytes form BER in the usual order only once the
        // written output is reversed.
        int codeLength = 0;

        if (ddo != null) {
            codeLength += ddo.encodeSequence(os, false);

            // 0x73 = application 0x40 | constructed 0x20 | 19, the tag the decoder checks for ddo.
            os.write(0x73);
            codeLength += 1;
        }

        if (path != null) {
            codeLength += path.encode(os, false);

            // 0x51 = application 0x40 | 17, primitive, matching the path tag in decodeSequence.
            os.write(0x51);
            codeLength += 1;
        }

        if (label != null) {
            codeLength += label.encode(os, false);

            // 0x50 = application 0x40 | 16, the label tag.
            os.write(0x50);
            codeLength += 1;
        }

        // aid is written without a null check, so it must be set before encoding.
        codeLength += aid.encode(os, false);

        // 0x4F = application 0x40 | 15, the required aid tag.
        os.write(0x4F);
        codeLength += 1;

        // The length covers all member bytes written so far, and is computed before its own bytes
        // are added to codeLength.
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
        // A missing required aid is shown with a placeholder rather than skipped.
        if (aid != null) {
            sb.append("aid: ").append(aid);
        } else {
            sb.append("aid: <empty-required-field>");
        }

        if (label != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("label: ").append(label);
        }

        if (path != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("path: ").append(path);
        }

        if (ddo != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("ddo: ");
            ddo.appendTo(sb, indentLevel + 1);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    public final BerOctetString getAid() {
        return aid;
    }

    public final BerUTF8String getLabel() {
        return label;
    }

    public final BerOctetString getPath() {
        return path;
    }

    public final SecurityInfoEntry getDdo() {
        return ddo;
    }
}
