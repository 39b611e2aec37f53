/*
 * Decodes and encodes a SEQUENCE of common attributes, class attributes, an optional implicit [0]
 * NULL and a constructed [1] wrapper holding a CertAttributeInfo, and provides an indented text
 * view. decodeSequence reads the elements in fixed order with one reusable tag object and one
 * reusable length object. It throws as soon as a mandatory tag is wrong and succeeds only when the
 * element bytes match the declared length. encodeSequence writes the elements in reverse into a
 * reverse stream, or replays the cached encodedBytes. The public decode and encode always include
 * the outer SEQUENCE tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Like PrivateKeaKeyObject, but sub-class attributes are an implicit [0] NULL and type attributes
 * are certificate data in a [1] wrapper.
 */
public class X509AttributeCertificateObject implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * Cached length-plus-content bytes. When set, encodeSequence writes them instead of any field.
     */
    public byte[] encodedBytes = null;

    public CommonObjectAttributes commonObjectAttributes = null;
    public PlainClassAttributes classAttributes = null;
    public BerNull subClassAttributes = null;
    public CertAttributeInfo typeAttributes = null;

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    /**
     * withTag is false for callers that already consumed the outer tag. The return value then
     * covers only the length header plus the content.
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
        // Adding the declared length up front makes the return value the whole element size. With
        // a one-byte tag, a one-byte length and 40 content bytes it is 42.
        codeLength += totalContentLength;

        // sequenceLength counts only the bytes inside the sequence, and it is the value compared
        // with the declared length at the end.
        int sequenceLength = 0;

        sequenceLength += berTag.decode(is);
        if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        commonObjectAttributes = new CommonObjectAttributes();
        // The tag is already consumed, so the common attributes decode only their length and
        // content.
        sequenceLength += commonObjectAttributes.decodeContents(is, false);

        sequenceLength += berTag.decode(is);
        if (!berTag.equals(PlainClassAttributes.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        classAttributes = new PlainClassAttributes();
        // The tag was checked above, so the body is decoded with withTag false.
        sequenceLength += classAttributes.decodeBody(is, false);

        sequenceLength += berTag.decode(is);
        // Tag 128,0,0 is primitive context [0], an implicitly tagged NULL. It has no separate
        // wrapper length, unlike the constructed [0] in PrivateKeaKeyObject.
        if(berTag.equals(128, 0, 0)) {
            subClassAttributes = new BerNull();
            sequenceLength += subClassAttributes.decode(is, false);
            sequenceLength += berTag.decode(is);
        }
        // The tag read after the optional NULL, or the one left from the [0] check, must be [1];
        // otherwise decoding throws below.
        if(berTag.equals(128, 32, 1)) {
            // Reads the [1] wrapper length, counting only its length-field bytes. This overwrites
            // length.val, which is why the declared length was copied into totalContentLength.
            sequenceLength += length.decode(is);
            typeAttributes = new CertAttributeInfo();
            sequenceLength += typeAttributes.decodeValue(is, true);
            if (sequenceLength == totalContentLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalContentLength + ", actual sequence length: " + sequenceLength);
    }

    public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;

        // A cached encoding replaces all field encoding. It is written backwards so that it reads
        // forward once the reverse stream is turned around.
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }

            if (withTag) {
                return sequenceTag.encode(os) + encodedBytes.length;
            }

            return encodedBytes.length;
        }

        // Encoding starts with the last element because the stream is reversed. typeAttributes,
        // classAttributes and commonObjectAttributes must be non-null here, or a
        // NullPointerException is thrown.
        codeLength += typeAttributes.encodeWithTag(os, true);
        // codeLength holds only the typeAttributes bytes here, so this length covers just the [1]
        // wrapper content.
        codeLength += BerLength.encodeLength(os, codeLength);
        // 0xa1 is the constructed context [1] tag, the same one decodeSequence checks as 128, 32,
        // 1.
        os.write(0xa1);
        codeLength += 1;

        if(subClassAttributes != null) {
            // The NULL is encoded without its own tag, and 0x80 written afterwards becomes the
            // implicit [0] tag in front of it once the stream is reversed.
            codeLength += subClassAttributes.encode(os, false);
            os.write(0x80);
            codeLength += 1;
        }

        // Class attributes are written before common attributes, so in forward order common
        // attributes come first, as decodeSequence expects.
        codeLength += classAttributes.encodeBody(os, true);

        codeLength += commonObjectAttributes.encodeContents(os, true);

        // This covers all fields and wrappers; the outer SEQUENCE tag is added only when withTag
        // is true.
        codeLength += BerLength.encodeLength(os, codeLength);

        // Example: with 60 bytes of elements, a one-byte length makes the total 61, and the outer
        // tag makes it 62.
        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }

        return codeLength;
    }

    /**
     * Prints each field on its own line, one tab deeper than indentLevel, and the closing brace at
     * indentLevel. The NULL appears only when set.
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

            sb.append("subClassAttributes: ").append(subClassAttributes);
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
