/*
 * decode reads the sequence tag unless withTag is false, then the length, then both elements, and
 * returns only if their byte count equals the declared length. encodeFields emits the elements in
 * reverse, serialNumber first, then the length and the tag, so the stream must assemble bytes back
 * to front. A non-null encodedBytes replaces that path.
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

/**
 * BER SEQUENCE of a DirectoryName choice followed by a mandatory INTEGER serial number.
 */
public class IssuerAndSerial implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Pre-encoded length and content octets, written last byte first; when set, encodeFields
     * replays them and adds only the tag.
     */
    public byte[] encodedBytes = null;

    public DirectoryName issuer = null;
    public ModulusLengthInteger serialNumber = null;

    public IssuerAndSerial() {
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
        // Added now so the return is the tag plus the length header plus the declared body length,
        // whatever the elements report.
        codeLength += vlen;

        // sequence element:
        subCodeLength += berTag.decode(is);
        issuer = new DirectoryName();
        // The tag is read first and passed in, so that decodeChoice can select the alternative
        // from it.
        subCodeLength += issuer.decodeChoice(is, berTag);

        subCodeLength += berTag.decode(is);
        // Any tag other than INTEGER, or a serial number that leaves body bytes unread, ends in
        // the exception. For example, vlen 10 with 7 issuer bytes and a 3-byte integer returns.
        if (berTag.equals(BerInteger.tag)) {
            serialNumber = new ModulusLengthInteger();
            subCodeLength += serialNumber.decode(is, false);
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
        codeLength += this.serialNumber.encode(os, true);

        // issuer.encode takes no tag flag, unlike serialNumber; both fields must be non-null when
        // encodedBytes is unset.
        codeLength += this.issuer.encode(os);

        codeLength += BerLength.encodeLength(os, codeLength);

        if (!withTag) {
            return codeLength;
        }
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * tc is the brace indent in tabs; the nested issuer is rendered at tc + 1 so its closing brace
     * lines up with the field lines.
     */
    public void appendTo(StringBuilder sb, int tc) {
        int i;
        sb.append("{");
        sb.append("\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (issuer != null) {
            sb.append("issuer: ");
            issuer.appendTo(sb, tc + 1);
        } else {
            sb.append("issuer: <empty-required-field>");
        }
        sb.append(",\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (serialNumber != null) {
            sb.append("serialNumber: ").append(serialNumber);
        } else {
            sb.append("serialNumber: <empty-required-field>");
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
