/*
 * Decodes and encodes a SEQUENCE OF RelativeDistinguishedName using the jasn1 BER types.
 * decodeContents reads the optional outer tag and the length, then hands each element to
 * RelativeDistinguishedName.decodeSequenceOf until the declared content length is used up.
 * encodeContents walks the same list backwards, because the elements, then the length, then the
 * tag are written to a stream that reverses bytes. The items list is shared by decoding, encoding
 * and printing. Decoding only appends to it, so a second decode on the same instance keeps the
 * earlier elements.
 */
package com.dramevik.mdw.asn1;

import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * RdnSequence ::= SEQUENCE OF RelativeDistinguishedName
 */
public final class RdnSequence implements Serializable, BerType
{

    /**
     * The universal SEQUENCE tag, constructed, number 16.
     */
    public final static org.openmuc.mdw.jasn1.ber.BerTag sequenceTag = new org.openmuc.mdw.jasn1.ber.BerTag(org.openmuc.mdw.jasn1.ber.BerTag.UNIVERSAL_CLASS, org.openmuc.mdw.jasn1.ber.BerTag.CONSTRUCTED, 16);
 
    
    private byte[] encoded = null;
    /**
     * The constructor creates this list empty, and decodeContents only adds to it.
     */
    private java.util.List<com.dramevik.mdw.asn1.RelativeDistinguishedName> items = null;

    public RdnSequence()
    {
        this.items = new java.util.ArrayList<com.dramevik.mdw.asn1.RelativeDistinguishedName>();
    }

    /**
     * Returns every byte it consumed: the tag when isExplicit is true, the length bytes, and the
     * content. Example: a 1-byte tag, a short length 0x0C (1 byte) and 12 content bytes return 14.
     */
    public final int decodeContents(java.io.InputStream iStream, boolean isExplicit) throws java.io.IOException
    {

        int codeLength = 0;

        if (isExplicit) {
            codeLength += sequenceTag.decodeAndCheck(iStream);
        }

        org.openmuc.mdw.jasn1.ber.BerLength length = new org.openmuc.mdw.jasn1.ber.BerLength();
        codeLength += length.decode(iStream);
        // A zero length skips the loop and leaves items unchanged.
        int limitLength = length.val;

        int totalLength = 0;
        // Stops once the consumed length reaches or passes the declared one; an overrun raises the
        // exception below.
        while (totalLength < limitLength) {
            com.dramevik.mdw.asn1.RelativeDistinguishedName element = new com.dramevik.mdw.asn1.RelativeDistinguishedName();
            // Each element is decoded with its own tag, because true is passed.
            totalLength += element.decodeSequenceOf(iStream, true);
            items.add(element);
        }

        if (totalLength != limitLength) {
            throw new java.io.IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + limitLength
                    + " but has " + totalLength);

        }

        codeLength += totalLength;
        return codeLength;
    }

    // The SEQUENCE tag is always written, whatever withTag says.
    public final int encodeContents(java.io.OutputStream oStream, boolean withTag) throws java.io.IOException
    {

        int codeLength = 0;
        // Written in reverse item order, to match reversed output writers.
        for (int i = items.size() - 1; i >= 0; i--) {
            codeLength += items.get(i).encodeSequenceOf(oStream, true);
        }

        // The length is the sum of all element encodings, so it can only be written after the
        // loop.
        codeLength += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(oStream, codeLength);
        codeLength += sequenceTag.encode(oStream);

        return codeLength;
    }

    /**
     * Prints each element at level + 1 tabs, with commas and line breaks between them, inside
     * braces. An empty list prints only the braces and the indentation.
     */
    public final void appendTo(java.lang.StringBuilder sb, int level)
    {
        sb.append("{\n");
        for (int i = 0; i < level + 1; i++) {
            sb.append("\t");
        }
        if (items == null) {
            sb.append("null");
        } else {
            java.util.Iterator<com.dramevik.mdw.asn1.RelativeDistinguishedName> it = items.iterator();
            if (it.hasNext()) {
                com.dramevik.mdw.asn1.RelativeDistinguishedName element = it.next();
                element.appendTo(sb, level + 1);
                while (it.hasNext()) {
                    sb.append(",\n");
                    for (int i = 0; i < level + 1; i++) {
                        sb.append("\t");
                    }
                    element = it.next();
                    element.appendTo(sb, level + 1);
                }
            }
        }
        sb.append("\n");
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public final int decode(java.io.InputStream iStream) throws java.io.IOException
    {
        // Always expects the SEQUENCE tag first.
        return decodeContents(iStream, true);
    }

    @Override
    public final int encode(java.io.OutputStream oStream) throws java.io.IOException
    {
        return encodeContents(oStream, true);
    }

    @Override
    public final java.lang.String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
