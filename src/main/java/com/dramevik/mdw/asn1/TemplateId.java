/*
 * Decodes and encodes a BER CHOICE between an OBJECT IDENTIFIER and an OCTET STRING. decodeChoice
 * either takes a tag the caller has already read, as BiometricTemplateAttributes does, or reads
 * its own. encode writes whichever field is set.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class TemplateId implements Serializable, BerType {

    private byte[] code = null;

    private BerObjectIdentifier oid = null;

    private BerOctetString issuerId = null;

    /**
     * With berTag null, the tag is read and counted. Otherwise the given tag is used and the
     * result excludes it. An unmatched tag throws only when the tag was read here. With a caller's
     * tag, it returns 0 and sets neither field.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        BerTag tag = berTag;
        if (berTag == null) {
            tag = new BerTag();
            codeLength += tag.decode(is);
        }

        if (tag.equals(BerObjectIdentifier.tag)) {

            oid = new BerObjectIdentifier();
            codeLength += oid.decode(is, false);

        } else if (tag.equals(BerOctetString.tag)) {

            issuerId = new BerOctetString();
            codeLength += issuerId.decode(is, false);

        } else {
            if (berTag == null) {
                throw new IOException("Error decoding CHOICE: Tag " + tag +
                        " matched to no item.");
            }
            return 0;
        }

        return codeLength;

    }

    /**
     * Takes no indent level, because either alternative prints on a single line.
     */
    public final void appendTo(StringBuilder builder) {
        if (oid != null) {
            builder.append("oid: ").append(oid);
        } else if (issuerId != null) {
            builder.append("issuerId: ").append(issuerId);
        } else {
            builder.append("<none>");
        }
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    /**
     * issuerId takes precedence if both fields are set. With neither set, encoding throws.
     */
    @Override
    public final int encode(OutputStream os) throws IOException {

        int codeLength = 0;

        if (issuerId != null) {
            codeLength += issuerId.encode(os, true);
            return codeLength;
        }

        if (oid != null) {
            codeLength += oid.encode(os, true);
            return codeLength;
        }

        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder);
        return builder.toString();
    }

}
