/*
 * Converts a BER SEQUENCE that holds a required integer, securityEnv, followed by two optional
 * fields, an object identifier owner and an octet string applicationId, and prints it. Decoding
 * reads each tag ahead and tests it against the remaining fields in order. Encoding writes the
 * fields in reverse into a back-to-front stream before the length and the SEQUENCE tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class SecurityEnvironmentRef implements Serializable, BerType {

    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);  /* [UNIVERSAL 16] IMPLICIT */

    private byte[] encodedBytes = null;

    // REQUIRED
    private BerInteger securityEnv = null;

    // OPTIONAL
    private BerObjectIdentifier owner = null;

    // OPTIONAL
    private BerOctetString applicationId = null;

    public final int decodeSequence(InputStream is, boolean withTag) throws IOException {

        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        int totalLength;

        /* decode SEQUENCE tag*/
        codeLength += sequenceTag.decodeAndCheck(is);

        /* decode length of sequence*/
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        totalLength = length.val;
        // The result is fixed as the header bytes plus the declared length: with a 2-byte header
        // and 3 content bytes it returns 5, provided the fields add up to exactly 3.
        codeLength += totalLength;

        // The integer is required, so any other first tag fails.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            securityEnv = new BerInteger();
            subCodeLength += securityEnv.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // End of sequence is reached, return
        if (subCodeLength == totalLength) {
            return codeLength;
        }

        // owner and applicationId are optional. If owner is absent, the tag just read is tested
        // against the octet-string tag instead. A tag matching neither, or bytes left after
        // applicationId, reach the exception.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerObjectIdentifier.tag)) {
            owner = new BerObjectIdentifier();
            subCodeLength += owner.decode(is, false);

            // End of sequence is reached, return
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerOctetString.tag)) {
            applicationId = new BerOctetString();
            subCodeLength += applicationId.decode(is, false);

            // End of sequence is reached
            if (subCodeLength == totalLength) {
                return codeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }

    /**
     * securityEnv is written last, which puts it first when read forward. It is used without a
     * null check, so it must be set before encoding.
     */
    public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {

        int codeLength = 0;

        if (applicationId != null) {
            codeLength += applicationId.encode(os, true);
        }
        if (owner != null) {
            codeLength += owner.encode(os, true);
        }
        codeLength += securityEnv.encode(os, true);

        /* write tag: SEQUENCE*/
        codeLength += BerLength.encodeLength(os, codeLength);
        codeLength += sequenceTag.encode(os);

        return codeLength;
    }

    /**
     * Prints securityEnv under the label se and applicationId under the label aid; an unset
     * securityEnv shows as <empty-required-field>.
     */
    public final void appendTo(StringBuilder sb, int tabCount) {

        int i;
        sb.append("{");

        sb.append("\n");
        for (i = 0; i < tabCount + 1; i++) {
            sb.append("\t");
        }

        if (securityEnv != null) {
            sb.append("se: ").append(securityEnv);
        }
        else {
            sb.append("se: <empty-required-field>");
        }

        if (owner != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("owner: ").append(owner);
        }
        if (applicationId != null) {
            sb.append(",\n");
            for (i = 0; i < tabCount + 1; i++) {
                sb.append("\t");
            }
            sb.append("aid: ").append(applicationId);
        }

        sb.append("\n");
        for (i = 0; i < tabCount; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
