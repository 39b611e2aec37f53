/*
 * Is a two-way CHOICE between ParametersAndOperations and an IntegerSubtype reference. The inline
 * branch is matched against ParametersAndOperations.tag and is handled by its decodeValue and
 * encodeValue methods. decodeChoice fills one field, encode writes it back, and appendTo prints it
 * for toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class ParamsOrReferenceChoice implements Serializable, BerType 
{
    private byte[] rawBytes = null;

    private ParametersAndOperations paramsAndOps = null;
    private IntegerSubtype reference = null;

    /**
     * Returns 0 only when a caller-supplied tag matches neither alternative, and throws in that
     * case when the tag was read here. A returned length includes the tag bytes only if they were
     * read in this method.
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
        if (choiceTag.equals(ParametersAndOperations.tag)) {
            paramsAndOps = new ParametersAndOperations();
            codeLength += paramsAndOps.decodeValue(is, false);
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
    public final ParametersAndOperations getParameters() {
        return getParamsAndOps();
    }

    public final ParametersAndOperations getParamsAndOps() {
        return paramsAndOps;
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
        // If both fields are set, only the reference is written.
        if (reference != null) {
            codeLength += reference.encode(reverseOS, true);
        }
        else if (paramsAndOps != null) {
            codeLength += paramsAndOps.encodeValue(reverseOS, true);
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
