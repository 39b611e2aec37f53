/*
 * decode reads the sequence tag unless withTag is false, then the length. It checks that the first
 * element carries PathEntry's sequence tag and decodes its body, then passes any following tag to
 * KeyParamsChoice.decodeChoice. It returns once the bytes consumed equal the declared length and
 * throws otherwise. encodeFields writes back to front: keyInfo if set, then value, the length and
 * the tag; a non-null encodedBytes is replayed instead. appendTo nests both elements one tab
 * deeper.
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
 * BER SEQUENCE of a mandatory PathEntry and an optional KeyParamsChoice, same layout as
 * PrivateDhKeyAttributes.
 */
public class ValueWithOptionalKey implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Length and content octets written last byte first; when set, encodeFields skips both fields
     * and adds only the tag.
     */
    public byte[] encodedBytes = null;

    public PathEntry value = null;
    public KeyParamsChoice keyInfo = null;

    public ValueWithOptionalKey() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decode(is, true);
    }

    public int decode(InputStream is, boolean withTag) throws IOException {

        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        int vlen = length.val;
        // The return counts the tag and length header plus the declared body, not the elements'
        // own totals.
        codeLength += vlen;

        // sequence element:
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(PathEntry.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        value = new PathEntry();
        // The tag is already consumed and checked above, so only the value part is decoded here.
        subCodeLength += value.decodeValue(is, false);

        // With only the PathEntry present, for example vlen 8 and an 8-byte PathEntry, keyInfo
        // stays null.
        if (vlen == subCodeLength) {
            return codeLength;
        }

        // optional element:
        subCodeLength += berTag.decode(is);

        keyInfo = new KeyParamsChoice();
        // No tag is tested here; the tag just read goes to decodeChoice to select the alternative,
        // and the byte count check follows.
        subCodeLength += keyInfo.decodeChoice(is, berTag);

        if (vlen != subCodeLength) {
            throw new IOException("Unexpected end of sequence, length tag: " + vlen + ", actual sequence length: " + subCodeLength);
        }

        return codeLength;
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeFields(os, true);
    }

    public int encodeFields(OutputStream os, boolean withTag) throws IOException {

        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }
            int codeLength = encodedBytes.length;

            if (!withTag) {
                return codeLength;
            }
            codeLength += sequenceTag.encode(os);
            return codeLength;
        }

        int codeLength = 0;
        if (this.keyInfo != null) {
            // keyInfo is written first because output is built back to front; value must be
            // non-null when encodedBytes is unset.
            codeLength += this.keyInfo.encode(os);
        }
        codeLength += this.value.encodeValue(os, true);

        codeLength += BerLength.encodeLength(os, codeLength);

        if (!withTag) {
            return codeLength;
        }
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    public void appendTo(StringBuilder sb, int tc) {
        int i;
        sb.append("{");
        sb.append("\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            // Nested renderers receive tc + 1 so their closing braces align with the field lines.
            value.appendFields(sb, tc + 1);
        } else {
            sb.append("value: <empty-required-field>");
        }
        if (this.keyInfo != null) {
            sb.append(",\n");
            for (i = 0; i < tc + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyInfo: ");
            this.keyInfo.appendTo(sb, tc + 1);
        }
        sb.append("\n");
        for (i = 0; i < tc; i++) {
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
