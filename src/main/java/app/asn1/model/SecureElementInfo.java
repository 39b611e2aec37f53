/*
 * Models a BER SEQUENCE of a required integer followed by an optional object identifier and an
 * optional octet string, and converts it to and from bytes. decodeValue walks the components in
 * that order and stops as soon as the bytes read equal the declared content length, so the
 * trailing optional fields may be absent. encodeValue writes them in the opposite order into a
 * reverse output stream, then adds the length and, when explicit, the tag, unless cached
 * encodedBytes are replayed instead. appendTo gives the labelled text that toString returns.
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
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class SecureElementInfo implements Serializable, BerType {

    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    /**
     * This cached encoding is replayed verbatim by encodeValue, so it must hold the length octets
     * and the content, because only the tag is added.
     */
    public byte[] encodedBytes = null;

    public BerInteger secureElement = null;
    public BerObjectIdentifier owner = null; // optional
    public BerOctetString applicationId = null; // optional

    public SecureElementInfo() {
    }

    public int decodeValue(InputStream is, boolean explicit) throws IOException {
        BerTag berTag = new BerTag();

        int codeLength = 0;
        int subCodeLength = 0;

        if (explicit) {
            codeLength += tag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sumLength = length.val;
        // From here codeLength is the final total: tag, length octets and content.
        codeLength += sumLength;

        subCodeLength += berTag.decode(is);

        if (berTag.equals(BerInteger.tag)) {
            secureElement = new BerInteger();
            subCodeLength += secureElement.decode(is, false);
        }
        else {
            // The integer must come first, and any other first tag fails at once.
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        // in case, no optional elements follow, we can return
        if (subCodeLength == sumLength) {
            return codeLength;
        }

        // Reuses berTag for the next component tag, and its bytes count toward subCodeLength.
        subCodeLength += berTag.decode(is);

        if (berTag.equals(BerObjectIdentifier.tag)) {
            owner = new BerObjectIdentifier();
            subCodeLength += owner.decode(is, false);
            // Example: 9 content bytes, made of a 3-byte integer TLV and a 6-byte OID TLV, end
            // here and leave applicationId null.
            if (subCodeLength == sumLength)
                return codeLength;
            subCodeLength += berTag.decode(is);
        }

        // Reached with either the tag read after the owner or, when the owner was absent, the tag
        // read above.
        if (berTag.equals(BerOctetString.tag)) {
            applicationId = new BerOctetString();
            subCodeLength += applicationId.decode(is, false);
            if (subCodeLength == sumLength)
                return codeLength;
        }
        // Thrown when a tag fits neither optional field or the consumed bytes never equal the
        // declared length.
        throw new IOException("Unexpected end of sequence, length tag: " + sumLength
                + ", actual sequence length: " + subCodeLength);
    }

    public int encodeValue(OutputStream reverseOS, boolean explicit) throws IOException {
        int codeLength = 0;
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            codeLength += encodedBytes.length;

            if (explicit) {
                codeLength += tag.encode(reverseOS);
            }
            return codeLength;
        }

        // Last field first: the reverse stream makes the bytes come out as integer, owner,
        // applicationId.
        if (applicationId != null) {
            codeLength += applicationId.encode(reverseOS, true);
        }
        if (owner != null) {
            codeLength += owner.encode(reverseOS, true);
        }
        codeLength += secureElement.encode(reverseOS, true);

        // codeLength is the content length here; for example, 9 yields one length byte and a
        // running total of 10.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (explicit) {
            codeLength += tag.encode(reverseOS);
        }

        return codeLength;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (secureElement != null) {
            sb.append("se: ").append(secureElement);
        }
        else {
            sb.append("se: <empty-required-field>");
        }
        if (owner != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("owner: ").append(owner);
        }
        if (applicationId != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("aid: ").append(applicationId);
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeValue(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
