/*
 * Reads and writes a four-part BER SEQUENCE, a CommonObjectAttributes, a KeyAttributes, an
 * optional explicit [0] CommonPrivateKeyAttributes and a required explicit [1]
 * PrivateKeaKeyAttributes, into public fields. Decoding reads one tag ahead and hands each element
 * a tag-less body decode, or for the [0] and [1] wrappers skips the wrapper length and lets the
 * inner SEQUENCE read its own tag. Encoding runs in reverse field order into a back-to-front
 * stream and writes the 0xa0/0xa1 wrapper bytes by hand. Callers must set every required field, or
 * encodedBytes, before encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * A SEQUENCE holding common attributes, key class attributes, an optional [0] sub-class block and
 * a mandatory [1] type block, in that order.
 */
public class PrivateKeaKeyObject implements Serializable, BerType {

    /**
     * BER universal constructed tag 16, the SEQUENCE tag, used only when the withTag flag is true.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * Contains length and contents but no tag; encodeSequence adds the tag itself when withTag is
     * true.
     */
    public byte[] encodedBytes = null;

    public CommonObjectAttributes commonObjectAttributes = null;
    public KeyAttributes classAttributes = null;
    public CommonPrivateKeyAttributes subClassAttributes = null;
    public PrivateKeaKeyAttributes typeAttributes = null;

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    /**
     * The returned count is header plus declared length, not the counted bytes. The two agree only
     * because a mismatch throws before returning.
     */
    public int decodeSequence(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();
        BerLength length = new BerLength();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        // codeLength counts the tag, the length octets and the declared content length up front,
        // so the return value covers the whole element even though the fields are read one by one.
        codeLength += length.decode(is);
        int totalContentLength = length.val;
        codeLength += totalContentLength;

        // Counts only content bytes, so it can be compared with totalContentLength at the end.
        int sequenceLength = 0;

        sequenceLength += berTag.decode(is);
        if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        commonObjectAttributes = new CommonObjectAttributes();
        // False because the CommonObjectAttributes SEQUENCE tag was consumed just above.
        sequenceLength += commonObjectAttributes.decodeContents(is, false);

        sequenceLength += berTag.decode(is);
        if (!berTag.equals(KeyAttributes.TAG)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        classAttributes = new KeyAttributes();
        // Body decode without a tag, since KeyAttributes.TAG was already matched on the tag read
        // before it.
        sequenceLength += classAttributes.decodeBody(is, false);

        sequenceLength += berTag.decode(is);
        // Tag 128,32,0 is context-specific constructed [0]; its length is read and then dropped,
        // because the inner SEQUENCE carries its own tag and length.
        if(berTag.equals(128, 32, 0)) {
            // This overwrites length.val, which is why the outer content length was copied into
            // totalContentLength beforehand.
            sequenceLength += length.decode(is);
            subClassAttributes = new CommonPrivateKeyAttributes();
            // True makes the inner value read and check its own SEQUENCE tag inside the [0]
            // wrapper.
            sequenceLength += subClassAttributes.decodeValue(is, true);
            // Reads ahead so the [1] check below sees the tag that follows the [0] block.
            sequenceLength += berTag.decode(is);
        }
        // If [0] was absent, the tag read just before this check is tested again here as [1]. Any
        // other tag skips to the length-mismatch exception.
        if(berTag.equals(128, 32, 1)) {
            sequenceLength += length.decode(is);
            typeAttributes = new PrivateKeaKeyAttributes();
            // Decodes the inner SEQUENCE tag, length and contents. The [1] wrapper length read
            // above is not checked against it; only the outer total is.
            sequenceLength += typeAttributes.decodeSequence(is, true);
            // Success needs the consumed bytes to equal the declared length exactly. Trailing or
            // missing content throws instead of being ignored.
            if (sequenceLength == totalContentLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalContentLength + ", actual sequence length: " + sequenceLength);
    }

    /**
     * The output is written back to front, innermost last field first, then lengths and tags. The
     * stream receiver has to reverse it, so every step below must stay in reverse field order.
     */
    public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;

        // Cached encodedBytes are stored in forward order and written reversed to fit the
        // back-to-front stream. They replace the whole field encoding.
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }

            if (withTag) {
                return sequenceTag.encode(os) + encodedBytes.length;
            }

            return encodedBytes.length;
        }

        // Before this point typeAttributes and classAttributes must be set; a null here throws
        // NullPointerException rather than an IOException.
        codeLength += typeAttributes.encodeSequence(os, true);
        // Here codeLength is still only the typeAttributes size, so this length octet covers
        // exactly the [1] wrapper content before 0xa1 is written.
        codeLength += BerLength.encodeLength(os, codeLength);
        // 0xa1 is the single byte for context-specific constructed tag 1, the same tag the decoder
        // matches as 128,32,1.
        os.write(0xa1);
        codeLength += 1;

        if(subClassAttributes != null) {
            // Kept apart from codeLength because the [0] wrapper length must cover only this
            // value, not the [1] block already counted.
            int sublength = subClassAttributes.encodeValue(os, true);
            codeLength += sublength;
            codeLength += BerLength.encodeLength(os, sublength);
            // 0xa0 is context-specific constructed tag 0, the same tag the decoder matches as
            // 128,32,0.
            os.write(0xa0);
            codeLength += 1;
        }

        // True writes KeyAttributes' own tag, which decodeSequence expects to find before calling
        // decodeBody.
        codeLength += classAttributes.encodeBody(os, true);

        codeLength += commonObjectAttributes.encodeContents(os, true);

        // The outer length takes in every field plus the explicit wrappers. For example, fields of
        // 10+3 bytes with 2-byte wrappers give length 15.
        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }

        return codeLength;
    }

    /**
     * Required fields print a placeholder when null, and the optional subClassAttributes is
     * skipped with its separator.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (commonObjectAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonObjectAttributes.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("commonObjectAttributes: <empty-required-field>");
        }
        sb.append(",\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("classAttributes: <empty-required-field>");
        }

        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }

            sb.append("subClassAttributes: ");
            subClassAttributes.appendTo(sb, indentLevel + 1);
        }

        sb.append(",\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("typeAttributes: <empty-required-field>");
        }

        sb.append("\n");

        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
