/*
 * Reads and writes a BER SEQUENCE of six parameters in fixed order: version, fieldId, curve, base,
 * order and an optional cofactor. Decoding requires each of the first five tags in turn and lets
 * the sequence end only after order or cofactor. Encoding writes the components last-to-first into
 * a back-to-front stream, then the length and the optional SEQUENCE tag. A non-null encodedBytes
 * replaces field encoding. appendTo produces the indented text that toString returns and marks
 * missing required fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class ECParameters implements Serializable, BerType {

    /**
     * Pre-encoded length and contents without the outer tag; when this is set, encodeContents
     * copies it out and ignores the fields.
     */
    public byte[] encodedBytes = null;

    public BerInteger version = null;

    public OidAndInteger fieldId = null;

    public SeededKeyPair curve = null;

    public OctetStringValue2 base = null;

    public BerInteger order = null;

    public BerInteger cofactor = null;

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS,
            BerTag.CONSTRUCTED, 16);

    public ECParameters() {
    }

    /**
     * Returns the bytes consumed: the tag when explicit, the length octets and the contents. When
     * explicit is false the caller must already have read the tag. A mismatched tag on any of the
     * first five components throws at once.
     */
    public int decodeContents(InputStream is,
            boolean explicit) throws IOException {

        BerTag berTag = new BerTag();
        int subCodeLength;

        int codeLength = 0;
        if (explicit) {
            // check tag
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength valueLength = new BerLength();
        codeLength += valueLength.decode(is);
        // Header size plus declared content size, returned on success; e.g. tag 1 + two length
        // octets + 130 content bytes gives 133.
        int totalValueLength = codeLength + valueLength.val;

        // from here on only the contents are counted
        codeLength = 0;

        codeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            version = new BerInteger();
            subCodeLength = version.decode(is, false);
            codeLength += subCodeLength;
        } else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        // fieldId and curve are checked against the tags their own classes define, and each is
        // decoded with false because its tag was just read here.
        if (berTag.equals(OidAndInteger.TAG)) {
            fieldId = new OidAndInteger();
            subCodeLength = fieldId.decodeBody(is, false);
            codeLength += subCodeLength;
        } else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(SeededKeyPair.TAG)) {
            curve = new SeededKeyPair();
            subCodeLength = curve.decodeSequence(is, false);
            codeLength += subCodeLength;
        } else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(BerOctetString.tag)) {
            base = new OctetStringValue2();
            subCodeLength = base.decode(is, false);
            codeLength += subCodeLength;
        } else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            order = new BerInteger();
            subCodeLength = order.decode(is, false);
            codeLength += subCodeLength;
            // The sequence may end after order, leaving cofactor null; otherwise the next bytes
            // must start with an INTEGER tag for cofactor.
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
        } else {
            throw new IOException(
                    "Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            cofactor = new BerInteger();
            subCodeLength = cofactor.decode(is, false);
            codeLength += subCodeLength;
            // cofactor must close the sequence exactly; an unmatched tag or a length mismatch
            // falls through to the exception.
            if (codeLength == valueLength.val) {
                return totalValueLength;
            }
        }

        throw new IOException(
                "Unexpected end of sequence, length tag: "
                        + valueLength.val
                        + ", actual sequence length: "
                        + codeLength);
    }

    /**
     * Returns the bytes written. Every field except cofactor must be non-null, since each is
     * encoded without a null check. Components go in reverse order because the stream is filled
     * from the end, so the result reads version first.
     */
    public int encodeContents(OutputStream reverseOS, boolean explicit) throws IOException {

        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            if (explicit) {
                return encodedBytes.length + sequenceTag.encode(reverseOS);
            }
            else {
                return encodedBytes.length;
            }
        }

        int codeLength = 0;

        if (cofactor != null) {
            codeLength += cofactor.encode(reverseOS, true);
        }
        codeLength += order.encode(reverseOS, true);
        codeLength += base.encode(reverseOS, true);
        codeLength += curve.encodeSequence(reverseOS, true);
        // fieldId and curve write their own tags (true), which match the tag checks in
        // decodeContents.
        codeLength += fieldId.encodeBody(reverseOS, true);
        codeLength += version.encode(reverseOS, true);

        // Length of all components written above; e.g. 130 content bytes take the two-octet long
        // form, so codeLength becomes 132.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (explicit) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;

    }

    /**
     * Each required field prints its value or <empty-required-field>, and fieldId is printed under
     * the key fieldID. cofactor is printed, with its separator, only when set. The nested fieldId
     * and curve print one indent level deeper.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (version != null) {
            sb.append("version: ").append(version);
        }
        else {
            sb.append("version: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (fieldId != null) {
            sb.append("fieldID: ");
            fieldId.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("fieldID: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (curve != null) {
            sb.append("curve: ");
            curve.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("curve: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (base != null) {
            sb.append("base: ").append(base);
        }
        else {
            sb.append("base: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (order != null) {
            sb.append("order: ").append(order);
        }
        else {
            sb.append("order: ").append("<empty-required-field>");
        }
        if (cofactor != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("cofactor: ").append(cofactor);
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    /**
     * Expects the SEQUENCE tag on the stream.
     */
    @Override
    public int decode(InputStream is) throws IOException {
        return decodeContents(is, true);
    }

    /**
     * Always writes the SEQUENCE tag.
     */
    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        return encodeContents(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
