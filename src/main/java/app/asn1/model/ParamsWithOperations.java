/*
 * Converts a BER SEQUENCE of a mandatory NULL (parameters) and an optional BIT STRING (operations,
 * held as a KeyInfoChoice) to and from bytes. decode reads the sequence tag unless withTag is
 * false, then the length and the elements in order, and returns once the bytes consumed match the
 * declared length. encodeFields writes back to front: operations if set, then parameters, the
 * length and the tag. A non-null encodedBytes is replayed instead of the fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

public class ParamsWithOperations implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Length and content octets written last byte first; when set, the fields are ignored and only
     * the tag is added.
     */
    public byte[] encodedBytes = null;

    public BerNull parameters = null;
    public KeyInfoChoice operations = null;

    public ParamsWithOperations() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decode(is, true);
    }

    /**
     * Returns the tag and length header bytes plus the declared body length; withTag false skips
     * reading the tag.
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
        if (!berTag.equals(BerNull.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        parameters = new BerNull();
        subCodeLength += parameters.decode(is, false);

        // A body holding only the NULL ends here: a NULL encodes as two bytes, so vlen 2 leaves
        // operations null.
        if (vlen == subCodeLength) {
            return codeLength;
        }

        // optional element:
        subCodeLength += berTag.decode(is);

        // operations is recognised by the universal BIT STRING tag and decoded without it. Any
        // other tag, or bytes left after it, reaches the exception. With vlen 5, a 3-byte bit
        // string after the NULL returns.
        if (berTag.equals(BerBitString.tag)) {
            operations = new KeyInfoChoice();
            subCodeLength += operations.decode(is, false);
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
        // The optional element goes first because output is built back to front; parameters must
        // be non-null.
        if (this.operations != null) {
            codeLength += this.operations.encode(os, true);
        }
        codeLength += this.parameters.encode(os, true);
        codeLength += BerLength.encodeLength(os, codeLength);

        if (!withTag) {
            return codeLength;
        }
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * tc is the brace indent in tabs; fields sit one tab deeper, and operations is printed only
     * when present.
     */
    public void appendTo(StringBuilder sb, int tc) {
        int i;
        sb.append("{");
        sb.append("\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (parameters != null) {
            sb.append("parameters: ").append(parameters);
        } else {
            sb.append("parameters: <empty-required-field>");
        }
        if (this.operations != null) {
            sb.append(",\n");
            for (i = 0; i < tc + 1; i++) {
                sb.append("\t");
            }
            sb.append("operations: ").append(operations);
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
