/*
 * Models a pair of an object identifier and an integer as a BER SEQUENCE in which both elements
 * are read as required. decodeBody checks each element's tag in turn and succeeds only if the two
 * together fill the declared length exactly. encodeBody writes them into a reverse stream integer
 * first, so the forward order is identifier then integer. appendTo prints them under the labels
 * oid and p.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

// <OIDAndInteger> ::= SEQUENCE {
//     oid     OBJECT IDENTIFIER,
//     p       INTEGER
// }
//
public class OidAndInteger implements Serializable, BerType {

    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * When set, encodeBody replays these bytes as length and contents, adding only the tag.
     */
    public byte[] encoded = null;
    public BerObjectIdentifier objectId = null;
    public BerInteger parameter = null;

    public OidAndInteger() {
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
        // Header bytes plus the declared content length; this is what a successful decode returns.
        int totalLength = codeLength + totalValLen;
        // from here on only the contents are counted
        codeLength = 0;
        // 解码<objectId>部分
        codeLength += berTag.decode(is);
        if (!berTag.equals(BerObjectIdentifier.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        objectId = new BerObjectIdentifier();
        // No length check follows here, so the integer's tag is always read next, even if the
        // identifier already used up the declared length.
        codeLength += objectId.decode(is, false);
        // 解码<parameter>部分
        codeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            parameter = new BerInteger();
            codeLength += parameter.decode(is, false);
            if (codeLength == totalValLen) {
                return totalLength;
            }
        }
        // Thrown when the second tag is not INTEGER, or when the two elements do not add up to the
        // declared length. For example, a declared length of 10 with 5 bytes of identifier and 3
        // bytes of integer counts 8.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + totalValLen + ", actual sequence length: " + codeLength);
    }

    /**
     * When encoded is null, both parameter and objectId must be set, as each is written
     * unconditionally. The returned count includes the outer tag only when explicit is true.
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
        codeLength += parameter.encode(reverseOS, true);
        codeLength += objectId.encode(reverseOS, true);

        l = BerLength.encodeLength(reverseOS, codeLength);
        codeLength += l;

        if (explicit) {
            codeLength += TAG.encode(reverseOS);
        }
        return codeLength;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        int i;

        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (objectId != null) {
            sb.append("oid: ").append(objectId);
        }
        else {
            sb.append("oid: <empty-required-field>");
        }
        sb.append(",\n");
        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        // A null parameter is shown as <empty-required-field> rather than skipped, matching how
        // oid is handled above.
        if (parameter != null) {
            sb.append("p: ").append(parameter);
        }
        else {
            sb.append("p: <empty-required-field>");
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
