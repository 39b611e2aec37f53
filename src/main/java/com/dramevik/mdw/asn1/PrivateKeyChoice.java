/*
 * Decodes and encodes a BER CHOICE among six private-key alternatives, keeping whichever one was
 * read in its own field. decodeChoice reads one tag and dispatches on it, so exactly one field is
 * set after a decode. encode writes the set field's content into a reverse-writing stream and then
 * its one-byte context tag, so the tag ends up first in the output. appendTo and toString print
 * the chosen alternative. The getters and setters work on the same fields, and setting one field
 * never clears another.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE of six key alternatives. Only one field is expected to be set; encode and appendTo each
 * pick the first non-null field, checking in their own order.
 */
public final class PrivateKeyChoice implements Serializable, BerType {

    private byte[] encoded = null;

    /**
     * Each alternative has its own field, and encode and appendTo find the current choice by
     * testing these fields for null.
     */
    private RsaPrivateKey rsaKey = null;
    private EcPrivateKey ecKey = null;
    private DhPrivateKey dhKey = null;
    private DsaPrivateKey dsaKey = null;
    private KeaPrivateKey keaKey = null;
    private GenericPrivateKey genericKey = null;

    public PrivateKeyChoice() {
    }

    @Override
    public int decode(InputStream is) throws IOException {
        // Passing null is fine here because decodeChoice does not use that argument and reads the
        // tag itself.
        return decodeChoice(is, null);
    }

    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        // Adds up the tag octets and whatever the chosen alternative consumes, so the result is
        // the full number of bytes read for the CHOICE.
        int codeLength = 0;
        // The tag is always read from the stream; a passed tag is not used.
        berTag = new BerTag();
        codeLength += berTag.decode(is);

        // The RSA alternative is matched by its own tag, while the others use constructed context
        // tags [0] to [4].
        if (berTag.equals(RsaPrivateKey.tag)) {
            rsaKey = new RsaPrivateKey();
            // The tag was consumed just above, so false is passed and the alternative goes on from
            // the octets that follow the tag.
            codeLength += rsaKey.decodeContent(is, false);
        }
        else if (berTag.equals(128, 32, 0)) {
            ecKey = new EcPrivateKey();
            // The alternatives use implicit tagging: the tag just read is the outer one, so the
            // inner SEQUENCE tag is not expected.
            codeLength += ecKey.decodeBody(is, false);
        }
        else if (berTag.equals(128, 32, 1)) {
            dhKey = new DhPrivateKey();
            codeLength += dhKey.decodeBody(is, false);
        }
        else if (berTag.equals(128, 32, 2)) {
            dsaKey = new DsaPrivateKey();
            codeLength += dsaKey.decodeBody(is, false);
        }
        else if (berTag.equals(128, 32, 3)) {
            keaKey = new KeaPrivateKey();
            codeLength += keaKey.decodeContent(is, false);
        }
        else if (berTag.equals(128, 32, 4)) {
            genericKey = new GenericPrivateKey();
            codeLength += genericKey.decodeContent(is, false);
        }
        else {
            // An unknown tag is rejected, and nothing past the tag has been read.
            throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
        }

        // For example, a one-byte tag followed by an alternative that reads 30 octets returns 31.
        return codeLength;
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        // Apart from the RSA key, each alternative writes its constructed context tag byte after its contents.
        if (genericKey != null) {
            // Checks from genericKey down to rsaKey, the reverse of decode order. If more than one
            // field is set, the last alternative wins.
            int codeLength = genericKey.encodeContent(reverseOS, false);

            // The one tag byte 0xa4 is constructed context [4], matching the decode check for
            // (128, 32, 4). The other bytes down to 0xa0 follow the same pattern.
            reverseOS.write(0xa4);
            // The tag byte counts toward the total, so a 50-octet body returns 51.
            codeLength += 1;

            return codeLength;
        }

        if (keaKey != null) {
            int codeLength = keaKey.encodeContent(reverseOS, false);

            reverseOS.write(0xa3);
            codeLength += 1;

            return codeLength;
        }

        if (dsaKey != null) {
            int codeLength = dsaKey.encodeBody(reverseOS, false);

            reverseOS.write(0xa2);
            codeLength += 1;

            return codeLength;
        }

        if (dhKey != null) {
            int codeLength = dhKey.encodeBody(reverseOS, false);

            reverseOS.write(0xa1);
            codeLength += 1;

            return codeLength;
        }

        if (ecKey != null) {
            int codeLength = ecKey.encodeBody(reverseOS, false);

            reverseOS.write(0xa0);
            codeLength += 1;

            return codeLength;
        }

        if (rsaKey != null) {
            // The RSA key writes its own tag, so no byte is added here.
            return rsaKey.encodeContent(reverseOS, true);
        }

        // Reached only when all six fields are null, for example on an instance built with the
        // no-argument constructor and never decoded or set.
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Starts at indent level 0, and the chosen alternative prints one level deeper.
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * Checks rsaKey first, so when more than one field is set, the printout may not match what
     * encode writes.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        if (rsaKey != null) {
            sb.append("privateRSAKey: ");
            rsaKey.appendTo(sb, indentLevel + 1);
        }
        else if (ecKey != null) {
            sb.append("privateECKey: ");
            ecKey.appendTo(sb, indentLevel + 1);
        }
        else if (dhKey != null) {
            sb.append("privateDHKey: ");
            dhKey.appendTo(sb, indentLevel + 1);
        }
        else if (dsaKey != null) {
            sb.append("privateDSAKey: ");
            dsaKey.appendTo(sb, indentLevel + 1);
        }
        else if (keaKey != null) {
            sb.append("privateKEAKey: ");
            keaKey.appendTo(sb, indentLevel + 1);
        }
        else if (genericKey != null) {
            sb.append("genericPrivateKey: ");
            genericKey.appendTo(sb, indentLevel + 1);
        }
        else {
            // Printed when no field is set, where encode throws instead.
            sb.append("<none>");
        }
    }

    public EcPrivateKey getEcKey() {
        return ecKey;
    }

    /**
     * Leaves the other fields as they are; because encode checks genericKey, keaKey, dsaKey and
     * dhKey first, any of those that is set is written in place of ecKey.
     */
    public void setEcKey(EcPrivateKey ecKey) {
        this.ecKey = ecKey;
    }

    public DhPrivateKey getDhKey() {
        return dhKey;
    }

    public DsaPrivateKey getDsaKey() {
        return dsaKey;
    }

    public RsaPrivateKey getRsaKey() {
        return rsaKey;
    }

    /**
     * Also leaves the other fields alone; RSA is last in encode's order, so it is written only
     * when every other field is null.
     */
    public void setRsaKey(RsaPrivateKey rsaKey) {
        this.rsaKey = rsaKey;
    }

}
