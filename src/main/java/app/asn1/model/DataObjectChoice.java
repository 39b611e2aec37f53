/*
 * Holds one of three alternatives of a BER CHOICE, each in its own field, and reads or writes
 * whichever is set. Decoding reads a single tag and picks the alternative by it. Encoding replays
 * encodedBytes if set, or otherwise writes the set alternative's content before its tag byte.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class DataObjectChoice implements Serializable, BerType {

    /**
     * When non-null, encode writes these bytes in place of any alternative field and returns their
     * count.
     */
    public byte[] encodedBytes = null;

    public ClassObjectAttributes opaqueDO = null;
    public Iso7816DataObject iso7816DO = null;
    public ObjectTemplate oidDO = null;

    @Override
    public int decode(InputStream is) throws IOException {
        // Passing null makes decodeChoice read the tag from the stream itself.
        return decodeChoice(is, null);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        int codeLength = 0;

        if (encodedBytes != null) {
            // Written back to front, like the rest of encode, which emits each element's content
            // before the tag that precedes it.
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }
            return encodedBytes.length;
        }

        else if (oidDO != null) {
            codeLength += oidDO.encodeBody(os, false);
            // 0xa1 is context-specific class (0x80), constructed (0x20) and tag number 1: the tag
            // decodeChoice matches for oidDO.
            os.write(0xa1);
            codeLength += 1;
        }

        else if (iso7816DO != null) {
            codeLength += iso7816DO.encodeValue(os, false);
            // 0xa0 is context-specific, constructed, tag number 0, the tag decodeChoice maps to
            // iso7816DO.
            os.write(0xa0);
            codeLength += 1;
        }

        else if (opaqueDO != null) {
            codeLength += opaqueDO.encodeContent(os, true);
        }

        else {
            // Reached when encodedBytes and all three alternative fields are null.
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        return codeLength;
    }

    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        int codeLength = 0;

        // the tag is always read from the stream; the given one is not used
        BerTag choiceTag = new BerTag();
        // codeLength starts with the tag's byte count, and the chosen alternative's decoded length
        // is added to it.
        codeLength += choiceTag.decode(is);

        // The tag was already consumed, so the content is decoded with false rather than reading a
        // tag again.
        if (choiceTag.equals(ClassObjectAttributes.sequenceTag)) {
            opaqueDO = new ClassObjectAttributes();
            codeLength += opaqueDO.decodeContent(is, false);
            return codeLength;
        }

        // Context-specific constructed tag 0 selects iso7816DO and tag 1 selects oidDO, matching
        // bytes 0xa0 and 0xa1 in encode.
        if (choiceTag.equals(128, 32, 0)) {
            iso7816DO = new Iso7816DataObject();
            codeLength += iso7816DO.decodeValue(is, false);
            return codeLength;
        }

        if (choiceTag.equals(128, 32, 1)) {
            oidDO = new ObjectTemplate();
            codeLength += oidDO.decodeBody(is, false);
            return codeLength;
        }

        // The tag bytes are already consumed from the stream when this is thrown, and no field has
        // been set.
        throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
    }

    public ClassObjectAttributes getOpaqueDO() {
        return opaqueDO;
    }

    /**
     * Prints only the first non-null alternative, checked in the order opaqueDO, iso7816DO, oidDO,
     * which is not encode's order; encodedBytes is never printed.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {

        if (opaqueDO != null) {
            sb.append("opaqueDO: ");
            opaqueDO.appendTo(sb, indentLevel + 1);
        }

        else if (iso7816DO != null) {
            sb.append("iso7816DO: ");
            iso7816DO.appendTo(sb, indentLevel + 1);
        }

        else if (oidDO != null) {
            sb.append("oidDO: ");
            oidDO.appendTo(sb, indentLevel + 1);
        }

        else {
            sb.append("<none>");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }


}
