/*
 * Reads and writes a BER SEQUENCE of two required octet-string values, firstKey then secondKey,
 * and an optional trailing bit-string seed. Decoding checks each tag in that order and throws if
 * either key is missing. It returns early when the content ends after the second key. Encoding
 * writes seed, secondKey and firstKey in that order because the stream is filled back to front,
 * then the length and tag. appendTo prints firstKey and secondKey under the labels a and b.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class SeededKeyPair implements Serializable, BerType {

    /**
     * Cached length-and-content bytes; when set, encodeSequence replays them and adds only the
     * outer tag.
     */
    public byte[] encoded = null;

    public OctetStringValue2 firstKey = null;
    public OctetStringValue2 secondKey = null;
    public BerBitString seed = null;


    public SeededKeyPair() {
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
        // End offset of the content, used after the keys to decide whether seed is present and
        // after seed to confirm nothing is left over. For example, a 1-byte tag, a 1-byte length
        // and length.val 40 give 42.
        int sequenceEndCodeLength = codeLength + length.val;

        codeLength += berTag.decode(is);
        // Both keys are required, so an unexpected tag here fails at once instead of skipping the
        // component.
        if (berTag.equals(BerOctetString.tag)) {
            firstKey = new OctetStringValue2();
            codeLength += firstKey.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(is);
        if (berTag.equals(BerOctetString.tag)) {
            secondKey = new OctetStringValue2();
            codeLength += secondKey.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // If the content is used up after the two keys, seed is absent and stays null.
        if (codeLength==sequenceEndCodeLength) {
            return codeLength;
        }

        // Any remaining bytes must form the seed and nothing else, or the exception below is
        // thrown.
        codeLength += berTag.decode(is);
        if (berTag.equals(BerBitString.tag)) {
            seed = new BerBitString();
            codeLength += seed.decode(is, false);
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
            // Written last to first because the stream fills back to front, so the cached bytes
            // come out in their original order.
            for (int i = encoded.length - 1; i >= 0; i--) {
                os.write(encoded[i]);
            }
            return encoded.length + (withTag ? TAG.encode(os) : 0);
        }

        int codeLength = 0;
        // Only seed is optional; it is written first so that on the wire it follows the two keys.
        if (seed != null) {
            codeLength += seed.encode(os, true);
        }

        // The keys are not null-checked and both must be set before encoding. secondKey goes
        // before firstKey for the backward-filled stream.
        codeLength += secondKey.encode(os, true);
        codeLength += firstKey.encode(os, true);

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


    /**
     * The required keys always get a line, with a placeholder if null; seed appears only when
     * present.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (firstKey != null) {
            sb.append("a: ").append(firstKey);
        }
        else {
            sb.append("a: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (secondKey != null) {
            sb.append("b: ").append(secondKey);
        }
        else {
            sb.append("b: ").append("<empty-required-field>");
        }
        if (seed != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("seed: ").append(seed);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");
    }

    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

}
