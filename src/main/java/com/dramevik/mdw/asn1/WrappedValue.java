/*
 * Wraps exactly one DirectOrIndirectChoice in a BER SEQUENCE. decode and encode pass withTag true
 * to decodeContent and encodeContent, and toString renders the result through format.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class WrappedValue implements Serializable, BerType {

    private static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;

    private DirectOrIndirectChoice value = null;

    public WrappedValue() {
    }

    /**
     * The tag read just after the length is passed to decodeChoice along with the stream. The
     * content must hold exactly that one element, or the length check throws. Returns the tag, the
     * length octets and the content length.
     */
    public final int decodeContent(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        // counts only the content bytes; the returned total also covers tag and length
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        // the sequence tag is always read
        codeLength += TAG.decodeAndCheck(is);

        BerLength berLen = new BerLength();
        codeLength += berLen.decode(is);
        int length = berLen.val;
        codeLength += length;
        subCodeLength += berTag.decode(is);
        value = new DirectOrIndirectChoice();
        subCodeLength += value.decodeChoice(is, berTag);
        if (subCodeLength != length) {
            throw new IOException(
                    "Unexpected end of sequence, length tag: " + length + ", actual sequence length: " + subCodeLength);
        }
        return codeLength;
    }

    /**
     * Writes back to front: the choice with its own tag first, then the length of those bytes,
     * then the SEQUENCE tag. value must be set before this is called.
     */
    public final int encodeContent(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        int sublength;
        sublength = value.encode(os);
        codeLength += sublength;
        codeLength += BerLength.encodeLength(os, codeLength);
        // the sequence tag is always written
        codeLength += TAG.encode(os);
        return codeLength;
    }

    public final void format(StringBuilder sb, int depth) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i <= depth; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            // Passes depth+1, the indent this block uses for its own fields.
            value.appendTo(sb, depth + 1);
        } else {
            sb.append("value: ").append("<empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < depth; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeContent(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeContent(os, true);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        format(sb, 0);
        return sb.toString();
    }
}
