/*
 * Holds one of three elliptic-curve domain alternatives, chosen purely by universal tag: a
 * SEQUENCE decoded as ECParameters, an OBJECT IDENTIFIER naming a curve, or a NULL. decodeChoice
 * reads the tag itself or takes one an enclosing decoder already read, then decodes only the
 * matching content. encode writes the chosen alternative with its own tag into a reverse output
 * stream. When the code field is set, encoding skips all of this and writes those ready-made
 * bytes.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class EcDomainChoice implements Serializable, BerType {

    public byte[] code = null;

    public ECParameters ecParameters = null;
    public BerObjectIdentifier namedCurve = null;
    public BerNull implicitlyCA = null;

    public EcDomainChoice() {
    }

    public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        // With a tag passed in, an unknown tag yields 0 so the caller can treat the choice as
        // absent; without one, the same case is an error.
        boolean tagGiven = berTag != null;
        if (berTag == null) {
            berTag = new BerTag();
            codeLength += berTag.decode(iStream);
        }

        if (berTag.equals(ECParameters.sequenceTag)) {
            // The SEQUENCE tag is already consumed, so only the contents are decoded (false).
            subCodeLength += (ecParameters = new ECParameters()).decodeContents(iStream, false);

        } else if (berTag.equals(BerObjectIdentifier.tag)) {
            subCodeLength += (namedCurve = new BerObjectIdentifier()).decode(iStream, false);

        } else if (berTag.equals(BerNull.tag)) {
            subCodeLength += (implicitlyCA = new BerNull()).decode(iStream, false);

        } else {
            if (!tagGiven) {
                throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
            }

            return 0;
        }

        codeLength += subCodeLength;

        return codeLength;
    }

    public BerObjectIdentifier getNamedCurve() {
        return namedCurve;
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        // A null tag forces decodeChoice to read one, so an unknown tag throws.
        return decodeChoice(iStream, null);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        // Pre-encoded bytes are copied backwards to suit the reverse stream; no tag is added
        // around them, since a CHOICE has none of its own.
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                reverseOS.write(code[i]);
            }

            return code.length;

        } else {

            // Precedence when several fields are set is implicitlyCA, then namedCurve, then
            // ecParameters; appendTo checks them in the opposite order. Each alternative is
            // encoded with its own tag (true), because the tag is what tells them apart on decode.
            if (implicitlyCA != null) {
                return 0 + implicitlyCA.encode(reverseOS, true);

            } else if (namedCurve != null) {
                return 0 + namedCurve.encode(reverseOS, true);

            } else if (ecParameters == null) {
                throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

            } else {
                return 0 + ecParameters.encodeContents(reverseOS, true);
            }
        }
    }

    public void appendTo(StringBuilder sb, int depth) {
        if (ecParameters != null) {
            sb.append("ecParameters: ");
            ecParameters.appendTo(sb, depth + 1);

        } else if (namedCurve != null) {
            sb.append("namedCurve: ").append(namedCurve);

        } else if (implicitlyCA != null) {
            sb.append("implicitlyCA: ").append(implicitlyCA);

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
