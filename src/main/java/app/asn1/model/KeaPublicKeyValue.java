/*
 * Reads and writes a BER CHOICE whose indirect form is a LocationChoice and whose direct form is a
 * KeaPublicKeyChoice inside an explicit [0], and prints whichever one is set. decodeChoice offers
 * the tag to LocationChoice first and falls back to [0]. It either reads the tag itself or takes
 * one already read by an enclosing CHOICE, and it returns 0 for an unmatched tag only in the
 * second case. encode writes the set form into a reverse stream, or replays code.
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
 * CHOICE of indirect (a LocationChoice with its own tags) or direct, a KeaPublicKeyChoice wrapped in an
 * explicit [0] constructed tag.
 */
public class KeaPublicKeyValue implements Serializable, BerType
{
    public byte[] code = null;
    public LocationChoice indirect = null;
    public KeaPublicKeyChoice direct = null;

    public KeaPublicKeyValue()
    {
        super();
    }

    @Override
    public int decode(InputStream is) throws IOException
    {
        return decodeChoice(is, null);
    }

    public int decodeChoice(InputStream is, BerTag berTag) throws IOException
    {
        int codeLength = 0;
        BerTag passedTag = berTag;

        // A caller that has already read the tag passes it in; otherwise it is read here and
        // counted in the returned length.
        if (passedTag == null) {
            passedTag = new BerTag();
            codeLength += passedTag.decode(is);
        }

        // indirect is assigned before the attempt so that its decoder can fill it. It is cleared
        // again below when the tag does not belong to it.
        indirect = new LocationChoice();
        // A return of 0 means the tag is not one of LocationChoice's alternatives, so the next
        // alternative is tried.
        int decodedLength = indirect.decodeChoice(is, passedTag);
        if (decodedLength != 0) {
            codeLength += decodedLength;
            return codeLength;
        }
        indirect = null;

        if (passedTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            // Explicit [0]: its length is skipped and the inner KeaPublicKeyChoice reads its own tag.
            codeLength += BerLength.skip(is);
            direct = new KeaPublicKeyChoice();
            decodedLength = direct.decodeChoice(is, null);
            // The returned count combines any tag read here, the wrapper length octets and the
            // inner choice, including the inner choice's own tag.
            codeLength += decodedLength;
            return codeLength;
        }

        // When the tag was passed in, a mismatch returns 0 so an enclosing CHOICE can try its
        // other options; otherwise nothing else could match.
        if (berTag == null) {
            throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
        }
        // A caller that passed a tag gets 0 back and reads no bytes.
        return 0;

    }

    @Override
    public int encode(OutputStream os) throws IOException
    {
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                os.write(code[i]);
            }
            // Unlike the SEQUENCE types, the cached code is written whole with no tag added,
            // because a CHOICE has no tag of its own.
            return code.length;
        }
        int codeLength = 0;
        // direct takes precedence over indirect when both are set.
        if (direct != null) {
            // The direct choice is encoded inline rather than through direct.encode, in the same
            // order: cached bytes first, then spki, then raw.
            int sublength = 0;
            if (direct.encoded != null) {
                for (int i = direct.encoded.length - 1; i >= 0; i--) {
                    os.write(direct.encoded[i]);
                }
                sublength = direct.encoded.length;
            } else if (direct.spki != null) {
                sublength += direct.spki.encodeContents(os, true);
            } else if (direct.raw != null) {
                sublength += direct.raw.encode(os, true);
            } else {
                throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
            }
            codeLength += sublength;
            // The [0] wrapper length is sublength alone, not a running total. For example, a
            // 10-byte inner choice adds one length byte and the tag byte, so 12 is returned.
            codeLength += BerLength.encodeLength(os, sublength);
            // 0xA0 is the [0] constructed context tag, written after the length because output is
            // reversed.
            os.write(0xA0);
            codeLength += 1;
            return codeLength;
        }

        if (indirect == null) {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }
        // indirect writes its own tags, so nothing is wrapped around it.
        codeLength += indirect.encode(os);
        return codeLength;

    }

    /**
     * Shows indirect first when both are set, even though encode prefers direct.
     */
    public void appendAsString(StringBuilder sb, int indentLevel)
    {
        if (indirect != null) {
            sb.append("indirect: ");
            indirect.appendTo(sb, indentLevel + 1);
            return;
        }
        if (direct != null) {
            sb.append("direct: ");
            direct.appendTo(sb, indentLevel + 1);
            return;
        }
        sb.append("<none>");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendAsString(sb, 0);
        return sb.toString();
    }

}
