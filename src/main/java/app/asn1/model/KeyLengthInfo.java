/*
 * Models a BER SEQUENCE that holds one optional INTEGER, keyLength. It decodes from an
 * InputStream, encodes backwards into an output stream and renders as text; a non-null encodedData
 * is written verbatim in place of the field.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyLengthInfo implements Serializable, BerType {

    // Bereits encodierte Bytes; falls gesetzt, werden sie beim Encodieren unverändert übernommen
    public byte[] encodedData = null;

    public BerInteger keyLength = null;
    /**
     * Universal, constructed, number 16 is the SEQUENCE tag, used only when explicit is true.
     */
    public static final BerTag sequenceTag = new BerTag(0, 32, 16);

    public KeyLengthInfo() {
    }

    public int decodeContents(InputStream is, boolean explicit) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        if (explicit) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength berLength = new BerLength();
        codeLength += berLength.decode(is);
        // A zero content length means keyLength is absent, and it stays null. For example, the
        // bytes 30 00 decode with explicit true to a return value of 2.
        if (berLength.val == 0) {
            return codeLength + subCodeLength;
        } else {
            // When content is present, it must be exactly one INTEGER that fills the whole
            // declared length; another tag or a length mismatch leads to the exception.
            subCodeLength += berTag.decode(is);
            if (berTag.equals(BerInteger.tag)) {
                this.keyLength = new BerInteger();
                subCodeLength += this.keyLength.decode(is, false);
                if (subCodeLength == berLength.val) {
                    return codeLength + subCodeLength;
                }
            }

            throw new IOException("Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + subCodeLength);
        }
    }

    /**
     * encodedData bypasses the field and is followed only by the tag when explicit is true, so it
     * has to carry its own length octets.
     */
    public int encodeContents(OutputStream reverseOS, boolean explicit) throws IOException {
        int codeLength;
        if (this.encodedData != null) {
            for (codeLength = this.encodedData.length - 1; codeLength >= 0; --codeLength) {
                reverseOS.write(this.encodedData[codeLength]);
            }

            if (explicit) {
                codeLength = this.encodedData.length + sequenceTag.encode(reverseOS);
            } else {
                codeLength = this.encodedData.length;
            }

            return codeLength;
        } else {
            codeLength = 0;
            if (this.keyLength != null) {
                codeLength += this.keyLength.encode(reverseOS, true);
            }

            // With keyLength null, codeLength is 0 here, so an empty sequence results: length byte
            // 00, then tag 30 when explicit is true, for a return value of 2.
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            if (explicit) {
                codeLength += sequenceTag.encode(reverseOS);
            }

            return codeLength;
        }
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return this.decodeContents(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return this.encodeContents(reverseOS, true);
    }

    /**
     * The keyLen line appears only when keyLength is set; an empty instance prints an opening
     * brace, a new line and a closing brace.
     */
    public void appendTo(StringBuilder builder, int indentLevel) {
        builder.append("{");
        if (this.keyLength != null) {
            builder.append("\n");

            int i;
            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("keyLen: ").append(this.keyLength);
        }

        builder.append("\n");

        for(int i = 0; i < indentLevel; ++i) {
            builder.append("\t");
        }

        builder.append("}");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        this.appendTo(builder, 0);
        return builder.toString();
    }
}
