/*
 * Decodes and encodes one authentication object chosen from password, biometric template, key,
 * external and internal objects. decodeChoice reads the tag and fills the matching field. encode
 * writes the chosen alternative and then a one-byte context tag [0] to [3] in place of the
 * member's own tag; for password, it writes the member's own tag. AuthObjectDirectory holds a list
 * of these.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE over five authentication-object alternatives; encode writes only the first non-null
 * field, in the order internal, external, authKey, biometricTemplate, password.
 */
public class AuthObjectChoice implements Serializable, BerType {

    /**
     * When set, these bytes are written reversed as they are, with no tag added, so they stand for
     * the whole element.
     */
    public byte[] encoded = null;
    public PwdObject password = null;
    public BiometricTemplateObject biometricTemplate = null;
    public AuthKeyObject authKey = null;
    public ExternalAuthObject external = null;
    /**
     * Decoding into a fresh object sets exactly one of these fields. encode and appendChoice each
     * pick the first non-null field, but each uses its own order.
     */
    public InternalAuthObject internal = null;

    public AuthObjectChoice() {
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            return encoded.length;
        }

        int codeLength = 0;

        // Each tagged alternative writes its body without the inner tag, then one
        // context-constructed byte [3]..[0]; the + 1 counts that byte.
        if (internal != null) {
            // false asks the member to leave off its own tag, and the single 0xA3 byte written
            // after it supplies the tag instead.
            codeLength += internal.encodeContent(reverseOS, false);
            codeLength += 1;
            reverseOS.write(0xA3);

            return codeLength;
        }

        if (external != null) {
            codeLength += external.encodeSequence(reverseOS, false);
            codeLength += 1;
            reverseOS.write(0xA2);

            return codeLength;
        }

        if (authKey != null) {
            codeLength += authKey.encodeSequence(reverseOS, false);
            codeLength += 1;
            reverseOS.write(0xA1);

            return codeLength;
        }

        if (biometricTemplate != null) {
            codeLength += biometricTemplate.encodeContents(reverseOS, false);
            codeLength += 1;
            reverseOS.write(0xA0);

            return codeLength;
        }

        // password is the only untagged alternative, so it keeps its own SEQUENCE tag.
        if (password != null) {
            // true makes PwdObject write its own SEQUENCE tag, which decodeChoice matches against
            // PwdObject.sequenceTag.
            codeLength += password.encodeSequence(reverseOS, true);
            return codeLength;
        }

        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    /**
     * Unlike the other CHOICE decoders, a passed-in tag is ignored and an unmatched tag always
     * throws, never returning 0.
     */
    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;

        // The tag is always read from the stream, whatever was passed in
        berTag = new BerTag();
        // The tag bytes are counted in the returned length.
        codeLength += berTag.decode(is);

        // The universal SEQUENCE tag selects password; context tags 0 to 3 select the other
        // alternatives.
        if (berTag.equals(PwdObject.sequenceTag)) {
            password = new PwdObject();
            // Each member decoder is told that the tag has already been consumed.
            codeLength += password.decodeSequence(is, false);
            return codeLength;
        }

        // The context numbers match the bytes that encode writes: [0] 0xA0 biometric, [1] 0xA1
        // key, [2] 0xA2 external, [3] 0xA3 internal.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            biometricTemplate = new BiometricTemplateObject();
            codeLength += biometricTemplate.decodeContents(is, false);
            return codeLength;
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            authKey = new AuthKeyObject();
            codeLength += authKey.decodeSequence(is, false);
            return codeLength;
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            external = new ExternalAuthObject();
            codeLength += external.decodeSequence(is, false);
            return codeLength;
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 3)) {
            internal = new InternalAuthObject();
            codeLength += internal.decodeContent(is, false);
            return codeLength;
        }

        throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
    }



    /**
     * Checks password first, the reverse of encode's order. The two agree whenever only one field
     * is set.
     */
    public void appendChoice(StringBuilder sb, int indentLevel) {

        if (password != null) {
            sb.append("pwd: ");
            password.appendTo(sb, indentLevel + 1);
            return;
        }

        if (biometricTemplate != null) {
            sb.append("biometricTemplate: ");
            biometricTemplate.appendTo(sb, indentLevel + 1);
            return;
        }

        if (authKey != null) {
            sb.append("authKey: ");
            authKey.appendSequence(sb, indentLevel + 1);
            return;
        }

        if (external != null) {
            sb.append("external: ");
            external.appendTo(sb, indentLevel + 1);
            return;
        }

        if (internal != null) {
            sb.append("internal: ");
            internal.appendTo(sb, indentLevel + 1);
            return;
        }

        sb.append("<none>");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        // Passes a null tag, and decodeChoice reads the tag from the stream in any case.
        return decodeChoice(is, null);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendChoice(sb, 0);
        return sb.toString();
    }

}
