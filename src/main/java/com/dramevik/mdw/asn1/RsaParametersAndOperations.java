/*
 * Decodes and encodes a SEQUENCE whose first element must be a BER NULL, held in parameters, and
 * whose optional second element is an ExtendedInfo, held in operations. decodeSequence reads the
 * header and checks each element tag itself. It then passes false to the element decoders so that
 * they do not read the tag again. encodeSequence writes the elements back to front for a reversing
 * stream. appendTo prints both fields with tab indentation, and toString uses it.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * SEQUENCE of a mandatory NULL followed by an optional ExtendedInfo. Its tag is public so CHOICE
 * types can match it.
 */
public final class RsaParametersAndOperations implements Serializable, BerType 
{

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    private byte[] rawBytes = null;
    private BerNull parameters = null;
    private ExtendedInfo operations = null;


    /**
     * With withTag=false the caller has already consumed the SEQUENCE tag, as ParamsOrRefChoice
     * does.
     */
    public final int decodeSequence(InputStream is, boolean withTag) throws IOException
    {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        int totalLength = length.val;
        // This sum is the value returned on success: the header bytes plus the announced content
        // length. Example: a 1-byte tag, a 1-byte length and 2 content bytes (a bare NULL) give 4.
        int sequenceLength = codeLength + totalLength;

        // subCodeLength counts content bytes only, including each element's tag, so it can be
        // compared with totalLength.
        subCodeLength += berTag.decode(is);

        // The NULL element must come first; anything else is rejected.
        if (!berTag.equals(BerNull.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        parameters = new BerNull();
        // false, because the NULL tag was already read and checked above.
        subCodeLength += parameters.decode(is, false);
        if (subCodeLength == totalLength) {
            // OPTIONAL sequence parts are missing.
            return sequenceLength;
        }

        subCodeLength += berTag.decode(is);

        // A second element must be ExtendedInfo and must end the sequence exactly; otherwise
        // decoding throws.
        if (berTag.equals(ExtendedInfo.tag)) {
            operations = new ExtendedInfo();
            // false again, because the ExtendedInfo tag has already been consumed by
            // berTag.decode.
            subCodeLength += operations.decode(is, false);
            if (subCodeLength == totalLength) {
                return sequenceLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: "
            + subCodeLength);
    }

    
    /**
     * Writing is back to front: operations, then the NULL, then the length, then the tag. A null
     * parameters throws a NullPointerException.
     */
    public final int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException
    {
        int codeLength = 0;

        if (operations != null) {
            // Passing true makes operations write its own tag. Because it is written first, it
            // lands after the NULL once the stream is reversed.
            codeLength += operations.encode(reverseOS, true);
        }
        // The NULL is encoded even though its content is empty, so it still adds its tag and
        // length bytes.
        codeLength += parameters.encode(reverseOS, true);

        // codeLength here is the content size, the NULL plus the optional ExtendedInfo, and it
        // becomes the SEQUENCE length.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        // the sequence tag is always written, whatever withTag says
        codeLength += sequenceTag.encode(reverseOS);

        return codeLength;
    }
    
    
    /**
     * Both fields are printed through their own toString. A null parameters gets a placeholder,
     * while a null operations is left out entirely.
     */
    public final void appendTo(StringBuilder sb, int indentLevel) {
        
        sb.append("{");
        sb.append("\n");
        
        for(int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        // mandatory field
        if (parameters != null) {
            sb.append("parameters: ").append(parameters);
        }
        else {
            sb.append("parameters: <empty-required-field>");
        }

        // optional field
        if (operations != null) {
            sb.append(",");
            sb.append("\n");
            for(int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("operations: ").append(operations);
        }

        sb.append("\n");
        for(int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    
    @Override
    public final int decode(InputStream is) throws IOException
    {
        // Always expects the SEQUENCE tag first.
        return decodeSequence(is, true);
    }
    
    @Override
    public final int encode(OutputStream reverseOS) throws IOException
    {
        return encodeSequence(reverseOS, true);
    }
    
    @Override
    public final String toString() {
        
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
