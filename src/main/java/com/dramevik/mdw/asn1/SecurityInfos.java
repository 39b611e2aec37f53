/*
 * Decodes and encodes a BER SET OF ProtocolData, keeping the entries in a mutable list in wire
 * order. decode checks the SET tag, reads the length and then appends decoded elements to the same
 * list that getEntries hands out, so callers see decoded entries and can add their own before
 * encode. encode writes the entries back to front, then the length, then the tag, and returns the
 * total byte count. toString prints the list through appendEntries.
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
 * Holds a BER SET OF ProtocolData entries (universal constructed tag 17, not the SEQUENCE tag 16),
 * encoded with a reverse output stream.
 */
public final class SecurityInfos implements Serializable, BerType {

    /**
     * Used by decode, which requires this tag before anything else, and by encode, which writes it
     * last into the reverse stream so it ends up first.
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);
    private byte[] encoded = null;


    /**
     * Set by the constructor, and recreated by getEntries if it is ever null; decode and encode
     * use it directly.
     */
    private List<ProtocolData> entries = null;

    public SecurityInfos() {
        entries = new ArrayList<ProtocolData>();
    }

    /**
     * Prints the entries inside braces, one per line and separated by a comma and newline. An
     * empty list gives "{\n", the indentation tabs, then "\n}".
     */
    private void appendEntries(StringBuilder sb, int indentLevel) {
        sb.append("{\n");
        for (int j = 0; j <= indentLevel; j++) {
            sb.append("\t");
        }
        // The list is never null after construction, so the "null" branch is only a guard.
        if(entries == null)
            sb.append("null");
        else {
            Iterator<ProtocolData> it = entries.iterator();
            if (it.hasNext()) {
                ProtocolData obj = it.next();
                while(true) {
                    // Entries are nested one level deeper than the braces that hold them.
                    obj.appendTo(sb, indentLevel+1);
                    if (it.hasNext()) {
                        sb.append(",\n");
                        for (int j = 0; j <= indentLevel; j++) {
                            sb.append("\t");
                        }
                        obj = it.next();
                    } else {
                        break;
                    }
                }
            }
        }
        sb.append("\n");
        sb.append("}");
    }

    public final List<ProtocolData> getEntries() {
        // Lazily recreates the list so callers can always add to the returned list directly.
        if(entries == null)
            entries = new ArrayList<ProtocolData>();
        return entries;
    }

    @Override
    public final int decode(InputStream reverseIs) throws IOException {
        // codeLength collects header bytes and subCodeLength content bytes, and the return value
        // is their sum; a one-byte tag, a one-byte length and 10 content bytes return 12.
        int codeLength = 0;
        int subCodeLength = 0;

        // The tag is checked before the length, so a stream that does not start with a SET tag
        // fails here with nothing added to the list.
        codeLength += sequenceTag.decodeAndCheck(reverseIs);

        BerLength length = new BerLength();
        codeLength += length.decode(reverseIs);

        // A declared length of zero skips the loop, so the list is left as it was and only the
        // header bytes are returned.
        int totalLength = length.val;
        // Elements are read until their summed sizes reach the declared length. An element that
        // runs past the end leaves subCodeLength above totalLength and is caught by the check
        // below.
        while (subCodeLength < totalLength) {
            ProtocolData element = new ProtocolData();
            subCodeLength += element.decodeSequence(reverseIs, true);
            // Decoding appends to the existing list, so decoding twice into the same object keeps
            // the earlier entries.
            entries.add(element);
        }

        // With a declared length of 10, elements of 4 and 6 bytes pass; elements of 4 and 7 bytes
        // stop the loop at 11 and throw here.
        if (subCodeLength != totalLength) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + subCodeLength);
        }
        codeLength += subCodeLength;

        return codeLength;
    }
    @Override
    public final int encode(OutputStream reverseOS) throws IOException {
        // Two 5-byte entries give 10 content bytes; if that length fits in one BER length byte,
        // the tag byte brings the result to 12.
        int codeLength = 0;

        // Entries are written last to first because the stream is filled backwards. This leaves
        // them in list order in the final bytes.
        for (int i = entries.size() - 1; i >= 0; i--) {
            codeLength += entries.get(i).encodeSequence(reverseOS, true);
        }

        // The length covers only the content bytes written so far, so it must come after the
        // elements and before the tag.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        // write tag: UNIVERSAL_CLASS, CONSTRUCTED, 17
        codeLength += sequenceTag.encode(reverseOS);

        return codeLength;
    }
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendEntries(sb, 0);
        return sb.toString();
    }

}
