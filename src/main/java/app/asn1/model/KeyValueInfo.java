/*
 * Reads and writes a BER SEQUENCE holding a DhPublicKeyValue and an optional KeyParamsChoice, and
 * prints it as indented text. decode and encode pass withTag as true to decodeValue and
 * encodeValue, which handle the universal SEQUENCE tag. Calling those with false leaves the tag to
 * an enclosing type. Encoding writes trailing parts first, so the stream receives the bytes in
 * reverse order.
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
 * SEQUENCE of a mandatory value DhPublicKeyValue and an optional keyInfo KeyParamsChoice, with the
 * outer tag optional for implicit tagging.
 */
public class KeyValueInfo implements Serializable, BerType
{
    /**
     * Universal class, constructed, number 16 is the standard SEQUENCE tag; it is checked or
     * written only when withTag is true.
     */
    public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * When set, encodeValue writes these bytes instead of value and keyInfo; they exclude the
     * outer tag, which encodeValue adds separately.
     */
    public byte[] code = null;
    public DhPublicKeyValue value = null;
    public KeyParamsChoice keyInfo = null;

    public KeyValueInfo()
    {
        super();
    }

    @Override
    public int decode(InputStream is) throws IOException
    {
        return decodeValue(is, true);
    }

    public int decodeValue(InputStream is, boolean withTag) throws IOException
    {
        int codeLength = 0;
        if (withTag) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        /** Expected length as read for this sequence type */
        int expectedSouceLength = length.val;
        // The declared content length is counted up front, so the return value covers tag, length
        // octets and content, while sumLength tracks what the elements actually consume.
        codeLength += expectedSouceLength;

        BerTag berTag = new BerTag();
        /** Used length, i.e. the length of all subtypes/elements */
        int sumLength = 0;
        // The first element's tag is read here and handed to decodeChoice, which picks the
        // DhPublicKeyValue alternative from it.
        sumLength += berTag.decode(is);
        value = new DhPublicKeyValue();
        sumLength += value.decodeChoice(is, berTag);

        // If value used up all declared content, keyInfo stays null; otherwise the next tag starts
        // keyInfo. Example: declared 20, value 12 and keyInfo 8 give 20 and succeed, but keyInfo 6
        // gives 18 and throws.
        if (sumLength != expectedSouceLength) {
            sumLength += berTag.decode(is);
            keyInfo = new KeyParamsChoice();
            sumLength += keyInfo.decodeChoice(is, berTag);
            if (sumLength != expectedSouceLength) {
                throw new IOException(
                        "Unexpected end of sequence, length tag: " + expectedSouceLength + ", actual sequence length: "
                                + sumLength);
            }
        }

        return codeLength;
    }

    @Override
    public int encode(OutputStream os) throws IOException
    {
        return encodeValue(os, true);
    }

    public int encodeValue(OutputStream os, boolean withTag) throws IOException
    {
        // Pre-encoded bytes are written last to first, matching the reverse order the rest of this
        // method uses.
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                os.write(code[i]);
            }
            if (withTag) {
                return TAG.encode(os) + code.length;
            }
            return code.length;
        }

        int codeLength = 0;
        // keyInfo is written before value because output runs backwards; value must be non-null
        // here or a NullPointerException follows.
        if (keyInfo != null) {
            codeLength += keyInfo.encode(os);
        }
        codeLength += value.encode(os);

        // The length written covers only keyInfo plus value, summed before the length octets
        // themselves are added.
        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTag) {
            codeLength += TAG.encode(os);
        }

        return codeLength;
    }

    public KeyParamsChoice getKeyInfo()
    {
        return keyInfo;
    }

    /**
     * Field lines get indentLevel + 1 tabs and the closing brace gets indentLevel; a null value
     * prints a placeholder instead of throwing, and a null keyInfo is left out.
     */
    public void appendAsString(StringBuilder sb, int indentLevel)
    {
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (value != null) {
            sb.append("value: ");
            value.appendChoice(sb, indentLevel + 1);
        } else {
            sb.append("value: <empty-required-field>");
        }
        if (keyInfo != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("keyInfo: ");
            keyInfo.appendTo(sb, indentLevel + 1);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendAsString(sb, 0);
        return sb.toString();
    }


}
