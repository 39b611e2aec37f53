/*
 * Converts a BER SEQUENCE of an OBJECT IDENTIFIER, a mandatory element of any type and an optional
 * element of any type to and from bytes. decode reads the sequence tag unless withTag is false,
 * then the length. It checks the identifier's tag and hands the next tag to BerAny for each open
 * element, comparing the bytes consumed with the declared length. encodeFields writes back to
 * front: optionalData first, then requiredData, protocol, the length and the tag. A non-null
 * encodedBytes is replayed instead.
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

public class ProtocolData implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Length and content octets written last byte first; when set, encodeFields ignores the three
     * fields and adds only the tag.
     */
    public byte[] encodedBytes = null;

    public BerObjectIdentifier protocol = null;
    public BerAny requiredData = null;
    public BerAny optionalData = null;

    public ProtocolData() {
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
        // Added before the elements are read so the return is the header plus the declared body;
        // subCodeLength tracks the body separately.
        codeLength += vlen;

        // sequence element:
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(BerObjectIdentifier.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        protocol = new BerObjectIdentifier();
        subCodeLength += protocol.decode(is, false);

        // sequence element:
        subCodeLength += berTag.decode(is);

        // No tag check here: BerAny accepts whatever tag was just read and receives it to decode
        // the rest of that element.
        requiredData = new BerAny();
        subCodeLength += requiredData.decode(is, berTag);

        // A body with only the identifier and requiredData ends here. For example, vlen 12 with a
        // 5-byte identifier and 7-byte requiredData leaves optionalData null.
        if (vlen == subCodeLength) {
            return codeLength;
        }

        // optional element:
        subCodeLength += berTag.decode(is);

        // Any remaining element is taken as optionalData whatever its tag; leftover bytes after it
        // raise the exception.
        optionalData = new BerAny();
        subCodeLength += optionalData.decode(is, berTag);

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
        if (this.optionalData != null) {
            // The open-type elements are encoded with encode(os) and no tag flag, unlike protocol.
            // requiredData and protocol must be non-null when encodedBytes is unset.
            codeLength += this.optionalData.encode(os);
        }
        codeLength += this.requiredData.encode(os);

        codeLength += this.protocol.encode(os, true);
        codeLength += BerLength.encodeLength(os, codeLength);

        if (!withTag) {
            return codeLength;
        }
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    /**
     * tc is the brace indent in tabs; fields are one tab deeper, and optionalData appears only
     * when set.
     */
    public void appendTo(StringBuilder sb, int tc) {
        int i;
        sb.append("{");
        sb.append("\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (protocol != null) {
            sb.append("protocol: ").append(protocol);
        } else {
            sb.append("protocol: <empty-required-field>");
        }
        sb.append(",\n");
        for (i = 0; i < tc + 1; i++) {
            sb.append("\t");
        }
        if (requiredData != null) {
            sb.append("requiredData: ").append(requiredData);
        } else {
            sb.append("requiredData: <empty-required-field>");
        }
        if (this.optionalData != null) {
            sb.append(",\n");
            for (i = 0; i < tc + 1; i++) {
                sb.append("\t");
            }
            sb.append("optionalData: ").append(optionalData);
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
