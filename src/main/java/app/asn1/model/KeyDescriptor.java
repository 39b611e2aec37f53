/*
 * Reads and writes a BER SEQUENCE of two required components: an octet-string key identifier
 * followed by an integer. Decoding matches each tag in order and throws if either is missing or if
 * bytes remain after the integer. Encoding writes the integer before the identifier because the
 * stream fills back to front, then the length and the tag. A non-null encoded array replaces field
 * encoding with cached bytes, and appendTo marks any null field with a placeholder.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyDescriptor implements Serializable, BerType {

    /**
     * Cached length-and-content bytes; the outer tag is still added when withTag is true.
     */
    public byte[] encoded = null;

    public Identifier keyId = null;
    public BerInteger keySpec = null;


    public KeyDescriptor() {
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
        // End offset of the content measured from the first byte read. There is no early return on
        // length 0: both components are required, so a tag is read next.
        int sequenceEndCodeLength = codeLength + length.val;

        codeLength += berTag.decode(is);
        if (berTag.equals(BerOctetString.tag)) {
            keyId = new Identifier();
            codeLength += keyId.decode(is, false);
        }
        else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // The integer must come next and must end exactly at the sequence end; any other tag or
        // leftover bytes fall through to the exception.
        codeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            keySpec = new BerInteger();
            codeLength += keySpec.decode(is, false);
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
        // Neither field is null-checked, so both must be set before encoding or a
        // NullPointerException follows. keySpec goes first because the stream is filled backwards.
        codeLength += keySpec.encode(os, true);
        codeLength += keyId.encode(os, true);

        // The length counts both components already written and nothing else.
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


    public Identifier getKeyId() {
        return keyId;
    }


    /**
     * Both fields always get a line, with a placeholder marking a null one, so a half-built value
     * still prints fully.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (keyId != null) {
            sb.append("keyId: ").append(keyId);
        }
        else {
            sb.append("keyId: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (keySpec != null) {
            sb.append("keySpec: ").append(keySpec);
        }
        else {
            sb.append("keySpec: ").append("<empty-required-field>");
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");
    }


    public BerInteger getKeySpec() {
        return keySpec;
    }


    /**
     * BER SEQUENCE tag (universal, constructed, 16).
     */
    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

}
