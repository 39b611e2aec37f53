/*
 * Encodes and decodes a BER SEQUENCE made of an optional hash algorithm under explicit tag [0], an
 * optional certificate identifier under explicit tag [1] and a required BIT STRING hash value.
 * decodeContents reads the elements front to back from an InputStream. encodeContents writes them
 * back to front, last byte first, ending with the length and the tag, so the output stream has to
 * reverse what it receives. A non-null encodedData replaces the field encoding entirely, and
 * appendTo builds the indented text that toString returns.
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

public class CertHashInfo implements Serializable, BerType {

    // Bereits encodierte Bytes; falls gesetzt, werden sie beim Encodieren unverändert übernommen
    public byte[] encodedData = null;

    public AlgorithmIdentifier hashAlgorithm = null;
    public IssuerAndSerial certId = null;
    public BerBitString hashValue = null;
    /**
     * Universal class (0), constructed (32), number 16 is the SEQUENCE tag; it is checked and
     * written only when explicit is true.
     */
    public static final BerTag sequenceTag = new BerTag(0, 32, 16);

    public CertHashInfo() {
    }

    /**
     * Returns the bytes consumed, including the tag when explicit is true. Each optional element
     * is detected by testing the tag already read; after one is consumed, the next tag is read so
     * that the following check sees it.
     */
    public int decodeContents(InputStream is, boolean explicit) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        if (explicit) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        BerLength berLength = new BerLength();
        codeLength += berLength.decode(is);
        // Gesamtlänge merken, da berLength für die expliziten Elemente erneut verwendet wird
        int totalLength = berLength.val;
        subCodeLength += berTag.decode(is);
        // Context class 128, constructed 32, number 0 is the explicit wrapper of hashAlgorithm;
        // its length octets are counted but not compared with what the inner value reads.
        if (berTag.equals(128, 32, 0)) {
            subCodeLength += berLength.decode(is);
            this.hashAlgorithm = new AlgorithmIdentifier();
            subCodeLength += this.hashAlgorithm.decodeValue(is, true);
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(128, 32, 1)) {
            subCodeLength += berLength.decode(is);
            this.certId = new IssuerAndSerial();
            subCodeLength += this.certId.decode(is, true);
            subCodeLength += berTag.decode(is);
        }

        // The hash value is required: if this tag is not a BIT STRING, or the counted bytes differ
        // from the declared length (say 12 read against 10), the IOException below is thrown.
        if (berTag.equals(BerBitString.tag)) {
            this.hashValue = new BerBitString();
            subCodeLength += this.hashValue.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength + subCodeLength;
            }
        }

        throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
    }

    /**
     * Returns the bytes written. With encodedData set and explicit true, only the SEQUENCE tag is
     * added, so encodedData must already hold the length octets and the contents.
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
            // hashValue is used without a null check, so it must be set whenever encodedData is
            // null.
            codeLength += this.hashValue.encode(reverseOS, true);
            if (this.certId != null) {
                int codeLength2 = 0;
                codeLength2 += this.certId.encodeFields(reverseOS, true);
                codeLength += codeLength2;
                // Wraps the certId fields in explicit tag [1]: with 20 field bytes, the one-byte
                // length 0x14 and then 161 (0xA1) are written, giving A1 14 plus the 20 bytes, 22
                // in total, in the final byte order.
                codeLength += BerLength.encodeLength(reverseOS, codeLength2);
                reverseOS.write(161);
                ++codeLength;
            }

            if (this.hashAlgorithm != null) {
                int codeLength1 = 0;
                codeLength1 += this.hashAlgorithm.encodeValue(reverseOS, true);
                codeLength += codeLength1;
                codeLength += BerLength.encodeLength(reverseOS, codeLength1);
                // 160 is 0xA0, the explicit [0] tag that decodeContents checks for hashAlgorithm.
                reverseOS.write(160);
                ++codeLength;
            }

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

    public void appendTo(StringBuilder builder, int indentLevel) {
        builder.append("{");
        boolean isFirst = true;
        int i;
        if (this.hashAlgorithm != null) {
            builder.append("\n");

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("hashAlg: ");
            this.hashAlgorithm.appendTo(builder, indentLevel + 1);
            isFirst = false;
        }

        if (this.certId != null) {
            if (!isFirst) {
                builder.append(",\n");
            }

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("certId: ");
            this.certId.appendTo(builder, indentLevel + 1);
            isFirst = false;
        }

        if (!isFirst) {
            builder.append(",\n");
        }

        for(i = 0; i < indentLevel + 1; ++i) {
            builder.append("\t");
        }

        if (this.hashValue != null) {
            builder.append("hashVal: ").append(this.hashValue);
        } else {
            builder.append("hashVal: <empty-required-field>");
        }

        builder.append("\n");

        for(i = 0; i < indentLevel; ++i) {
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
