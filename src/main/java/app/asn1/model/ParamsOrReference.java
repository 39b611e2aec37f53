/*
 * Represents a BER CHOICE between a full OperationBinding sequence and an AlgorithmReference
 * encoded as an INTEGER. The tag tells them apart: OperationBinding.TAG selects the first and the
 * universal INTEGER tag the second. Decoding consumes the tag, or reuses one an enclosing decoder
 * already read, and then hands the length and content to the chosen type. Encoding goes the other
 * way through a reverse output stream, writing content before tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class ParamsOrReference implements Serializable, BerType {

    public byte[] code = null;

    public OperationBinding paramsAndOps = null;
    public AlgorithmReference reference = null;

    public ParamsOrReference() {
    }

    public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        // tagGiven marks that the enclosing decoder read the tag; in that case an unmatched tag
        // returns 0 rather than throwing.
        boolean tagGiven = berTag != null;
        if (berTag == null) {
            berTag = new BerTag();
            codeLength += berTag.decode(iStream);
        }

        // OperationBinding is decoded without its tag (false) because the tag was read above.
        if (berTag.equals(OperationBinding.TAG)) {
            subCodeLength += (paramsAndOps = new OperationBinding()).decodeSequence(iStream, false);

        } else if (berTag.equals(BerInteger.tag)) {
            // false because the INTEGER tag was consumed above.
            subCodeLength += (reference = new AlgorithmReference()).decode(iStream, false);

        } else {
            if (!tagGiven) {
                throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
            }

            return 0;
        }

        codeLength += subCodeLength;

        return codeLength;
    }

    public OperationBinding getParamsAndOps() {
        return paramsAndOps;
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        // With null, decodeChoice reads the tag itself, so unmatched input throws an IOException.
        return decodeChoice(iStream, null);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                reverseOS.write(code[i]);
            }

            return code.length;

        } else {

            // reference is checked first, so it wins if both fields are set, while appendTo shows
            // paramsAndOps first. Both are encoded with their own tag, since the tag is the only
            // thing that tells them apart.
            if (reference != null) {
                return 0 + reference.encode(reverseOS, true);

            } else if (paramsAndOps == null) {
                throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

            } else {
                return 0 + paramsAndOps.encodeSequence(reverseOS, true);
            }
        }
    }

    public void appendTo(StringBuilder sb, int depth) {
        if (paramsAndOps != null) {
            sb.append("paramsAndOps: ");
            paramsAndOps.appendTo(sb, depth + 1);

        } else if (reference != null) {
            sb.append("reference: ").append(reference);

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
