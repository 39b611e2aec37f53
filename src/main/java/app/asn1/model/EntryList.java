/*
 * Holds a list of KeyDescriptor entries and converts it to and from BER as a universal constructed
 * SEQUENCE OF. Decoding reads a length header, then reads KeyDescriptor elements until that many
 * content bytes are used. Encoding writes backwards into a reverse stream: elements last to first,
 * then the length, then the tag, so the bytes read forward in normal order. A non-null encoded
 * array replaces field-based encoding, and appendTo builds the brace-and-tab text that toString
 * returns.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

//---------------------------------------------------
//     SEQUENCE OF
//---------------------------------------------------
//
public class EntryList implements Serializable, BerType {

    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);
    /**
     * When set, encodeBody emits these bytes in place of encoding entries; they must already
     * include the length header, since only the tag is added on top.
     */
    public byte[] encoded = null;
    
    // <entries>
    public List<KeyDescriptor> entries;
    public EntryList() {
        entries = new ArrayList<>();
    }

    /**
     * Returns the total bytes read, counting the tag only when withTag is true. A declared length
     * of zero leaves the list unchanged, and decoded elements are appended to whatever entries
     * already holds.
     */
    public int decodeBody(InputStream is, boolean withTag) throws IOException {
        int sumLength = 0;

        if (withTag) {
            sumLength += TAG.decodeAndCheck(is);
        }

        BerLength lengthField = new BerLength();
        sumLength += lengthField.decode(is);
        int expectedlength = lengthField.val;
        int contentLength = expectedlength;
        int lengthOfElement;
        // Each element reports the bytes it consumed. If the last one runs past the declared
        // length, contentLength goes negative; for example, expected 10 with elements of 6 and 6
        // leaves -2, and the error reports 12.
        while (contentLength > 0) {
            KeyDescriptor value = new KeyDescriptor();
            lengthOfElement = value.decodeSequence(is, true);
            contentLength -= lengthOfElement;
            sumLength += lengthOfElement;
            entries.add(value);
        }

        if (contentLength != 0) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + expectedlength + " but has " + (expectedlength - contentLength));
        }

        return sumLength;
    }

    /**
     * Bytes are written in reverse, so parts are written here in the opposite of their final
     * order; the return value is the count of bytes written.
     */
    public int encodeBody(OutputStream reverseOS, boolean withTag) throws IOException {
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            if (withTag) {
                return TAG.encode(reverseOS) + encoded.length;
            }
            else {
                return encoded.length;
            }
        }

        int codeLength = 0;
        int l;
        // The last element is written first, so once the stream is reversed the entries come out
        // in list order.
        for (int i = entries.size() - 1; i >= 0; i--) {
            codeLength += entries.get(i).encodeSequence(reverseOS, true);
        }

        l = BerLength.encodeLength(reverseOS, codeLength);
        codeLength += l;

        if (withTag) {
            codeLength += TAG.encode(reverseOS);
        }

        return codeLength;
    }

    /**
     * Recreates the list when the public field has been set to null, so callers get a list they
     * can add to.
     */
    public List<KeyDescriptor> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
        }

        return entries;
    }

    /**
     * Each entry prints through its own appendTo one level deeper, with entries separated by a
     * comma and a new indented line; a null list prints as null.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{\n");
        int i;


        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (entries == null) {
            sb.append("null");
        }
        else {
            Iterator<KeyDescriptor> iterator = entries.iterator();
            while (iterator.hasNext()) {
                iterator.next().appendTo(sb, indentLevel + 1);
                if (iterator.hasNext()) {
                    sb.append(",");
                    sb.append("\n");
                    for (i = 0; i < indentLevel + 1; i++) {
                        sb.append("\t");
                    }
                }
            }
        }
        sb.append("\n");
        for (i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeBody(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.appendTo(sb, 0);
        return sb.toString();
    }
}
