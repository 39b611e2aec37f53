/*
 * Converts a BER SEQUENCE of a mandatory BIT STRING and an optional INTEGER to and from bytes.
 * decode reads the sequence tag unless withTag is false, then the length, then each element,
 * checking the bytes consumed against the declared length. encodeFields writes back to front: the
 * optional element first, then the length and the tag, so the stream must assemble bytes in
 * reverse. A non-null encodedBytes replaces field encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class AuthMethodInfo implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Pre-encoded length and content octets, written last byte first; when set, encodeFields
     * ignores the fields and adds only the tag.
     */
    public byte[] encodedBytes = null;

    public BitStringFlags authMethod = null;
    public BerInteger seIdentifier = null;

    public AuthMethodInfo() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decode(is, true);
    }

    /**
     * withTag false means the caller already consumed the tag; the result is the header bytes plus
     * the declared body length.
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
        codeLength += vlen;

        // sequence element:
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(BerBitString.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        authMethod = new BitStringFlags();
        subCodeLength += authMethod.decode(is, false);

        // Only the bit string is present here: a 4-byte bit string (tag, length, two content
        // bytes) with vlen 4 returns at this point, leaving seIdentifier null.
        if (vlen == subCodeLength) {
            return codeLength;
        }

        // optional element:
        subCodeLength += berTag.decode(is);

        // A trailing tag other than INTEGER, or an integer that leaves body bytes over, reaches
        // the exception.
        if (berTag.equals(BerInteger.tag)) {
            seIdentifier = new BerInteger();
            subCodeLength += seIdentifier.decode(is, false);
            if (vlen == subCodeLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + vlen + ", actual sequence length: " + subCodeLength);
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
        // The optional element goes first because output is built back to front; authMethod must
        // be non-null.
        if (this.seIdentifier != null) {
            codeLength += this.seIdentifier.encode(os, true);
        }
        codeLength += this.authMethod.encode(os, true);
        // The length counts only the content written so far, so it is written before the tag.
        codeLength += BerLength.encodeLength(os, codeLength);

        if (!withTag) {
            return codeLength;
        }
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * tc is the tab depth of the braces; fields are indented one tab deeper.
     */
    public void appendTo(StringBuilder sb, int tc) {
        int i;
        sb.append("{");
        sb.append("\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (authMethod != null) {
            sb.append("authMethod: ").append(authMethod);
        } else {
            sb.append("authMethod: <empty-required-field>");
        }
        if (this.seIdentifier != null) {
            sb.append(",\n");
            for (i = 0; i < tc + 1; i++) {
                sb.append("\t");
            }
            sb.append("seIdentifier: ").append(seIdentifier);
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
