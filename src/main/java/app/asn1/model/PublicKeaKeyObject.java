/*
 * Reads and writes a BER SEQUENCE of commonObjectAttributes, classAttributes, an optional explicit
 * [0] subClassAttributes and a required explicit [1] typeAttributes. decode and encode call
 * decodeValue and encodeValue with the outer tag turned on. decodeValue works out the total size
 * from the header before it reads any member, then returns it only if the members consume exactly
 * the declared content length. encodeValue writes the members back to front and then adds the
 * outer length and tag. A non-null encodedBytes bypasses the fields when encoding.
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
 * SEQUENCE of two required attribute blocks, an optional [0] block and a required [1] block. The
 * [0] and [1] blocks are wrapped explicitly with their own length.
 */
public class PublicKeaKeyObject implements Serializable, BerType {

    /**
     * Universal class, constructed, number 16 is the BER SEQUENCE tag. It is read only when
     * explicit is true and written last when encoding.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    /**
     * Never set by decodeValue. When it is non-null, encodeValue writes it in reverse index order
     * and adds only the outer tag, so it must already include the length and contents.
     */
    public byte[] encodedBytes = null;

    public CommonObjectAttributes commonObjectAttributes = null;
    public KeyAttributes classAttributes = null;
    /**
     * When this is null, encodeValue writes no [0] wrapper at all.
     */
    public CertificateProfile subClassAttributes = null; // optional
    public ProtectedValue typeAttributes = null;

    public PublicKeaKeyObject() {
    }

    /**
     * Returns the full encoded size, which is computed before the contents are read. subCodeLength
     * counts only the content bytes actually consumed, and it must equal sumLength for that size
     * to be returned.
     */
    public int decodeValue(InputStream is, boolean explicit) throws IOException {
        BerTag berTag = new BerTag();

        int codeLength = 0;
        int subCodeLength = 0;

        if (explicit) {
            codeLength += tag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sumLength = length.val;
        // For example, a 1-byte tag, a 1-byte length and sumLength 50 already bring codeLength to
        // 52 at this point.
        codeLength += sumLength;
        // Fields are read strictly in order. A tag mismatch on either of the first two fields
        // aborts decoding.
        subCodeLength += berTag.decode(is);

        if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
            commonObjectAttributes = new CommonObjectAttributes();
            subCodeLength += commonObjectAttributes.decodeContents(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += berTag.decode(is);

        if (berTag.equals(KeyAttributes.TAG)) {
            classAttributes = new KeyAttributes();
            // The tag has already been consumed here, so decodeBody is called with false.
            subCodeLength += classAttributes.decodeBody(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        subCodeLength += berTag.decode(is);

        // When [0] is absent, the tag just read stays in berTag for the [1] test below.
        if (berTag.equals(128, 32, 0)) {
            // Reads the [0] wrapper length into the shared BerLength object. That overwrites the
            // outer length value, but sumLength was already saved above.
            subCodeLength += length.decode(is);
            subClassAttributes = new CertificateProfile();
            subCodeLength += subClassAttributes.decodeContent(is, true);
            subCodeLength += berTag.decode(is);
        }

        // The [1] field is required. Reaching the end without it, or with a length mismatch,
        // throws below.
        if (berTag.equals(128, 32, 1)) {
            subCodeLength += length.decode(is);
            typeAttributes = new ProtectedValue();
            subCodeLength += typeAttributes.decodeSequence(is, true);
            if (subCodeLength == sumLength) {
                return codeLength;
            }
        }

        // The message reports the content bytes consumed up to the point where decoding stopped.
        throw new IOException("Unexpected end of sequence, length tag: " + sumLength
                + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Returns the number of bytes written, including the outer tag only when explicit is true.
     * When encodedBytes is null, classAttributes and commonObjectAttributes are also dereferenced
     * without a null check, so they must be set.
     */
    public int encodeValue(OutputStream reverseOS, boolean explicit) throws IOException {
        int codeLength = 0;
        int sublength;
        if (encodedBytes != null) {
            // Writing from the last index down keeps the stored bytes in step with the
            // back-to-front order of the rest of this method.
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            codeLength += encodedBytes.length;

            if (explicit) {
                codeLength += tag.encode(reverseOS);
            }
            return codeLength;
        }

        // typeAttributes is required and is not null-checked. sublength is reused for each
        // explicit wrapper so its length covers only that inner encoding.
        sublength = typeAttributes.encodeSequence(reverseOS, true);
        codeLength += sublength;
        // For example, a 10-byte typeAttributes encoding gets a 1-byte length, and after the tag
        // byte codeLength is 12.
        codeLength += BerLength.encodeLength(reverseOS, sublength);

        // 0xA1 is the [1] constructed context tag. It must follow its length in the reversed
        // stream.
        reverseOS.write(0xA1);
        codeLength++;

        if (subClassAttributes != null) {
            sublength = subClassAttributes.encodeContent(reverseOS, true);
            codeLength += sublength;
            codeLength += BerLength.encodeLength(reverseOS, sublength);

            // 0xA0 is the [0] constructed context tag and matches the 128/32/0 check in
            // decodeValue. With 4 inner bytes, this block adds 6 to codeLength.
            reverseOS.write(0xA0);
            codeLength++;
        }
        // The first two fields are written last, so they appear first on the wire.
        codeLength += classAttributes.encodeBody(reverseOS, true);
        codeLength += commonObjectAttributes.encodeContents(reverseOS, true);

        // The outer length covers everything written, including the wrapper tags and lengths.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (explicit) {
            codeLength += tag.encode(reverseOS);
        }

        return codeLength;
    }

    /**
     * Writes the fields inside braces, one per line at indentLevel + 1 tabs, with the closing
     * brace at indentLevel. A missing mandatory field prints a placeholder, and a missing
     * subClassAttributes is left out together with its separator.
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
        }
        else {
            sb.append("commonObjectAttributes: <empty-required-field>");
        }
        sb.append(",\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("classAttributes: <empty-required-field>");
        }

        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            subClassAttributes.appendFields(sb, indentLevel + 1);
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("typeAttributes: <empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    /**
     * Always decodes with the outer tag. decodeValue with false skips the tag and starts at the
     * length.
     */
    @Override
    public int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeValue(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
