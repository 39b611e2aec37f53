/*
 * Reads and writes a BER SEQUENCE that holds exactly one PasswordId element tagged as a universal
 * INTEGER, and prints it as indented text. decode and encode wrap decodeValue and encodeValue with
 * the outer SEQUENCE tag. The value variants with withTag false let an enclosing type supply its
 * own tag. Encoding emits the element, then its length, then the tag, so the stream receives the
 * bytes reversed.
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

public class PinReference implements Serializable, BerType
{
    /**
     * Standard universal SEQUENCE tag, used only when withTag is true.
     */
    public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Pre-encoded content without the outer tag; when set, encodeValue writes it instead of pwdId.
     */
    public byte[] code = null;
    public PasswordId pwdId = null;

    public PinReference()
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
        int expectedLength = length.val;
        // Adding the declared length up front makes the return value the full encoded size,
        // independent of sumLength.
        codeLength += expectedLength;

        BerTag berTag = new BerTag();
        int sumLength = 0;
        sumLength += berTag.decode(is);
        // The element tag is consumed here, so pwdId decodes without it. Any other tag, or a total
        // that misses expectedLength, reaches the IOException. Example: a one-byte tag plus 2
        // bytes from pwdId gives 3, which returns only if the declared length is 3.
        if (berTag.equals(BerInteger.tag)) {
            pwdId = new PasswordId();
            sumLength += pwdId.decode(is, false);
            if (sumLength == expectedLength) {
                return codeLength;
            }
        }
        throw new IOException("Unexpected end of sequence, length tag: " + expectedLength + ", actual sequence length: "
                              + sumLength);
    }

    @Override
    public int encode(OutputStream os) throws IOException
    {
        return encodeValue(os, true);
    }

    public int encodeValue(OutputStream os, boolean withTag) throws IOException
    {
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
        // pwdId is written with its own INTEGER tag, then the sequence length, then the outer tag.
        // pwdId must be non-null unless code is set.
        codeLength += pwdId.encode(os, true);
        codeLength += BerLength.encodeLength(os, codeLength);
        if (withTag) {
            codeLength += TAG.encode(os);
        }

        return codeLength;
    }

    /**
     * Prints a placeholder for a null pwdId instead of throwing; field lines get indentLevel + 1
     * tabs.
     */
    public void appendAsString(StringBuilder sb, int indentLevel)
    {
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (pwdId != null) {
            sb.append("pwdId: ").append(pwdId);
        } else {
            sb.append("pwdId: <empty-required-field>");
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

}//end of class
