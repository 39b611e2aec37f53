/*
 * Models a BER SEQUENCE of two INTEGERs, modulus then publicExponent, and converts it to and from
 * BER. decode and encode include the universal SEQUENCE tag. decodeSequence and encodeSequence can
 * skip that tag when the caller handles it. Encoding writes back to front, exponent first, so the
 * stream reads tag, length, modulus, exponent. When encodedBytes is set, it replaces both fields
 * during encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class RsaPublicKey implements Serializable, BerType {

    /**
     * Universal class, constructed, number 0x10 (16, SEQUENCE), which encodes as the single byte
     * 0x30.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * Pre-encoded length and content without the SEQUENCE tag, because encodeSequence adds only
     * the tag to these bytes.
     */
    public byte[] encodedBytes = null;

    public BerInteger modulus = null;
    public BerInteger publicExponent = null;

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    /**
     * The returned count is the tag (if read) plus the length bytes plus the declared content
     * length, not a tally of what the element decoders read.
     */
    public int decodeSequence(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();
        BerLength length = new BerLength();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        codeLength += length.decode(is);
        int totalContentLength = length.val;
        // sequenceLength below only checks that the elements fill exactly the declared length.
        codeLength += totalContentLength;

        int sequenceLength = 0;

        sequenceLength += berTag.decode(is);
        // The modulus is required, and any tag other than universal INTEGER stops decoding here.
        if (! berTag.equals(BerInteger.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        modulus = new BerInteger();
        sequenceLength += modulus.decode(is, false);

        sequenceLength += berTag.decode(is);
        // The exponent must be an INTEGER and must end exactly at the declared length. For
        // example, a modulus taking 5 bytes (tag 1, length 1, value 3) plus the exponent 02 03 01
        // 00 01 (5 bytes) needs a declared length of 10. A wrong tag or any mismatch falls through
        // to the exception.
        if (berTag.equals(BerInteger.tag)) {
            publicExponent = new BerInteger();
            sequenceLength += publicExponent.decode(is, false);
            if (sequenceLength == totalContentLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalContentLength + ", actual sequence length: " + sequenceLength);
    }

    public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;

        if (encodedBytes != null) {
            // Written back to front like the other encode steps, so that the tag, written after
            // them when withTag is set, ends up in front.
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }

            if (withTag) {
                return sequenceTag.encode(os) + encodedBytes.length;
            }

            return encodedBytes.length;
        }

        // Back-to-front writing puts publicExponent first so that it lands after modulus. Both
        // must be non-null on this path.
        codeLength += publicExponent.encode(os, true);

        codeLength += modulus.encode(os, true);

        // At this point codeLength covers just the two elements, which is exactly the content
        // length the length field encodes.
        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }

        return codeLength;
    }

    public BerInteger getModulus() {
        return modulus;
    }

    /**
     * Puts each field on its own line, one tab deeper than indentLevel, and the closing brace at
     * indentLevel. A null field prints as <empty-required-field>.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (modulus != null) {
            sb.append("modulus: ").append(modulus);
        } else {
            sb.append("modulus: <empty-required-field>");
        }
        sb.append(",\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (publicExponent != null) {
            sb.append("publicExponent: ").append(publicExponent);
        }
        else {
            sb.append("publicExponent: <empty-required-field>");
        }
        sb.append("\n");

        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");

    }

    public BerInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
