/*
 * Reads and writes a BER SEQUENCE OF DataObjectChoice values, keeping them in entries in stream
 * order. decode always checks the outer SEQUENCE tag, then decodes CHOICE elements until the
 * consumed bytes reach the declared length. encode writes the entries into a stream filled from
 * the end, followed by the length and the tag. A non-null code array replaces the entries on
 * encode.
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

/**
 * SEQUENCE OF DataObjectChoice, decoded as CHOICE values one after another until the declared content length
 * is used up.
 */
public class DataObjectDirectory implements Serializable, BerType
{
    public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * When non-null, it is written in reverse without the tag, and TAG is always added after it.
     */
    public byte[] code = null;
    /**
     * Starts empty, not null. decode appends to it, so decoding twice into one instance keeps the
     * earlier entries.
     */
    public List<DataObjectChoice> entries = null;

    public DataObjectDirectory()
    {
        super();
        entries = new ArrayList<DataObjectChoice>();
    }

    @Override
    public int decode(InputStream is) throws IOException
    {
        int codeLength = 0;

        codeLength += TAG.decodeAndCheck(is);

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int sequenceOfLength = length.val;
        int readLength = 0;

        // A zero length leaves entries empty. Each DataObjectChoice reads its own tag because null is passed
        // as the tag.
        while (readLength < sequenceOfLength) {
            DataObjectChoice element = new DataObjectChoice();
            readLength += element.decodeChoice(is, null);
            entries.add(element);
        }

        // This is reached only when the last element crosses the declared boundary, so readLength
        // exceeds sequenceOfLength.
        if (readLength != sequenceOfLength) {
            throw new IOException(
                    "Decoded SequenceOf or SetOf has wrong length. Expected " + sequenceOfLength + " but has " + readLength);
        }

        codeLength += readLength;

        // This is tag bytes plus length octets plus contents, for example 1 + 1 + 30 = 32 for a
        // 30-byte list.
        return codeLength;
    }

    @Override
    public int encode(OutputStream os) throws IOException
    {
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                os.write(code[i]);
            }
            return TAG.encode(os) + code.length;
        }

        int codeLength = 0;
        // Entries are encoded from last to first so that the backwards-filled buffer ends up in
        // list order.
        for (int i = entries.size() - 1; i >= 0; i--) {
            codeLength += entries.get(i).encode(os);
        }

        codeLength += BerLength.encodeLength(os, codeLength);

        // The tag is always written here; this type has no flag to leave it out.
        codeLength += TAG.encode(os);

        return codeLength;
    }

    /**
     * Entry indentation is fixed at one tab, as this type has no appendTo that takes an indent
     * level.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        for (int j = 0; j < 1; j++) {
            sb.append("\t");
        }

        if (entries == null) {
            sb.append("null");
        } else {
            Iterator<DataObjectChoice> iterator = entries.iterator();
            if (iterator.hasNext()) {
                for (;;) {
                    DataObjectChoice element = iterator.next();
                    element.appendTo(sb, 1);
                    if (!iterator.hasNext()) {
                        break;
                    }
                    sb.append(",\n");
                    for (int j = 0; j < 1; j++) {
                        sb.append("\t");
                    }
                }

            }
        }

        return sb.append("\n").append("}").toString();
    }

}//end of class
