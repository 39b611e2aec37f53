/*
 * Holds a CHOICE between an OBJECT IDENTIFIER and a UTF8String that identify a profile.
 * decodeChoice reads one element tag and decodes the matching value. encode writes whichever field
 * is set, preferring profileName, and appendValue supplies the text for toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;
import org.openmuc.mdw.jasn1.ber.types.string.BerUTF8String;

public final class ProfileIdentifier implements Serializable, BerType {

    private byte[] rawBytes = null;
    private BerObjectIdentifier profileOid = null;
    private BerUTF8String profileName = null;
    
    
    /**
     * The berTag argument is not consulted. A tag is always read from the stream and counted, and
     * a tag other than OID or UTF8String throws rather than returning 0.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        BerTag choiceTag = new BerTag();
        codeLength += choiceTag.decode(is);
        if (choiceTag.equals(BerObjectIdentifier.tag)) {
            profileOid = new BerObjectIdentifier();
            codeLength += profileOid.decode(is, false);
        } else if (choiceTag.equals(BerUTF8String.tag)) {
            profileName = new BerUTF8String();
            codeLength += profileName.decode(is, false);
        }
        else {
            throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
        }
        return codeLength;
    }
    
    public final void appendValue(StringBuilder sb) {
        
        if (profileOid != null) {
            sb.append("profileOID: ").append(profileOid);
        } 
        else if (profileName != null) {
            sb.append("profileName: ").append(profileName);
        }
        else {
            sb.append("<none>");
        }
    }
    
    @Override
    public final int decode(InputStream is) throws IOException {

        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream reverseOS) throws IOException {

        int codeLength = 0;
        // If both fields are set, only profileName is encoded.
        if (profileName != null) {
            codeLength += profileName.encode(reverseOS, true);
        }
        else if (profileOid != null) {
            codeLength += profileOid.encode(reverseOS, true);
        }
        else {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        appendValue(sb);
        return sb.toString();
    }
}
