/*
 * Treats a name as a BER CHOICE whose only alternative is an RdnSequence. Decoding matches the
 * SEQUENCE tag and then reads the sequence contents. decodeChoice, decodeWithTag and decode(is,
 * berTag) behave identically, while decode(is) passes null so the tag is read from the stream.
 * encode delegates to the RdnSequence with its tag, and all text output goes through appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Name: CHOICE with the single alternative rdnSequence (an RdnSequence, SEQUENCE OF relative
 * distinguished names).
 */
public final class DistinguishedName implements Serializable, BerType {

    private RdnSequence rdnSequence = null;

    public DistinguishedName() {
    }

    /**
     * A given berTag counts as already read: an unmatched tag then returns 0 and the caller goes on
     * with the same tag. Without it the tag is read here, and an unmatched one throws.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        int codeLength = 0;
        BerTag choiceTag = berTag;
        if (choiceTag == null) {
            choiceTag = new BerTag();
            codeLength += choiceTag.decode(is);
        }
        if (choiceTag.equals(RdnSequence.sequenceTag)) {
            rdnSequence = new RdnSequence();
            // false means the tag is already consumed. Example: a 1-byte tag read here plus 40
            // bytes from decodeContents returns 41; with a caller-supplied tag the same input
            // returns 40.
            return codeLength + rdnSequence.decodeContents(is, false);
        }
        if (berTag != null) {
            // Nothing is read from the stream in this path, so an enclosing decoder can test the
            // same tag against other alternatives.
            return 0;
        }
        throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
    }

    public final int decodeWithTag(InputStream is, BerTag berTag) throws IOException {
        return decodeChoice(is, berTag);
    }

    public final int decode(InputStream is, BerTag berTag) throws IOException {
        return decodeChoice(is, berTag);
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        if (rdnSequence != null) {
            // true makes the sequence write its own tag, so the output is a complete SEQUENCE with
            // no extra CHOICE wrapper.
            return rdnSequence.encodeContents(os, true);
        }
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    public final RdnSequence getRdnSequence() {
        return rdnSequence;
    }

    public final void setRdnSequence(RdnSequence rdnSequence) {
        // Passing null deselects the only alternative, and encode then throws.
        this.rdnSequence = rdnSequence;
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
        if (rdnSequence != null) {
            sb.append("rdnSequence: ");
            rdnSequence.appendTo(sb, indentLevel + 1);
        } else {
            sb.append("<none>");
        }
    }

    public final void appendIndented(StringBuilder sb, int indentLevel) {
        appendTo(sb, indentLevel);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
