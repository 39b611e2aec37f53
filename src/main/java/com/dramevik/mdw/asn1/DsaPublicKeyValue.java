/*
 * Decodes and encodes a BER CHOICE between an indirect PathOrUrlChoice and a DsaPublicKeyChoice
 * carried in an explicit context-specific [0] wrapper. decodeChoice offers one tag to both
 * alternatives. PathOrUrlChoice gets it first, and only on a 0 result is the tag compared with
 * [0]. After that, the wrapper length is skipped and the inner choice reads its own tag. encode
 * writes in reverse: inner choice, then wrapper length, then tag byte. appendTo and toString show
 * whichever alternative is set.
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
 * CHOICE of an indirect path-or-URL reference or a direct key-value reference wrapped in explicit
 * context tag 0.
 */
public final class DsaPublicKeyValue implements Serializable, BerType {

    private byte[] code = null;

    /**
     * indirect is created before the attempt and cleared on a miss, so after decodeChoice at most
     * one field is non-null.
     */
    private PathOrUrlChoice indirect = null;
    private DsaPublicKeyChoice direct = null;

    public DsaPublicKeyValue() {
    }

    /**
     * Returns bytes consumed, or 0 when a caller-supplied tag matches no alternative; with no tag
     * given, an unmatched tag throws instead.
     */
    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        BerTag tmpTag;
        int decodedBytes = 0;

        // if there is a given TAG take it else decode the next TAG
        tmpTag = berTag;
        if (berTag == null) {
            tmpTag = new BerTag();
            // Only the bytes of a tag read here are counted; a caller-supplied tag was counted by
            // the caller.
            decodedBytes += tmpTag.decode(is);
        }

        // The indirect alternative is tried first because it is itself a CHOICE and reports a miss
        // as 0 rather than throwing.
        indirect = new PathOrUrlChoice();
        // if this is a CHOICE the first decode() returns the number of
        // bytes decoded or 0.
        int lengthOrZero = indirect.decodeChoice(is, tmpTag);

        // Returning here skips the [0] check. The result is the tag bytes read here plus
        // everything the indirect choice consumed.
        if (lengthOrZero != 0) {
            // if we entered here the tmpTag has matched to indirect;
            return decodedBytes + lengthOrZero;
        }

        // no choice from tmpTag has matched
        indirect = null;

        // Context-specific constructed tag 0 wraps the direct alternative explicitly, so its inner
        // length must be consumed before the inner CHOICE.
        if (tmpTag.equals(0x80, 0x20, 0)) {

            // skip the length of the explicit tag field
            decodedBytes += BerLength.skip(is);

            // Example: with no tag given, a 1-byte [0] tag and a 1-byte length around an inner
            // choice that decodes to 5 bytes returns 1 + 1 + 5 = 7.
            direct = new DsaPublicKeyChoice();
            // Null tag makes the inner CHOICE read its own tag from the stream.
            decodedBytes += direct.decodeChoice(is, null);
        } else {

            // a given tag means this is a nested choice: report no match
            // to the caller instead of throwing
            if (berTag != null) {
                return 0;
            }

            // Reached only when this method read the tag itself and neither alternative matched.
            throw new IOException("Error decoding CHOICE: Tag " + tmpTag + " matched to no item.");
        }

        return decodedBytes;
    }

    public PathOrUrlChoice getIndirect() {
        // Only the indirect alternative has a getter here.
        return indirect;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {

        // Text output checks indirect first while encode checks direct first, so with both set the
        // two disagree on which is shown.
        if (indirect != null) {
            sb.append("indirect: ");
            indirect.appendTo(sb, indentLevel + 1);
            return;
        }
        if (direct != null) {
            sb.append("direct: ");
            direct.appendIndented(sb, indentLevel + 1);
            return;
        }
        sb.append("<none>");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    /**
     * Encoding writes backwards: content first, then its length, then the tag, matching the
     * reverse-output BER encoder.
     */
    @Override
    public int encode(OutputStream os) throws IOException {

        int codeLength = 0;
        int internalCodeLength;

        // Direct wins if both fields are set, since it is checked first.
        if (direct != null) {
            internalCodeLength = direct.encode(os);

            // Example: an inner choice of 10 bytes gives 10 + 1 length byte + 1 tag byte = 12.
            codeLength += internalCodeLength;

            // internal code
            codeLength += BerLength.encodeLength(os, internalCodeLength);

            // explicit tag
            os.write(0xA0);
            codeLength += 1;
            return codeLength;
        }
        if (indirect == null) {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        // The indirect choice writes its own tag and length, and no wrapper is added.
        codeLength += indirect.encode(os);
        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
