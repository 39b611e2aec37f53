/*
 * Converts a BER SEQUENCE OF ApplicationRecord to and from bytes. decode always expects the
 * sequence tag, then decodes records until their byte count reaches the declared length. encode
 * writes records last to first, then the length and the tag, because the stream is filled back to
 * front; a non-null encodedBytes is replayed instead. toString lists the records one tab deep.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class ItemList implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    public byte[] encodedBytes = null;

    /**
     * Created empty by the constructor. decode appends to it rather than replacing it, so decoding
     * twice into one instance accumulates records.
     */
    public List<ApplicationRecord> items = null;

    public ItemList() {
        items = new ArrayList<ApplicationRecord>();
    }

    @Override
    public int decode(InputStream is) throws IOException {

        int codeLength = 0;
        int vlen;
        int lenVlen;

        codeLength += sequenceTag.decodeAndCheck(is);
        BerLength sequenceOfLength = new BerLength();
        codeLength += sequenceOfLength.decode(is);

        vlen = sequenceOfLength.val;
        lenVlen = 0;

        // Each decodeBody call reports the bytes it consumed; an empty body (vlen 0) yields no
        // records.
        while (lenVlen < vlen) {

            ApplicationRecord entry;
            entry = new ApplicationRecord();
            lenVlen += entry.decodeBody(is, true);
            this.items.add(entry);
        }
        // Reached when the last record runs past the end. For example, vlen 10 with records of 6
        // and 6 bytes gives 12.
        if (lenVlen != vlen) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + vlen + " but has " + lenVlen);
        }
        codeLength += vlen;
        return codeLength;
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        int codeLength = 0;
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }
            codeLength += encodedBytes.length;
            // encodedBytes must already hold the length and content octets; only the tag is added
            // here.
            codeLength += sequenceTag.encode(os);
            return codeLength;
        }

        int vlen = 0;

        for (int i = this.items.size() - 1; i >= 0; i--) {

            vlen += (this.items.get(i)).encodeBody(os, true);
        }
        codeLength += vlen;
        codeLength += BerLength.encodeLength(os, vlen);
        codeLength += sequenceTag.encode(os);
        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i;
        int length;

        sb.append("{\n");

        for (i = 0; i < 1; i++) {
            sb.append("\t");
        }

        if (items == null) {
            sb.append("null");
        } else {
            length = items.size();
            if (length != 0) {
                // Every record but the last gets a trailing comma; i ends at length - 1, so the
                // last record is appended after the loop.
                for (i = 0; i < length - 1; i++) {
                    items.get(i).appendTo(sb, 1);
                    sb.append(",\n");

                    for (int j = 0; j < 1; j++) {
                        sb.append("\t");
                    }
                }
                items.get(i).appendTo(sb, 1);
            }
        }
        sb.append("\n");
        sb.append("}");
        return sb.toString();
    }

}
