/*
 * Models a key usage constraint as a BER SEQUENCE of a required BIT STRING of flags followed by an
 * optional OBJECT IDENTIFIER. decodeBody reads the flags and returns if the declared length is
 * used up. Otherwise it reads one more tag, which must be an object identifier that fills the
 * content exactly. encodeBody writes refOid, then the flags, then the length and tag into a
 * reverse stream, so the forward order matches the schema.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

//<KeyUsageConstraint> ::= SEQUENCE
//{
//  keyUsageFlags     BIT STRING,
//  refOID            OBJECT IDENTIFIER OPTIONAL
//}
public class KeyUsageConstraint implements Serializable, BerType {

    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * When set, this replaces field encoding. It holds the length and contents, and only the tag
     * is added.
     */
    public byte[] encoded = null;

    public BerBitString keyUsageFlags = null;
    public BerObjectIdentifier refOid = null;

    public KeyUsageConstraint() {
    }

    public int decodeBody(InputStream is, boolean explicit) throws IOException {
        BerTag berTag = new BerTag();
        int codeLength = 0;

        if (explicit) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int totalValLen = length.val;
        // Header bytes plus the declared content length, returned on success; codeLength is then
        // reset so it counts content only.
        int totalLength = codeLength + totalValLen;
        // from here on only the contents are counted
        codeLength = 0;
        // 解码<keyUsageFlags>部分
        codeLength += berTag.decode(is);
        if (!berTag.equals(BerBitString.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        keyUsageFlags = new BerBitString();
        codeLength += keyUsageFlags.decode(is, false);
        // A constraint with no refOid ends here. For example, a declared length of 4 is consumed
        // by a BIT STRING element of one tag byte, one length byte and two content bytes.
        if (codeLength == totalValLen) {
            return totalLength;
        }
        codeLength += berTag.decode(is); // 预读
        // 解码<refOID>部分
        if (berTag.equals(BerObjectIdentifier.tag)) {
            refOid = new BerObjectIdentifier();
            codeLength += refOid.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
        }
        // Thrown when the tag after the flags is not an object identifier, or when the two
        // elements do not add up to the declared length.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + totalValLen + ", actual sequence length: " + codeLength);
    }

    /**
     * When encoded is null, keyUsageFlags must be set, since it is written unconditionally. The
     * return value counts every byte written, including the tag when explicit is true.
     */
    public int encodeBody(OutputStream reverseOS, boolean explicit) throws IOException {
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            if (explicit) {
                return TAG.encode(reverseOS) + encoded.length;
            }
            else {
                return encoded.length;
            }
        }

        int codeLength = 0;
        int l;
        // 编码<refOID>部分
        if (refOid != null) {
            codeLength += refOid.encode(reverseOS, true);
        }
        // 编码<keyUsageFlags>部分
        codeLength += keyUsageFlags.encode(reverseOS, true);

        l = BerLength.encodeLength(reverseOS, codeLength);
        codeLength += l;

        if (explicit) {
            codeLength += TAG.encode(reverseOS);
        }
        return codeLength;
    }

    /**
     * The flags are labelled keyUsageConstraintsFlag in the text, and refOID is added on its own
     * line only when set.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        int i;

        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (keyUsageFlags != null) {
            sb.append("keyUsageConstraintsFlag: ").append(keyUsageFlags);
        }
        else {
            sb.append("keyUsageConstraintsFlag: <empty-required-field>");
        }
        if (refOid != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("refOID: ").append(refOid);
        }
        sb.append("\n");
        for (i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.appendTo(sb, 0);
        return sb.toString();
    }

}
