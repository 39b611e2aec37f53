/*
 * Holds a BER SEQUENCE made of a required object identifier and an optional parameters value of
 * any type. It converts that SEQUENCE between byte streams and readable text. decode and encode
 * pass withTag true to decodeContent and encodeContent, and toString hands off to format. Decoding
 * reads the stream from front to back. Encoding writes the last element first, then the length,
 * then the tag, so the bytes come out in order only on a stream that puts each write in front of
 * the previous one.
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

public final class AlgorithmIdentifier implements Serializable, BerType {

    public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    private byte[] encoded = null;

    private BerObjectIdentifier algorithm = null;

    private BerAny parameters = null;

    public AlgorithmIdentifier() {
    }

    /**
     * Returns the bytes consumed: the tag when withTag is set, the length octets and the declared
     * content length. For example, an OID with 9 content bytes is 11 bytes with its tag and
     * length; adding 2 bytes of parameters gives content 13 and a return of 15. Throws IOException
     * when the first element is not an OBJECT IDENTIFIER, or when the elements do not add up to
     * the declared length.
     */
    public final int decodeContent(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        // counts only the content bytes; the returned total also covers tag and length
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength berLen = new BerLength();
        codeLength += berLen.decode(is);
        int length = berLen.val;
        codeLength += length;
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(BerObjectIdentifier.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        algorithm = new BerObjectIdentifier();
        // false because the tag was already read and checked just above.
        subCodeLength += algorithm.decode(is, false);
        // A sequence that holds only the algorithm ends here, and parameters is not set.
        if (subCodeLength == length) {
            return codeLength;
        }
        subCodeLength += berTag.decode(is);
        parameters = new BerAny();
        // The tag read just above is passed to BerAny along with the stream. Anything other than
        // exactly one element after the algorithm leaves subCodeLength different from length, and
        // the check below throws.
        subCodeLength += parameters.decode(is, berTag);
        if (subCodeLength != length) {
            throw new IOException(
                    "Unexpected end of sequence, length tag: " + length + ", actual sequence length: " + subCodeLength);
        }
        return codeLength;
    }

    /**
     * Writes back to front: parameters if present, then the algorithm with its own tag, then the
     * length of those bytes, then the tag. Returns the number of bytes written. algorithm must be
     * non-null here.
     */
    public final int encodeContent(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        int sublength;
        //Writing optional elements to stream
        if (parameters != null) {
            sublength = parameters.encode(os);
            codeLength += sublength;
        }
        sublength = algorithm.encode(os, true);
        codeLength += sublength;
        codeLength += BerLength.encodeLength(os, codeLength);
        // the sequence tag is always written
        codeLength += TAG.encode(os);
        return codeLength;
    }

    public final BerObjectIdentifier getAlgorithm() {
        return algorithm;
    }

    /**
     * Appends a brace block with each field on its own line, indented by depth+1 tabs; the closing
     * brace gets depth tabs. At depth 0 the fields get one tab and the brace none. A null
     * algorithm prints a placeholder, and a null parameters line is left out.
     */
    public final void format(StringBuilder sb, int depth) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i <= depth; i++) {
            sb.append("\t");
        }
        if (algorithm != null) {
            sb.append("algorithm: ").append(algorithm);
        } else {
            sb.append("algorithm: ").append("<empty-required-field>");
        }
        if (parameters != null) {
            sb.append(",\n");
            for (int i = 0; i <= depth; i++) {
                sb.append("\t");
            }
            sb.append("parameters: ").append(parameters);
        }
        sb.append("\n");
        for (int i = 0; i < depth; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    public final BerAny getParameters() {
        return parameters;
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
