/*
 * Converts a certificate object SEQUENCE between BER bytes and fields: common object attributes,
 * plain class attributes, an optional implicitly tagged [0] NULL, and a CertificateRef wrapped in
 * explicit [1]. decodeSequence reads the elements front to back from their tags and checks that
 * their total equals the declared SEQUENCE length. encodeSequence emits the same elements in
 * back-to-front order, writing each length and tag after its content, or it replays cached bytes.
 * appendSequence and toString give an indented text view.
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
 * SEQUENCE of common attributes, class attributes, an optional [0] NULL and an explicitly tagged
 * [1] typeAttributes.
 */
public class GenericCertificateObject implements Serializable, BerType {

    /**
     * Cached encoding without the outer SEQUENCE tag. When it is set, encodeSequence writes it
     * reversed and adds the tag only if withTag is true.
     */
    public byte[] encoded = null;

    public CommonObjectAttributes commonObjectAttributes = null;
    public PlainClassAttributes classAttributes = null;
    public BerNull subClassAttributes = null;
    public CertificateRef typeAttributes = null;

    public GenericCertificateObject() {
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        // true writes the outer SEQUENCE tag, which decode expects.
        return encodeSequence(reverseOS, true);
    }

    public int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {

        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }

            if (withTag) {
                return sequenceTag.encode(reverseOS) + encoded.length;
            }
            return encoded.length;
        }

        // Explicitly tagged [1] typeAttributes, written first because the stream is reversed
        int codeLength = 0;
        // typeAttributes, commonObjectAttributes and classAttributes must all be non-null; only
        // subClassAttributes may be missing.
        codeLength += typeAttributes.encodeBody(reverseOS, true);

        // At this point codeLength is just the inner encoding of typeAttributes, so this is the
        // length of the explicit [1] wrapper.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        // 0xA1 is context class, constructed, tag 1, the explicit wrapper that decodeSequence
        // looks for.
        reverseOS.write(0xA1);
        codeLength += 1;

        if (subClassAttributes != null) {
            codeLength += subClassAttributes.encode(reverseOS, false);
            // 0x80 is context, primitive, tag 0, the implicit tag of the optional NULL.
            reverseOS.write(0x80);
            codeLength += 1;
        }

        // true makes classAttributes and commonObjectAttributes emit their own tags, which
        // decodeSequence reads before calling their decoders with false.
        codeLength += classAttributes.encodeBody(reverseOS, true);

        codeLength += commonObjectAttributes.encodeContents(reverseOS, true);

        // This length covers every element, including the [1] wrapper that was already written.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    public int decodeSequence(InputStream is, boolean withTag) throws IOException {

        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            // withTag true means the SEQUENCE tag is still in the stream and is read and checked
            // here; decode passes true.
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength berLength = new BerLength();
        codeLength += berLength.decode(is);
        // Kept because berLength is reused for the explicit tag below
        int sequenceLength = berLength.val;

        subCodeLength += berTag.decode(is);
        if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
            commonObjectAttributes = new CommonObjectAttributes();
            // false because the element tag was already read into berTag.
            subCodeLength += commonObjectAttributes.decodeContents(is, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        subCodeLength += berTag.decode(is);
        if (berTag.equals(PlainClassAttributes.sequenceTag)) {
            classAttributes = new PlainClassAttributes();
            subCodeLength += classAttributes.decodeBody(is, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        subCodeLength += berTag.decode(is);
        // The optional [0] is absent when a different tag is read here; in that case the tag just
        // read is checked as [1] with no further read.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            subClassAttributes = new BerNull();
            subCodeLength += subClassAttributes.decode(is, false);

            // Reading the next tag here means the [1] test below sees the element after the NULL.
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            // This overwrites berLength with the inner [1] length, which is why sequenceLength was
            // saved earlier.
            subCodeLength += berLength.decode(is);
            typeAttributes = new CertificateRef();
            // true makes CertificateRef read and check its own tag inside the [1] wrapper, so its
            // count includes that inner tag.
            subCodeLength += typeAttributes.decodeBody(is, true);

            if (subCodeLength == sequenceLength) {
                // The element bytes are added only after they match, so the result covers the tag,
                // the length and the whole content.
                codeLength += subCodeLength;
                return codeLength;
            }
        }

        // Thrown both for a length mismatch and when the [1] element is missing, because both
        // paths fall through to here.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Prints the fields in encoding order, with each required field showing a placeholder when
     * null, and leaves the cursor after the closing brace.
     */
    public void appendSequence(StringBuilder sb, int indentLevel) {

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
        // Like the encoding, the optional field is printed only when present.
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            sb.append(subClassAttributes);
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
        appendSequence(sb, 0);
        return sb.toString();
    }

    /**
     * Universal, constructed, number 16: the SEQUENCE tag. It is declared last but is initialized
     * when the class loads, before any method uses it.
     */
    static public final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

}
