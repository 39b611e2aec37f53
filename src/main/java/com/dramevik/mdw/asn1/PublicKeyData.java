/*
 * Decodes one of two alternatives chosen by the first tag: an ECPoint, or a PublicKeyInfo
 * sequence. encode writes whichever alternative is set, and getRaw and getPublicKey expose the
 * ECPoint alternative. No outer tag or length wraps the choice, so the byte counts cover just the
 * chosen element.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A CHOICE between a bare ECPoint OCTET STRING and a PublicKeyInfo SEQUENCE, selected by the
 * leading tag.
 */
public final class PublicKeyData implements Serializable, BerType {

    private byte[] encoded = null;
    private ECPoint raw = null;
    private PublicKeyInfo spki = null;

    public PublicKeyData() {
    }

    /**
     * The ECPoint tag is checked first. The result is the tag bytes plus the count returned by the
     * chosen alternative's decoder, which is called without re-reading the tag.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        BerTag passedTag = new BerTag();
        int codeLength = 0;
        int sublen;

        sublen = passedTag.decode(is);
        codeLength += sublen;


        if (passedTag.equals(ECPoint.tag)) {
            raw = new ECPoint();
            sublen = raw.decode(is, false);
            codeLength += sublen;
            return codeLength;
        }
        else if (passedTag.equals(PublicKeyInfo.sequenceTag)) {
            spki = new PublicKeyInfo();
            sublen = spki.decodeSequence(is, false);
            codeLength += sublen;
            return codeLength;
        }

        throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
    }

    /** The same as getRaw. */
    public final ECPoint getPublicKey() {
        return getRaw();
    }

    /**
     * Null when the decoded input held a PublicKeyInfo instead of an ECPoint.
     */
    public final ECPoint getRaw() {
        return raw;
    }

    /**
     * Assigns only raw; spki is left untouched.
     */
    public final void setRaw(ECPoint newRaw) {
        this.raw = newRaw;
    }

    public final void appendTo(StringBuilder sb, int nestingLevel) {
        if (raw != null) {
            sb.append("raw: ").append(raw);
            return;
        }
        if (spki != null) {
            sb.append("spki: ");
            spki.appendTo(sb, nestingLevel + 1);
            return;
        }
        sb.append("<none>");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        int codeLength = 0;
        // When both alternatives are set, spki is written and raw is ignored.
        if (spki != null) {
            codeLength += spki.encodeSequence(reverseOS, true);
        }
        else if (raw != null) {
            codeLength += raw.encode(reverseOS, true);
        }
        else {
            // A choice with neither alternative set cannot be encoded.
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
