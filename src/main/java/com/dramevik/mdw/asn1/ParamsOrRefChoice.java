/*
 * Decodes, encodes and prints a CHOICE whose alternative is chosen by tag, either
 * RsaParametersAndOperations.sequenceTag or IntegerSubtype.tag. decode reads the tag itself, while
 * decodeChoice can also take a tag that an enclosing decoder has already read. encode writes the
 * set branch, and appendTo feeds toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Same CHOICE shape as ParamsOrReferenceChoice, but the inline branch is the
 * RsaParametersAndOperations SEQUENCE.
 */
public final class ParamsOrRefChoice implements Serializable, BerType 
{
    private byte[] rawBytes = null;

    private RsaParametersAndOperations paramsAndOps = null;
    private IntegerSubtype reference = null;

    
    /**
     * If an enclosing decoder has already consumed a 1-byte tag and passes it in, it gets back
     * only the length-and-content byte count, or 0 for a foreign tag. With a null tag, the tag
     * bytes are counted and a foreign tag throws instead.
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
        if (choiceTag.equals(RsaParametersAndOperations.sequenceTag)) {
            paramsAndOps = new RsaParametersAndOperations();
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

    
    /**
     * An inline SEQUENCE is printed one indent level deeper, and a reference is printed on the
     * same line.
     */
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
        // Reference is checked first, so when both fields are set, the RSA SEQUENCE is not
        // encoded.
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
