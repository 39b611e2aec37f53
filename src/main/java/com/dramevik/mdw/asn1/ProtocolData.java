/*
 * Converts a BER SEQUENCE made of an object identifier followed by one required and one optional
 * element of any type, and prints it. decodeSequence reads each element's tag first and hands it
 * to BerAny, so the two data elements accept whatever tag they carry. encodeSequence writes them
 * in reverse, ahead of the length and the SEQUENCE tag, into a back-to-front stream.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ProtocolData implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);  /* [UNIVERSAL 16] IMPLICIT */

    private byte[] encodedBytes = null;

    // REQUIRED
    private BerObjectIdentifier protocol = null;
    // REQUIRED
    private BerAny requiredData = null;
    // OPTIONAL
    private BerAny optionalData = null;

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
        // The return value is fixed here as the header bytes plus the declared length;
        // subCodeLength only detects where the sequence ends.
        codeLength += totalLength;

        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerObjectIdentifier.tag)) {
            protocol = new BerObjectIdentifier();
            subCodeLength += protocol.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // The tag just read is passed to BerAny, which decodes the element under that tag instead
        // of checking for a fixed one. The optional element is absent when this one ends the
        // sequence.
        subCodeLength += berTag.decode(is);
        requiredData = new BerAny();
        subCodeLength += requiredData.decode(is, berTag);

        // End of sequence is reached, return
        if (subCodeLength == totalLength) {
            return codeLength;
        }

        // Only one optional element fits, so any bytes after it lead to the exception below.
        subCodeLength += berTag.decode(is);
        optionalData = new BerAny();
        subCodeLength += optionalData.decode(is, berTag);

        // End of sequence is reached
        if (subCodeLength == totalLength) {
            return codeLength;
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Writes back to front: optionalData, then requiredData, then protocol, then the length and
     * tag, so the forward order matches decodeSequence. protocol and requiredData are used without
     * null checks and must be set.
     */
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        if (optionalData != null) {
            codeLength += optionalData.encode(os);
        }
        codeLength += requiredData.encode(os);
        codeLength += protocol.encode(os, true);

        /* write tag: SEQUENCE*/
        codeLength += BerLength.encodeLength(os, codeLength);
        codeLength += sequenceTag.encode(os);

        return codeLength;
    }

    public final BerObjectIdentifier getProtocol() {
        return protocol;
    }

    /**
     * Unset required fields print as <empty-required-field> instead of failing.
     */
    public final void appendTo(StringBuilder sb, int tabCount) {

        int i;
        sb.append("{");

        sb.append("\n");
        for (i = 0; i < tabCount + 1; i++) {
            sb.append("\t");
        }

        if (protocol != null) {
            sb.append("protocol: ").append(protocol);
        }
        else {
            sb.append("protocol: <empty-required-field>");
        }

        sb.append(",\n");
        for (i = 0; i < tabCount + 1; i++) {
            sb.append("\t");
        }

        if (requiredData != null) {
            sb.append("requiredData: ").append(requiredData);
        }
        else {
            sb.append("requiredData: <empty-required-field>");
        }

        if (optionalData != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("optionalData: ").append(optionalData);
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
