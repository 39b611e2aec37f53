/*
 * Reads and writes a BER SEQUENCE holding a required EcDomainChoice, followed by an optional
 * KeyInfoChoice carried under the universal BIT STRING tag. Decoding reads the first tag and hands
 * it to the EcDomainChoice so it can select its alternative. It then stops if the content is used
 * up, or otherwise expects the BIT STRING tag. Encoding writes operations, then parameters, then
 * the length and tag, since the stream is filled back to front.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerType;

public class OperationBinding implements Serializable, BerType {

    /**
     * Cached length-and-content bytes; when set, encodeSequence replays them and adds only the
     * outer tag.
     */
    public byte[] encoded = null;

    public EcDomainChoice parameters = null;
    public KeyInfoChoice operations = null;


    public OperationBinding() {
    }


    @Override
    public int decode(InputStream is) throws IOException {
        return decodeSequence(is, true);
    }


    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeSequence(os, true);
    }


    public int decodeSequence(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        // Offset where the content ends; compared after each component to tell whether the
        // optional part is present.
        int sequenceEndCodeLength = codeLength + length.val;

        // The tag is read here rather than by the choice, because decodeChoice selects its
        // alternative from a tag the caller has already consumed.
        codeLength += berTag.decode(is);
        parameters = new EcDomainChoice();
        codeLength += parameters.decodeChoice(is, berTag);

        if (codeLength==sequenceEndCodeLength) {
            return codeLength;
        }

        // Content remains, so the only accepted next component is the BIT STRING-tagged
        // operations; any other tag or leftover bytes throws.
        codeLength += berTag.decode(is);
        if (berTag.equals(BerBitString.tag)) {
            operations = new KeyInfoChoice();
            // false because the tag was already consumed above, so only the length and content are
            // decoded.
            codeLength += operations.decode(is, false);
            if (codeLength==sequenceEndCodeLength) {
                return codeLength;
            }
        }

        // the reported sequence length counts only the content after the length field
        throw new IOException("Unexpected end of sequence, length tag: " + length.val
                + ", actual sequence length: " + (codeLength - sequenceEndCodeLength + length.val));
    }


    public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                os.write(encoded[i]);
            }
            return encoded.length + (withTag ? TAG.encode(os) : 0);
        }

        int codeLength = 0;
        // Optional, and written first because the stream fills backwards, so it lands after
        // parameters on the wire.
        if (operations != null) {
            codeLength += operations.encode(os, true);
        }

        // parameters is not null-checked and must be set. A choice writes its own tags, so no
        // withTag flag is passed.
        codeLength += parameters.encode(os);

        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTag) {
            codeLength += TAG.encode(os);
        }

        return codeLength;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }


    public EcDomainChoice getParameters() {
        return parameters;
    }


    /**
     * A null parameters is shown as a placeholder; operations is printed only when present.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (parameters != null) {
            sb.append("parameters: ");
            parameters.appendTo(sb, indentLevel+1);
        }
        else {
            sb.append("parameters: ").append("<empty-required-field>");
        }
        if (operations != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("operations: ").append(operations);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");
    }

    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

}
