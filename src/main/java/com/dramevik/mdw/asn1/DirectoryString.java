/*
 * Holds one alternative of a BER CHOICE among five string types, chosen by the tag read from the
 * stream. decodeChoice reads a single tag, fills the matching alternative with its tag already
 * consumed, and returns the bytes read. encode writes whichever alternative is set, and appendTo
 * and toString print it with its label. No outer tag or length wraps the choice, so the byte count
 * is just the inner tag plus that alternative's length and content.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;
import org.openmuc.mdw.jasn1.ber.types.string.BerBMPString;
import org.openmuc.mdw.jasn1.ber.types.string.BerPrintableString;
import org.openmuc.mdw.jasn1.ber.types.string.BerTeletexString;
import org.openmuc.mdw.jasn1.ber.types.string.BerUTF8String;
import org.openmuc.mdw.jasn1.ber.types.string.BerUniversalString;

public final class DirectoryString implements Serializable, BerType {

    private byte[] encoded = null;
    private BerTeletexString teletexString = null;
    private BerPrintableString printableString = null;
    private BerUniversalString universalString = null;
    private BerUTF8String utf8String = null;
    private BerBMPString bmpString = null;

    /**
     * Only the field that matches the tag is assigned. The result is the tag bytes plus what that
     * string's decoder reports.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        BerTag passedTag = new BerTag();
        int codeLength = 0;
        int sublen;

        sublen = passedTag.decode(is);
        codeLength += sublen;


        // Tags are tried in the order teletex, printable, universal, UTF-8, BMP, and the first
        // equal tag wins. Each alternative decodes with false because its tag is already consumed.
        if (passedTag.equals(BerTeletexString.tag)) {
            teletexString = new BerTeletexString();
            sublen = teletexString.decode(is, false);
            codeLength += sublen;
            return codeLength;
        }
        else if (passedTag.equals(BerPrintableString.tag)) {
            printableString = new BerPrintableString();
            sublen = printableString.decode(is, false);
            codeLength += sublen;
            return codeLength;
        }
        else if (passedTag.equals(BerUniversalString.tag)) {
            universalString = new BerUniversalString();
            sublen = universalString.decode(is, false);
            codeLength += sublen;
            return codeLength;
        }
        else if (passedTag.equals(BerUTF8String.tag)) {
            utf8String = new BerUTF8String();
            sublen = utf8String.decode(is, false);
            codeLength += sublen;
            return codeLength;
        }
        else if (passedTag.equals(BerBMPString.tag)) {
            bmpString = new BerBMPString();
            sublen = bmpString.decode(is, false);
            codeLength += sublen;
            return codeLength;
        }

        // Reached when the tag equals none of the five string tags; no field is assigned.
        throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
    }


    public final void appendTo(StringBuilder sb) {
        if (teletexString != null) {
            sb.append("teletexString: ").append(teletexString);
            return;
        }
        if (printableString != null) {
            sb.append("printableString: ").append(printableString);
            return;
        }
        if (universalString != null) {
            sb.append("universalString: ").append(universalString);
            return;
        }
        if (utf8String != null) {
            sb.append("utf8String: ").append(utf8String);
            return;
        }
        if (bmpString != null) {
            sb.append("bmpString: ").append(bmpString);
            return;
        }
        sb.append("<none>");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        // Passes no expected tag; decodeChoice reads the tag from the stream itself.
        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        // If more than one field is non-null, this check order decides which one is written: BMP
        // first, teletex last. That is the reverse of the order appendTo uses.
        int codeLength = 0;
        if (bmpString != null) {
            codeLength += bmpString.encode(reverseOS, true);
        }
        else if (utf8String != null) {
            codeLength += utf8String.encode(reverseOS, true);
        }
        else if (universalString != null) {
            codeLength += universalString.encode(reverseOS, true);
        }
        else if (printableString != null) {
            codeLength += printableString.encode(reverseOS, true);
        }
        else if (teletexString != null) {
            codeLength += teletexString.encode(reverseOS, true);
        }
        else {
            // A choice with no alternative set cannot be encoded.
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb);
        return sb.toString();
    }
}
