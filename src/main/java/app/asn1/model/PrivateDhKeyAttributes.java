/*
 * Decodes and encodes a BER SEQUENCE holding a PathEntry and, when bytes remain, a KeyParamsChoice
 * whose alternative is chosen from its tag. decode reads the mandatory element and stops early if
 * the declared length is already used up. Otherwise it hands the next tag to the choice.
 * encodeFields writes keyInfo, then value, then the length and tag, which relies on an output
 * filled back to front. Cached encodedBytes replace field encoding when set, and getKeyInfo
 * exposes the optional element.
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
 * BER SEQUENCE holding a mandatory PathEntry and an optional KeyParamsChoice; decode and encode
 * must keep the same element order.
 */
public class PrivateDhKeyAttributes implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * When non-null, encodeFields writes these bytes and ignores value and keyInfo entirely.
     * Decoding never fills this field.
     */
    public byte[] encodedBytes = null;

    public PathEntry value = null;
    public KeyParamsChoice keyInfo = null;

    public PrivateDhKeyAttributes() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decode(is, true);
    }

    /**
     * withTag false means the caller already consumed the SEQUENCE tag. For example, tag 1, length
     * octet 1 and declared content 25 return 27, whether or not keyInfo is present.
     */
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
        // Returned length covers tag, length octets and the whole body up front, so early returns
        // below still report the full size.
        codeLength += vlen;

        // sequence element:
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(PathEntry.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        value = new PathEntry();
        // decodeValue(is, false) is used because the PathEntry tag was just read and matched. Its
        // returned count is added to the tag's bytes in subCodeLength.
        subCodeLength += value.decodeValue(is, false);

        // Body already consumed exactly, so keyInfo is absent and stays null.
        if (vlen == subCodeLength) {
            return codeLength;
        }

        // optional element:
        subCodeLength += berTag.decode(is);

        // This point is reached only when content remains after value, so any trailing element is
        // treated as the choice.
        keyInfo = new KeyParamsChoice();
        // The choice picks its alternative from the tag just read; any leftover bytes after it
        // make the length check below fail.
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

    /**
     * Writes backwards: the output stream receives content before its length and tag, so bytes end
     * up reversed relative to the final encoding.
     */
    public int encodeFields(OutputStream os, boolean withTag) throws IOException {

        if (encodedBytes != null) {
            // Cached bytes are replayed last-to-first to match the reverse writing order; they
            // hold length and body but not the sequence tag.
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
        // Optional element is written first because writing runs back to front, so it lands after
        // value in the final encoding.
        if (this.keyInfo != null) {
            codeLength += this.keyInfo.encode(os);
        }
        // value is dereferenced without a null check, so it must be set unless encodedBytes is
        // given. The true flag makes the PathEntry write its own tag, pairing with decodeValue(is,
        // false) after the tag match in decode.
        codeLength += this.value.encodeValue(os, true);
        // Length is computed from the body bytes already written, then placed before them.
        codeLength += BerLength.encodeLength(os, codeLength);

        // For example, keyInfo of 10 bytes and value of 20 bytes give length octet 0x1E and a
        // total of 31, then 32 with the tag.
        if (!withTag) {
            return codeLength;
        }
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    public KeyParamsChoice getKeyInfo() {
        return keyInfo;
    }

    /**
     * Indents nested lines with tc+1 tabs and the closing brace with tc tabs.
     */
    public void appendTo(StringBuilder sb, int tc) {
        int i;
        sb.append("{");
        sb.append("\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        // value prints through appendFields rather than appendTo. keyInfo is printed only when
        // present, so an absent optional element leaves no line.
        if (value != null) {
            sb.append("value: ");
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
