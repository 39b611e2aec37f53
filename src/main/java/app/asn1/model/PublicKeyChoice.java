/*
 * Holds one of six public key forms, chosen by the tag read from the stream. A universal SEQUENCE
 * selects the RSA form, and context-specific constructed tags 0 to 4 select EC, DH, DSA, KEA and
 * the generic form. decodeChoice always reads its own tag, so any tag argument is replaced and an
 * unknown tag always raises an IOException. Encoding writes the selected alternative into a
 * reverse output stream: context alternatives are encoded without their inner tag and then get a
 * single context tag byte. The getters return the RSA, EC and DH alternatives, each null unless
 * that alternative was decoded or set.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class PublicKeyChoice implements Serializable, BerType {

    public byte[] code = null;

    public PublicRsaKeyObject publicRsaKey = null;
    public PublicEcKeyObject publicEcKey = null;
    public PublicDhKeyObject publicDhKey = null;
    public PublicDsaKeyObject publicDsaKey = null;
    public PublicKeaKeyObject publicKeaKey = null;
    public GenericKeyObject genericPublicKey = null;

    public PublicKeyChoice() {
    }

    public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
        int codeLength = 0;

        int subCodeLength = 0;

        // The berTag parameter is overwritten, so this choice never uses a tag already read by an
        // enclosing decoder; decode passes null in any case.
        berTag = new BerTag();
        codeLength += berTag.decode(iStream);

        if (berTag.equals(PublicRsaKeyObject.sequenceTag)) {
            // The RSA alternative is identified by its universal SEQUENCE tag; once that tag is
            // consumed, only the value is decoded.
            subCodeLength += (publicRsaKey = new PublicRsaKeyObject()).decodeValue(iStream, false);

        } else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            subCodeLength += (publicEcKey = new PublicEcKeyObject()).decodeContents(iStream, false);

        } else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            subCodeLength += (publicDhKey = new PublicDhKeyObject()).decodeSequence(iStream, false);

        } else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            subCodeLength += (publicDsaKey = new PublicDsaKeyObject()).decodeContents(iStream, false);

        } else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 3)) {
            subCodeLength += (publicKeaKey = new PublicKeaKeyObject()).decodeValue(iStream, false);

        } else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 4)) {
            subCodeLength += (genericPublicKey = new GenericKeyObject()).decodeContent(iStream, false);

        } else {
            // There is no tagGiven fallback here, so every unmatched tag is an error.
            throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
        }

        codeLength += subCodeLength;

        return codeLength;
    }

    public PublicDhKeyObject getPublicDhKey() {
        return publicDhKey;
    }

    public PublicEcKeyObject getPublicEcKey() {
        return publicEcKey;
    }

    public PublicRsaKeyObject getPublicRsaKey() {
        return publicRsaKey;
    }

    @Override
    public int decode(InputStream iStream) throws IOException {
        return decodeChoice(iStream, null);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        // Ready-made bytes are copied backwards because the stream is filled in reverse.
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                reverseOS.write(code[i]);
            }

            return code.length;

        } else {

            int codeLength = 0;
            // The fields are checked from genericPublicKey down to publicRsaKey, so if several are
            // set, the last-declared one is encoded; appendTo checks them in the opposite order.
            if (genericPublicKey != null) {
                codeLength += genericPublicKey.encodeContent(reverseOS, false);
                // 0xa4 is context class 0x80 | constructed 0x20 | 4. It is written after the
                // content because the stream is reversed; 0xa3 down to 0xa0 below follow the same
                // rule for tags 3 to 0.
                reverseOS.write(0xa4);
                codeLength++;

            } else if (publicKeaKey != null) {
                codeLength += publicKeaKey.encodeValue(reverseOS, false);
                reverseOS.write(0xa3);
                codeLength++;

            } else if (publicDsaKey != null) {
                codeLength += publicDsaKey.encodeContents(reverseOS, false);
                reverseOS.write(0xa2);
                codeLength++;

            } else if (publicDhKey != null) {
                codeLength += publicDhKey.encodeSequence(reverseOS, false);
                reverseOS.write(0xa1);
                codeLength++;

            } else if (publicEcKey != null) {
                codeLength += publicEcKey.encodeContents(reverseOS, false);
                reverseOS.write(0xa0);
                codeLength++;

            } else if (publicRsaKey == null) {
                throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

            } else {
                // RSA is encoded with its own tag (true), which decodeChoice matches against
                // PublicRsaKeyObject.sequenceTag.
                codeLength += publicRsaKey.encodeValue(reverseOS, true);
            }

            return codeLength;
        }
    }

    public void appendTo(StringBuilder sb, int depth) {
        if (publicRsaKey != null) {
            sb.append("publicRSAKey: ");
            publicRsaKey.appendTo(sb, depth + 1);

        } else if (publicEcKey != null) {
            sb.append("publicECKey: ");
            publicEcKey.appendTo(sb, depth + 1);

        } else if (publicDhKey != null) {
            sb.append("publicDHKey: ");
            publicDhKey.appendTo(sb, depth + 1);

        } else if (publicDsaKey != null) {
            sb.append("publicDSAKey: ");
            publicDsaKey.appendFields(sb, depth + 1);

        } else if (publicKeaKey != null) {
            sb.append("publicKEAKey: ");
            publicKeaKey.appendTo(sb, depth + 1);

        } else if (genericPublicKey != null) {
            sb.append("genericPublicKey: ");
            genericPublicKey.appendTo(sb, depth + 1);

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
