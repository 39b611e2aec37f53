/*
 * Represents a BER CHOICE between a LocationChoice alternative and an arbitrary value carried
 * under an explicit context tag [0]. decodeChoice tries the LocationChoice first and falls back to
 * the [0] alternative. encode writes whichever field is set, checking direct before indirect, to a
 * stream filled back to front.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerType;

public class ItemChoice implements Serializable, BerType {

    public LocationChoice indirect = null;
    public BerAny direct = null;
    /**
     * Cached encoding that encode replays as is; a CHOICE has no outer tag of its own, so nothing
     * is added.
     */
    public byte[] encoded = null;

    public ItemChoice() {
    }


    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                os.write(encoded[i]);
            }
            return encoded.length;
        }
        int codeLength = 0;
        if (direct != null) {
            // The value, its length and then the 0xA0 byte are written in that order because the
            // stream fills backwards, giving tag, length, value on the wire. The extra 1 counts
            // the tag byte.
            codeLength += direct.encode(os);
            codeLength += BerLength.encodeLength(os, codeLength);
            os.write(0xA0); // context specific tag: 0
            return ++codeLength;
        } else if (indirect != null) {
            codeLength += indirect.encode(os);
            return codeLength;
        }
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }


    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        int codeLength = 0;
        BerTag passedBerTag = berTag;
        if (passedBerTag == null) {
            passedBerTag = new BerTag();
            codeLength += passedBerTag.decode(is);
        }
        // A non-zero result means the LocationChoice recognised the tag and consumed its value.
        indirect = new LocationChoice();
        int codeLength1 = indirect.decodeChoice(is, passedBerTag);
        if (codeLength1!=0) {
            return codeLength+codeLength1;
        }
        // Cleared so that a failed attempt does not leave indirect set alongside direct.
        indirect = null;
        if (passedBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) { // choice tag: [0]
            // The explicit tag's length field is read past; BerAny then decodes the inner value
            // together with its own tag and length.
            codeLength += BerLength.skip(is);
            direct = new BerAny();
            codeLength += direct.decode(is, null);
            return codeLength;
        }
        // When a caller supplied the tag, returning 0 tells it this choice did not match so it can
        // try other alternatives; only a top-level decode throws.
        if (berTag==null) {
            throw new IOException("Error decoding CHOICE: Tag " + passedBerTag + " matched to no item.");
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendChoice(sb, 0);
        return sb.toString();
    }

    public void appendChoice(StringBuilder sb, int indentLevel) {
        if (indirect != null) {
            sb.append("indirect: ");
            indirect.appendTo(sb, indentLevel+1);
        }
        else if (direct != null) {
            sb.append("direct: ").append(direct);
        }
        else {
            sb.append("<none>");
        }
    }
}
