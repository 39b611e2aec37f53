package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Holds either a GeneralizedTime or a PathOrUrlChoice reference. decodeChoice reads the tag once,
 * decodes the time itself and hands any other tag to PathOrUrlChoice.decodeChoice. encode writes
 * the set branch, preferring referencedTime, and appendTo prints it.
 */
public final class TimeChoice implements Serializable, BerType {

    private byte[] rawBytes = null;
    private BerGeneralizedTime generalizedTime = null;
    private PathOrUrlChoice referencedTime = null;

    
    /**
     * berTag is not used, and the tag is always read here. For the reference branch, codeLength
     * already holds these tag bytes and the nested decoder adds the rest, so 1 tag byte plus 20
     * returned bytes gives 21.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        BerTag choiceTag = new BerTag();
        codeLength += choiceTag.decode(is);
        if (choiceTag.equals(BerGeneralizedTime.tag)) {
            generalizedTime = new BerGeneralizedTime();
            codeLength += generalizedTime.decode(is, false);
        } else {
            referencedTime = new PathOrUrlChoice();
            int choiceLength = referencedTime.decodeChoice(is, choiceTag);
            // A zero length means the nested choice rejected the tag, so the field is cleared
            // before throwing and does not claim a branch.
            if (choiceLength == 0) {
                referencedTime = null;
                throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
            }
            codeLength += choiceLength;
        }

        return codeLength;
    }
    
    public final void appendTo(StringBuilder sb, int indentLevel) {
        
        if(generalizedTime != null) {
            sb.append("generalizedTime: ").append(generalizedTime);
        }
        else if(referencedTime != null) {
            sb.append("referencedTime: ");
            referencedTime.appendTo(sb, indentLevel + 1);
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
        // If both fields are set, referencedTime is encoded and generalizedTime is left out.
        if (referencedTime != null) {
            codeLength += referencedTime.encode(reverseOS);
        }
        else if (generalizedTime != null) {
            codeLength += generalizedTime.encode(reverseOS, true);
        }
        else {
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
