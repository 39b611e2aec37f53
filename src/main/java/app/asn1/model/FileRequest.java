/*
 * Encodes and decodes a BER SEQUENCE whose one required element is fileOrObjectPath. An optional
 * UTF8String label and an optional BIT STRING communicationMode come before it. After it come an
 * optional object identifier, an optional INTEGER and two optional INTEGERs under implicit tags
 * [0] and [1]. decodeContents walks the elements in that order and recognises each optional one by
 * its tag; encodeContents emits them in the opposite order because the output is built backwards.
 * A non-null encodedData replaces the field encoding, and appendTo formats the fields for
 * toString.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerUTF8String;

public class FileRequest implements Serializable, BerType {

    // Bereits encodierte Bytes; falls gesetzt, werden sie beim Encodieren unverändert übernommen
    public byte[] encodedData = null;

    public Utf8StringValue label = null;
    public BitStringType communicationMode = null;
    public PathEntry fileOrObjectPath = null;
    public BerObjectIdentifier protocol = null;
    public BerInteger cioSecurityId = null;
    public BerInteger index = null;
    public BerInteger precondition = null;

    /**
     * The SEQUENCE tag (universal, constructed, 16), written and checked only when explicit is
     * true.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    public FileRequest() {
    }

    /**
     * Returns the bytes consumed, with the tag when explicit. berLength.val is the content length
     * and subCodeLength counts every inner tag and element, so the two can be compared.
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
        // The first inner tag is read unconditionally and reused by each optional check until one
        // matches; only then is the next tag fetched.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerUTF8String.tag)) {
            this.label = new Utf8StringValue();
            subCodeLength += this.label.decode(is, false);
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerBitString.tag)) {
            this.communicationMode = new BitStringType();
            subCodeLength += this.communicationMode.decode(is, false);
            subCodeLength += berTag.decode(is);
        }

        // fileOrObjectPath is mandatory, so any other tag here ends decoding with the mismatch
        // exception. Its tag is already consumed, hence decodeValue with false.
        if (berTag.equals(PathEntry.sequenceTag)) {
            this.fileOrObjectPath = new PathEntry();
            subCodeLength += this.fileOrObjectPath.decodeValue(is, false);
            // Everything after the path is optional, so after the path and after each later
            // element the method returns as soon as the counted bytes equal the declared length.
            if (subCodeLength == berLength.val) {
                return codeLength + subCodeLength;
            }

            subCodeLength += berTag.decode(is);
            if (berTag.equals(BerObjectIdentifier.tag)) {
                this.protocol = new BerObjectIdentifier();
                subCodeLength += this.protocol.decode(is, false);
                if (subCodeLength == berLength.val) {
                    return codeLength + subCodeLength;
                }

                subCodeLength += berTag.decode(is);
            }

            if (berTag.equals(BerInteger.tag)) {
                this.cioSecurityId = new BerInteger();
                subCodeLength += this.cioSecurityId.decode(is, false);
                if (subCodeLength == berLength.val) {
                    return codeLength + subCodeLength;
                }

                subCodeLength += berTag.decode(is);
            }

            // Context class, primitive, number 0 is the implicit tag of index; the INTEGER is read
            // with explicit false because this tag stands in for the universal INTEGER tag.
            if (berTag.equals(128, 0, 0)) {
                this.index = new BerInteger();
                subCodeLength += this.index.decode(is, false);
                if (subCodeLength == berLength.val) {
                    return codeLength + subCodeLength;
                }

                subCodeLength += berTag.decode(is);
            }

            // precondition is the last possible element. A tag that matches none of the trailing
            // options, or bytes left over after precondition, ends in one of the two IOExceptions
            // below.
            if (berTag.equals(128, 0, 1)) {
                this.precondition = new BerInteger();
                subCodeLength += this.precondition.decode(is, false);
                if (subCodeLength == berLength.val) {
                    return codeLength + subCodeLength;
                }

                throw new IOException("Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + subCodeLength);
            } else {
                throw new IOException("Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + subCodeLength);
            }
        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
    }

    /**
     * Returns the bytes written. With encodedData set, only the SEQUENCE tag is added when
     * explicit is true, so encodedData must carry its own length octets and contents.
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
            // Elements are written last to first. precondition is encoded without its INTEGER tag,
            // then 129 (0x81: context class, primitive, number 1) is written so it precedes the
            // value in the final bytes, matching the [1] check in decodeContents.
            if (this.precondition != null) {
                codeLength += this.precondition.encode(reverseOS, false);
                reverseOS.write(129);
                ++codeLength;
            }

            if (this.index != null) {
                codeLength += this.index.encode(reverseOS, false);
                // 128 is 0x80, the implicit [0] tag that decodeContents expects for index.
                reverseOS.write(128);
                ++codeLength;
            }

            if (this.cioSecurityId != null) {
                codeLength += this.cioSecurityId.encode(reverseOS, true);
            }

            if (this.protocol != null) {
                codeLength += this.protocol.encode(reverseOS, true);
            }

            // fileOrObjectPath is used without a null check and must be set whenever encodedData
            // is null.
            codeLength += this.fileOrObjectPath.encodeValue(reverseOS, true);
            if (this.communicationMode != null) {
                codeLength += this.communicationMode.encode(reverseOS, true);
            }

            if (this.label != null) {
                codeLength += this.label.encode(reverseOS, true);
            }

            // The accumulated count covers every element and becomes the content length; for
            // example, 30 content bytes give the single length byte 0x1E.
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
     * fileOrObjectPath is always printed, through PathEntry.appendFields or as a placeholder when
     * null. Every field after it starts with a comma and a new line, while isFirst only governs
     * the separators before it.
     */
    public void appendTo(StringBuilder builder, int indentLevel) {
        builder.append("{");
        boolean isFirst = true;
        int i;
        if (this.label != null) {
            builder.append("\n");

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("label: ").append(this.label);
            isFirst = false;
        }

        if (this.communicationMode != null) {
            if (!isFirst) {
                builder.append(",\n");
            }

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("communicationMode: ").append(this.communicationMode);
            isFirst = false;
        }

        if (!isFirst) {
            builder.append(",\n");
        }

        for(i = 0; i < indentLevel + 1; ++i) {
            builder.append("\t");
        }

        if (this.fileOrObjectPath != null) {
            builder.append("fileOrObjectPath: ");
            this.fileOrObjectPath.appendFields(builder, indentLevel + 1);
        } else {
            builder.append("fileOrObjectPath: <empty-required-field>");
        }

        if (this.protocol != null) {
            builder.append(",\n");

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("protocol: ").append(this.protocol);
        }

        if (this.cioSecurityId != null) {
            builder.append(",\n");

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("cioSecurityId: ").append(this.cioSecurityId);
        }

        if (this.index != null) {
            builder.append(",\n");

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("index: ").append(this.index);
        }

        if (this.precondition != null) {
            builder.append(",\n");

            for(i = 0; i < indentLevel + 1; ++i) {
                builder.append("\t");
            }

            builder.append("precondition: ").append(this.precondition);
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
