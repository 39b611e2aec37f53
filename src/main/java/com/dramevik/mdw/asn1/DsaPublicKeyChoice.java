/*
 * Decodes and encodes a BER CHOICE between a RawReference INTEGER and a PublicKeyInfo SEQUENCE.
 * decodeChoice reads the next tag itself, picks the alternative whose tag matches, and lets it
 * decode the length and contents. encode writes whichever alternative is set, including its own
 * tag. DsaPublicKeyValue decodes it from inside an explicit [0] wrapper and passes a null tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Choice between a raw INTEGER reference and a public key info SEQUENCE, laid out like
 * DhPublicKeyChoice.
 */
public final class DsaPublicKeyChoice implements Serializable, BerType {

    private byte[] encodedBytes = null;

    /**
     * One decode fills only the matching field. A field left by an earlier decode on the same
     * instance is not cleared.
     */
    private RawReference rawValue = null;
    private PublicKeyInfo spkiValue = null;

    public DsaPublicKeyChoice() {
    }

    // The given tag is not used; the choice tag is always read from the stream.
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        BerTag choiceTag = new BerTag();
        // The tag is always read here, and its bytes are included in the returned length.
        codeLength += choiceTag.decode(is);

        int choiceResult = 0;

        if (choiceTag.equals(RawReference.tag)) {
            rawValue = new RawReference();
            // false because the tag was consumed above. Example: a 1-byte tag plus a RawReference
            // decode returning 3 gives a result of 4.
            choiceResult = rawValue.decode(is, false);
        } else if (choiceTag.equals(PublicKeyInfo.sequenceTag)) {
            spkiValue = new PublicKeyInfo();
            choiceResult = spkiValue.decodeSequence(is, false);
        } else {
            // An unmatched tag always throws, because the given tag is never consulted and there
            // is no return-0 path.
            throw new IOException(
                    "Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
        }

        codeLength += choiceResult;

        return codeLength;
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        int codeLength = 0;
        // When both fields are set, spki is encoded and raw is ignored.
        if (spkiValue != null) {
            codeLength += spkiValue.encodeSequence(os, true);
        } else if (rawValue != null) {
            codeLength += rawValue.encode(os, true);
        } else {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendIndented(sb, 0);
        return sb.toString();
    }

    public final void appendIndented(StringBuilder sb, int indentLevel) {
        // Text output checks raw first, so with both fields set it shows raw while encode writes
        // spki.
        if (rawValue != null) {
            sb.append("raw: ").append(rawValue);
        } else if (spkiValue != null) {
            sb.append("spki: ");
            spkiValue.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("<none>");
        }
    }
}
