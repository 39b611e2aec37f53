/*
 * Represents an ASN.1 CHOICE between an inline ParametersWithOperations SEQUENCE and an
 * IntegerSubtype reference. decodeChoice picks the alternative by its tag, encode writes whichever
 * field is set, and appendTo and toString print the chosen branch. The getters and the setter
 * reach only the SEQUENCE branch.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class OperationsOrReferenceChoice implements Serializable, BerType 
{
    private byte[] rawBytes = null;

    private ParametersWithOperations paramsAndOps = null;
    private IntegerSubtype reference = null;

    
    /**
     * When berTag is null, the tag is read here and counted in the result, and an unknown tag
     * throws. When a caller passes a tag it has already read, the result excludes those tag bytes,
     * and 0 signals no match so the caller can try other alternatives.
     */
    public final int decodeChoice(InputStream is, BerTag berTag)
            throws IOException
    {

        int codeLength = 0;
        BerTag choiceTag;
        
        // BER/DER decoding
        if (null == berTag) {
            choiceTag = new BerTag();
            codeLength += choiceTag.decode(is);
        } else {
            choiceTag = berTag;
        }
        // The branch body is decoded without its tag because choiceTag has already consumed or
        // supplied it.
        if (choiceTag.equals(ParametersWithOperations.sequenceTag)) {
            paramsAndOps = new ParametersWithOperations();
            codeLength += paramsAndOps.decodeSequence(is, false);
        } else if (choiceTag.equals(IntegerSubtype.tag)) {
            reference = new IntegerSubtype();
            codeLength += reference.decode(is, false);
        } else {
            if (null == berTag) {
                throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
            } else {
                return 0;
            }
        }

        return codeLength;
    }
    
    
    /** The same as getParamsAndOps. */
    public final ParametersWithOperations getParameters() {
        return getParamsAndOps();
    }

    public final ParametersWithOperations getParamsAndOps() {
        return paramsAndOps;
    }

    
    public final void setParamsAndOps(ParametersWithOperations paramsAndOps) {
        this.paramsAndOps = paramsAndOps;
    }

    
    public final void appendTo(StringBuilder sb, int indentLevel) {
        
        if(paramsAndOps != null) {
            sb.append("paramsAndOps: ");
            paramsAndOps.appendTo(sb, indentLevel + 1);
        }
        else if(reference != null) {
            sb.append("reference: ").append(reference);
        }
        else {
            sb.append("<none>");
        }
    }

    
    @Override
    public final int decode(InputStream is) throws IOException
    {
        return decodeChoice(is, null);
    }

    
    @Override
    public final int encode(OutputStream reverseOS) throws IOException
    {

        int codeLength = 0;
        // If both fields are set, reference wins and the SEQUENCE is not written.
        if (reference != null) {
            codeLength += reference.encode(reverseOS, true);
        }
        else if (paramsAndOps != null) {
            codeLength += paramsAndOps.encodeSequence(reverseOS, true);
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
