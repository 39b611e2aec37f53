/*
 * Decodes and encodes a CHOICE between an RsaPublicKey, kept in raw, and a PublicKeyInfo, kept in
 * spki. decodeChoice reads one tag, picks the alternative from it, and lets that alternative
 * decode the rest without its tag. encode writes whichever field is set, preferring spki. For spki
 * it puts the [1] tag in place of the SEQUENCE tag. RsaPublicKeyValue calls decodeChoice with null
 * inside its [0] wrapper.
 */
package com.dramevik.mdw.asn1;

import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A CHOICE between a bare RsaPublicKey under a SEQUENCE tag and a PublicKeyInfo under context tag
 * [1].
 */
public final class RsaPublicKeyChoice implements Serializable, BerType
{

    private byte[] encoded = null;
    /**
     * Set by decodeChoice or setRaw. decodeChoice sets one field and leaves the other as it was.
     */
    private RsaPublicKey raw = null;
    private PublicKeyInfo spki = null;

    /**
     * Reads the next tag and decodes the element of this choice that it selects; the passed tag is not used.
     */
    public final int decodeChoice(java.io.InputStream iStream, org.openmuc.mdw.jasn1.ber.BerTag berTag) throws java.io.IOException
    {
        int codeLength = 0;

        org.openmuc.mdw.jasn1.ber.BerTag childBerTag = new org.openmuc.mdw.jasn1.ber.BerTag();
        // This tag is counted, so the result is the tag bytes plus whatever the chosen alternative
        // returns.
        codeLength += childBerTag.decode(iStream);

        // The raw alternative is matched on RsaPublicKey's own SEQUENCE tag, so its contents are
        // decoded without reading another tag.
        if (childBerTag.equals(com.dramevik.mdw.asn1.RsaPublicKey.sequenceTag)) {
            raw = new com.dramevik.mdw.asn1.RsaPublicKey();
            codeLength += raw.decodeSequence(iStream, false);
        } else if (childBerTag.equals(org.openmuc.mdw.jasn1.ber.BerTag.CONTEXT_CLASS, org.openmuc.mdw.jasn1.ber.BerTag.CONSTRUCTED, 1)) {
            spki = new com.dramevik.mdw.asn1.PublicKeyInfo();
            codeLength += spki.decodeSequence(iStream, false);
        } else {
            throw new java.io.IOException("Error decoding CHOICE: Tag " + childBerTag + " matched to no item.");
        }
        return codeLength;
    }

    /** The same as getRaw. */
    public final com.dramevik.mdw.asn1.RsaPublicKey getPublicKey() {
        return getRaw();
    }

    public final com.dramevik.mdw.asn1.RsaPublicKey getRaw()
    {
        return raw;
    }

    public final void setRaw(com.dramevik.mdw.asn1.RsaPublicKey raw)
    {
        this.raw = raw;
    }

    /**
     * Prints raw when both alternatives are set, while encode prefers spki.
     */
    public final void appendTo(java.lang.StringBuilder sb, int level)
    {
        if (raw != null) {
            sb.append("raw: ");
            raw.appendTo(sb, level + 1);
        } else if (spki != null) {
            sb.append("spki: ");
            spki.appendTo(sb, level + 1);
        } else {
            sb.append("<none>");
        }
    }

    @Override
    public final int decode(java.io.InputStream iStream) throws java.io.IOException
    {
        // null is passed, but decodeChoice reads the tag in any case.
        return decodeChoice(iStream, null);
    }

    @Override
    public final int encode(java.io.OutputStream oStream) throws java.io.IOException
    {
        int codeLength = 0;

        if (spki != null) {
            // spki is written without its SEQUENCE tag because the [1] tag replaces it.
            codeLength += spki.encodeSequence(oStream, false);
            // 0xA0 | 1 is the single-byte [1] context-specific constructed tag.
            oStream.write(0xA0 | 1);
            // The single tag byte is added to the count.
            codeLength += 1;
        } else if (raw != null) {
            // Passing true makes the raw key write its own SEQUENCE tag, which decodeChoice
            // matches against RsaPublicKey.sequenceTag.
            codeLength += raw.encodeSequence(oStream, true);
        } else {
            throw new java.io.IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }
        return codeLength;
    }

    @Override
    public final java.lang.String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
