/*
 * Decodes and encodes a BER CHOICE between a nested LocationChoice alternative (indirect) and an
 * OCTET STRING tagged context-specific primitive 0 (direct). Decoding reads a tag, or reuses one
 * already read, lets LocationChoice try it first and falls back to the direct alternative.
 * Encoding fills a reverse output stream, so content is written before its tag byte. After
 * decoding, only one of the two fields is set, and appendTo renders whichever one that is.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class CertReference implements Serializable, BerType {

    /**
     * Pre-encoded bytes; when non-null, encode emits them as they are and ignores both
     * alternatives.
     */
    public byte[] code = null;

    public LocationChoice indirect = null;

    public BerOctetString direct = null;

    public CertReference() {
    }

    public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        // A caller-supplied tag means an enclosing decoder already consumed it, so a mismatch
        // returns 0 instead of throwing and lets that decoder try other options.
        boolean tagGiven = berTag != null;
        if (berTag == null) {
            berTag = new BerTag();
            codeLength += berTag.decode(iStream);
        }

        // LocationChoice is offered the same tag first; a return of 0 means none of its
        // alternatives matched.
        int indirectLength = (indirect = new LocationChoice()).decodeChoice(iStream, berTag);
        if (indirectLength != 0) {
            subCodeLength += indirectLength;

        } else {
            indirect = null;

            if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
                // false because the tag is already consumed, so only the length and content are
                // read.
                subCodeLength += (direct = new BerOctetString()).decode(iStream, false);

            } else {
                if (!tagGiven) {
                    throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
                }

                return 0;
            }
        }

        codeLength += subCodeLength;

        return codeLength;
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        // Passing null makes decodeChoice read the tag itself, so unmatched input throws rather
        // than returning 0.
        return decodeChoice(iStream, null);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        // The bytes are written last to first because the stream is filled in reverse, so they
        // come out in their original order.
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                reverseOS.write(code[i]);
            }

            return code.length;

        } else {

            int codeLength = 0;
            if (direct != null) {
                // The content is written first, then 128 (0x80: context class, primitive, number
                // 0), the tag decodeChoice checks for direct. If both fields are set, direct wins
                // here, while appendTo shows indirect.
                codeLength += direct.encode(reverseOS, false);
                reverseOS.write(128);
                codeLength++;

            } else if (indirect == null) {
                throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

            } else {
                codeLength += indirect.encode(reverseOS);
            }

            return codeLength;
        }
    }

    public void appendTo(StringBuilder sb, int depth) {
        if (indirect != null) {
            sb.append("indirect: ");
            indirect.appendTo(sb, depth + 1);

        } else if (direct != null) {
            sb.append("direct: ").append(direct);

        } else {
            sb.append("<none>");
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        appendTo(sb, 0);

        return sb.toString();
    }
}
