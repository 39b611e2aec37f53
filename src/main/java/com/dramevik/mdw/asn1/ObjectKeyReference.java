/*
 * Handles a BER CHOICE between a PathEntry and a context-specific constructed [0] list of
 * KeyChoice entries, and renders whichever is set as text. Decoding reads the tag once and passes
 * the remaining bytes to PathEntry.decodeContents or to the nested KeyList. KeyList loops over
 * KeyChoice elements until its declared length is used up. Encoding follows the back-to-front
 * scheme of the other types here: bodies first, then lengths and tags, with list items written in
 * reverse. The accessors expose only the path alternative.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * ObjectKeyReference ::= CHOICE {
 * 
 * path PathEntry,
 * objectSecKey [0] KeyList
 * 
 * }
 */
public class ObjectKeyReference
    implements Serializable, BerType
{

    private byte[] rawBytes = null;
    private PathEntry path = null;
    private KeyList objectSecKey = null;

    public ObjectKeyReference() {
    }

    /**
     * Returns the tag bytes plus the bytes the chosen alternative reports; an unrecognised tag
     * throws IOException.
     */
    public int decodeChoice(InputStream is, BerTag berTag)
        throws IOException
    {
        int codeLength = 0;
        int subCodeLength = 0;

        // the tag is always read from the stream; a passed tag is not used
        berTag = new BerTag();
        codeLength += berTag.decode(is);

        if (berTag.equals(PathEntry.tag)) {
            subCodeLength += (path = new PathEntry()).decodeContents(is,false);
        } else
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            // Implicit [0]: the tag read above stands in for the list's own SEQUENCE tag, so only
            // its length and items are decoded.
            subCodeLength += (objectSecKey = new KeyList()).decodeSequenceOf(is, false);
        } else {
            
                throw new IOException((new StringBuilder()).append("Error decoding CHOICE: Tag ").append(berTag).append(" matched to no item.").toString());
            
        }
        codeLength += subCodeLength;
        return codeLength;
    }

    /** The same as getPath. */
    public final PathEntry getReference() {
        return getPath();
    }

    public final PathEntry getPath() {
        // Null when the list alternative was decoded or nothing has been decoded.
        return path;
    }

    public final void appendTo(StringBuilder sb, int level) {
        if (path != null) {
            sb.append("path: ");
            path.appendTo(sb, level + 1);
        } else
        if (objectSecKey != null) {
            sb.append("objectSecKey: ");
            objectSecKey.appendTo(sb, level + 1);
        } else
        {
            sb.append("<none>");
        }
    }

    public int decode(InputStream is)
        throws IOException
    {
        return decodeChoice(is, null);
    }

    public int encode(OutputStream os)
        throws IOException
    {
        int codeLength = 0;
       
        // The list alternative is checked first, so it is the one encoded if both fields are set.
        // 0xA0 (context, constructed, number 0) is written after the list body and length because
        // output is assembled back to front.
        if (objectSecKey != null) {
            codeLength += objectSecKey.encodeSequenceOf(os, false);
            os.write(0xA0);
            codeLength++;
        } else
        if (path != null) {
            // PathEntry is asked to include its own tag, as no outer tag is added for this
            // alternative.
            codeLength += path.encodeContents(os, true);
        } else
        {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }
        return codeLength;
    }
    
    public String toString() {
	StringBuilder sb = new StringBuilder();
	appendTo(sb, 0);
	return sb.toString();
    }

    /**
     * Holds the SEQUENCE OF KeyChoice used by the [0] alternative; items starts as an empty list
     * and decoding appends to it.
     */
    public static final class KeyList implements Serializable, BerType
    {

        /**
         * Checked on decode and written on encode only when withTag is true; the [0] alternative
         * always passes false.
         */
        private static BerTag sequenceTag = new BerTag(0, 32, 16);
        private byte rawBytes[];
        private List<KeyChoice> items;

        public KeyList()
        {
            rawBytes = null;
            items = null;
            items = new ArrayList<>();
        }

        public int decodeSequenceOf(InputStream is, boolean withTag)
            throws IOException
        {
            int codeLength = 0;
            int sequenceOfCodeLength = 0;
            int subCodeLength;
            BerLength length;
            if (withTag)
                codeLength += sequenceTag.decodeAndCheck(is);
            length = new BerLength();
            codeLength += length.decode(is);
            sequenceOfCodeLength = length.val;
            codeLength += sequenceOfCodeLength;
            subCodeLength = 0;
            // Each KeyChoice reads its own tag and returns its full size, so the loop stops once
            // the declared length is reached, and a length of 0 leaves the list empty. Example:
            // with 20 declared, items of 12 and 10 reach 22 and the check below throws.
            while (subCodeLength < sequenceOfCodeLength) 
            {
                KeyChoice element = new KeyChoice();
                subCodeLength += element.decodeChoice(is, null);
                items.add(element);
            }
            if (subCodeLength != sequenceOfCodeLength)
                throw new IOException((new StringBuilder()).append("Decoded SequenceOf or SetOf has wrong length. Expected ").append(sequenceOfCodeLength).append(" but has ").append(subCodeLength).toString());
            else
                return codeLength;
        }

        public int encodeSequenceOf(OutputStream os, boolean withTag)
            throws IOException
        {
            int codeLength = 0;
            // Items are encoded last to first so that, with the back-to-front output, they appear
            // in list order; an empty list encodes only a zero length.
            for (int i = items.size() - 1; i>= 0; i--) {
            	codeLength += items.get(i).encode(os);
            }
            
           
            
            codeLength += BerLength.encodeLength(os, codeLength);
            if (withTag)
                codeLength += sequenceTag.encode(os);
            return codeLength;
        }

        /**
         * Renders the items one per line, comma separated, indented one tab deeper than the
         * braces.
         */
        public void appendTo(StringBuilder sb, int level)
        {
            sb.append("{\n");
            for (int i = 0; i < level + 1; i++)
                sb.append("\t");

            if (items == null)
            {
                sb.append("null");
            } else
            {
                for (Iterator<KeyChoice> it = items.iterator(); it.hasNext();)
                {
                    it.next().appendTo(sb, level + 1);
                    if (it.hasNext())
                    {
                        sb.append(",\n");
                        for (int i = 0; i < level + 1; i++)
                            sb.append("\t");

                    }
                }

            }
            sb.append("\n");
            for (int i = 0; i < level; i++)
                sb.append("\t");

            sb.append("}");
        }

        public int decode(InputStream is)
            throws IOException
        {
            return decodeSequenceOf(is, true);
        }

        public int encode(OutputStream os)
            throws IOException
        {
            return encodeSequenceOf(os, true);
        }

        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }
        }

}
