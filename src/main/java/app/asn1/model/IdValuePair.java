/*
 * Encodes and decodes, in BER, a SEQUENCE of an object identifier followed by a value of any type.
 * The value's tag is not checked: after the identifier, whatever element follows is taken as the
 * value, and the total consumed must equal the declared length. Encoding writes value, then id,
 * then length and tag onto a reverse stream, so they read forward in the opposite order. A preset
 * encoded array, which must hold the length and contents, is emitted in place of the fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

public class IdValuePair implements Serializable, BerType {

    public byte[] encoded = null;

    public BerObjectIdentifier id = null;
    public BerAny value = null;

    public IdValuePair() {
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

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

        int codeLength = 0;
        // Written before id since the stream fills backwards; the one-argument encode is called
        // for BerAny, with no withTag flag.
        codeLength += value.encode(reverseOS);

        codeLength += id.encode(reverseOS, true);

        // The length is the sum of both element encodings and is written before the tag, so it
        // follows the tag when read forward.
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
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength berLength = new BerLength();
        codeLength += berLength.decode(is);

        subCodeLength += berTag.decode(is);
        // The first element must carry the OBJECT IDENTIFIER tag; it is decoded with withTag false
        // because the tag has already been read.
        if (berTag.equals(BerObjectIdentifier.tag)) {
            id = new BerObjectIdentifier();
            subCodeLength += id.decode(is, false);
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // Any tag is accepted here; the tag just read is handed to the BerAny decoder rather than
        // being read from the stream again.
        subCodeLength += berTag.decode(is);
        value = new BerAny();
        subCodeLength += value.decode(is, berTag);

        // Any mismatch, such as a declared length of 10 against 12 bytes consumed, throws below.
        if (subCodeLength == berLength.val) {
            codeLength += subCodeLength;
            return codeLength;
        }

        throw new IOException(
                "Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Null fields print as a placeholder rather than failing, so a partly filled object can still
     * be rendered.
     */
    public void appendSequence(StringBuilder sb, int indentLevel) {

        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (id != null) {
            sb.append("id: ");
            sb.append(id);
        } else {
            sb.append("id: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            sb.append(value);
        } else {
            sb.append("value: <empty-required-field>");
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

    static public final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

}
