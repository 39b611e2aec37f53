/*
 * Models a BER SEQUENCE with a mandatory DomainParams element followed by an optional
 * KeyInfoChoice element, recognised by the universal BIT STRING tag. decodeBody consumes the
 * optional SEQUENCE tag and the length, then decodes the elements in order, returning once the
 * consumed bytes equal the declared length. encodeBody writes into a reverse output stream, so
 * operations goes out before parameters, followed by the length and optionally the tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class ServiceDetails implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    public byte[] code = null;

    public DomainParams parameters = null;
    public KeyInfoChoice operations = null;

    public ServiceDetails() {
    }

    public int decodeBody(InputStream iStream, boolean withTag) throws IOException {

        BerLength berLength = new BerLength();
        BerTag berTag = new BerTag();
        int codeLength = 0;
        int sublen = 0;

        if (withTag) {

            codeLength += sequenceTag.decodeAndCheck(iStream);
        }

        sublen = berLength.decode(iStream);
        codeLength += sublen;
        // The return value is counted ahead from the declared length: tag bytes + length-field
        // bytes + content length. With a one-byte tag, a one-byte length and 20 content bytes it
        // returns 22.
        codeLength += berLength.val;

        sublen = 0;
        sublen += berTag.decode(iStream);

        // Decoding fails unless the first element carries DomainParams.sequenceTag, since
        // parameters is required.
        if (berTag.equals(DomainParams.sequenceTag)) {
            // false because the tag is already consumed. If parameters fills the whole declared
            // length, operations is treated as absent.
            sublen += (parameters = new DomainParams()).decodeWith(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        sublen += berTag.decode(iStream);

        // operations is decoded only when the next tag is the universal BIT STRING tag; any other
        // tag, or a length mismatch after it, ends in the exception below.
        if (berTag.equals(BerBitString.tag)) {
            sublen += (operations = new KeyInfoChoice()).decode(iStream, false);

            if (sublen == berLength.val) {
                return codeLength;
            }
        }

        // Also reached when extra bytes follow operations inside the declared length.
        throw new IOException(

            "Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + sublen);
    }

    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {

        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                reverseOS.write(code[i]);
            }

            if (withTag) {
                return sequenceTag.encode(reverseOS) + code.length;
            }

            return code.length;

        } else {

            int codeLength = 0;
            // In reverse order the later element is encoded first, so that parameters comes before
            // it in the output.
            codeLength += operations != null ? operations.encode(reverseOS, true) : 0;

            // parameters is dereferenced without a null check, so it must be set before encoding.
            codeLength += parameters.encodeWith(reverseOS, true);

            // The contents length becomes the length field, and the byte count of that field is
            // then added to the total.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);

            if (withTag) {
                codeLength += sequenceTag.encode(reverseOS);
            }

            return codeLength;

        }
    }

    public DomainParams getParameters() {
        return parameters;
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        return decodeBody(iStream, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    /**
     * A null parameters prints a placeholder instead of being skipped, which marks it as required;
     * operations is printed through its toString.
     */
    public void appendTo(StringBuilder sb, int depth) {

        sb.append("{");

        sb.append("\n");
        for (int i = 0; i < depth + 1; i++) {
            sb.append("\t");
        }

        if (parameters != null) {
            sb.append("parameters: ");
            parameters.appendTo(sb, depth + 1);

        } else {
            sb.append("parameters: <empty-required-field>");
        }

        if (operations != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++) {
                sb.append("\t");
            }
            sb.append("operations: ").append(operations);
        }

        sb.append("\n");
        for (int i = 0; i < depth; i++) {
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
