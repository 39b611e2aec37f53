/*
 * Decodes and encodes a BER CHOICE between an indirect PathOrUrlChoice and a DhPublicKeyChoice
 * wrapped in explicit context tag [0]. decodeChoice reads a tag or takes one from the caller and
 * offers it to PathOrUrlChoice first. Only when that returns 0 does it check for the [0] wrapper
 * and decode the inner choice, which reads its own tag. encode runs in reverse order: the inner
 * choice first, then the wrapper length, then the tag byte. getIndirect and getIndirectReference
 * return the same field, and no getter exposes the direct value.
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
 * Choice between an indirect path or URL and a direct key value wrapped in an explicit [0].
 */
public final class DhPublicKeyValue implements Serializable, BerType {

    private byte[] encodedBytes = null;

    /**
     * indirectReference is created before the attempt and reset to null on a miss. After a decode,
     * at most one of the two fields is non-null.
     */
    private PathOrUrlChoice indirectReference = null;
    private DhPublicKeyChoice directValue = null;

    public DhPublicKeyValue() {
    }

    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        int codeLength = 0;

        // A tag supplied by the caller is treated as already consumed and is not counted again.
        BerTag choiceTag = berTag;
        if (choiceTag == null) {
            choiceTag = new BerTag();
            codeLength += choiceTag.decode(is);
        }

        indirectReference = new PathOrUrlChoice();
        // The tag already read is passed on, so PathOrUrlChoice does not read it again. It returns
        // 0 when the tag is not one of its alternatives.
        int choiceResult = indirectReference.decodeChoice(is, choiceTag);
        // Zero means the tag is not an indirect reference, so the [0] alternative is tried next.
        if (choiceResult != 0) {
            codeLength += choiceResult;
        } else {
            indirectReference = null;

            if (choiceTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
                // The explicit wrapper's length is skipped; the inner choice reads its own tag and
                // length.
                codeLength += BerLength.skip(is);

                directValue = new DhPublicKeyChoice();
                // The inner decodeChoice counts its own tag bytes. The total is: wrapper tag (if
                // read here) + wrapper length bytes + inner tag, length and contents.
                codeLength += directValue.decodeChoice(is, null);
            } else {
                // only fail when the tag was read here; a caller-supplied tag may belong to something else
                if (berTag == null) {
                    throw new IOException(
                            "Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
                }
                // Zero tells the caller that nothing was consumed besides the tag it supplied.
                return 0;
            }
        }

        return codeLength;
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {

        int codeLength = 0;

        if (directValue != null) {
            int code_length_sequence = directValue.encode(os);

            codeLength += code_length_sequence;
            // The wrapper length counts only the inner encoding, which is already written because
            // output is built in reverse.
            codeLength += BerLength.encodeLength(os, code_length_sequence);

            // 0xA0 is context class, constructed, number 0, the same tag decodeChoice checks for.
            // Example: a 20-byte inner encoding gives 20 + 1 length byte + 1 tag byte = 22.
            os.write(0xA0);
            codeLength += 1;

            return codeLength;
        } else if (indirectReference != null) {
            // The indirect alternative writes its own tag and length, and no wrapper is added
            // around it.
            codeLength += indirectReference.encode(os);
        } else {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendIndented(sb, 0);
        return sb.toString();
    }

    public final void appendIndented(StringBuilder sb, int indentLevel) {
        if (indirectReference != null) {
            sb.append("indirect: ");
            indirectReference.appendTo(sb, indentLevel + 1);
        } else if (directValue != null) {
            sb.append("direct: ");
            directValue.appendIndented(sb, indentLevel + 1);
        } else {
            sb.append("<none>");
        }
    }

    /** The same as getIndirectReference. */
    public final PathOrUrlChoice getIndirect() {
        return getIndirectReference();
    }

    public final PathOrUrlChoice getIndirectReference() {
        return indirectReference;
    }

}
