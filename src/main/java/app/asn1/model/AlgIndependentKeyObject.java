/*
 * Decodes and encodes a BER SEQUENCE for an algorithm-independent key: common object attributes,
 * key attributes, an optional [0]-wrapped key length and a [1]-wrapped security info. decodeBody
 * reads the members in schema order, reading one tag ahead to detect the optional part, and checks
 * the content byte count against the declared length. encodeBody writes the members last to first
 * into a reversed stream and adds the explicit wrapper tags and lengths by hand, so read forwards
 * the bytes come out in schema order.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

// <AlgIndependentKeyObject> ::= SEQUENCE
// {
//     commonObjectAttributes  CommonObjectAttributes,
//     classAttributes         KeyAttributes,
//     subClassAttributes      [0] EXPLICIT KeyLengthInfo OPTIONAL,
//     typeAttributes          [1] EXPLICIT SecurityInfoWrapper
// }
//
public class AlgIndependentKeyObject implements Serializable, BerType {

    /**
     * Universal SEQUENCE tag (class universal, constructed, number 16). It is checked on decode
     * and written on encode only when the explicit flag is set.
     */
    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * When this is non-null, encodeBody writes these bytes back instead of encoding the fields. It
     * holds the contents plus length, without the outer tag.
     */
    public byte[] encoded = null;
    public CommonObjectAttributes commonAttributes = null;
    public KeyAttributes classAttributes = null;
    /**
     * Null when the [0] element was absent on decode, and encodeBody then leaves it out.
     */
    public KeyLengthInfo subClassAttributes = null;
    public SecurityInfoWrapper typeAttributes = null;

    public AlgIndependentKeyObject() {
    }

    /**
     * Reads the length, then each member in schema order. It returns the bytes consumed, including
     * the tag if read and the length field. Any mismatch in tags or total length throws
     * IOException.
     */
    public int decodeBody(InputStream is, boolean explicit) throws IOException {
        // One BerTag is reused for each member tag, so after each optional check it already holds
        // the next tag to test.
        BerTag berTag = new BerTag();
        int codeLength = 0;

        if (explicit) {
            // explicit is false when an enclosing decoder has already consumed this SEQUENCE tag.
            codeLength += TAG.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int totalValLen = length.val;
        // totalLength covers the header and contents. codeLength is then reset so it counts
        // content bytes only and can be compared with totalValLen.
        int totalLength = codeLength + totalValLen;
        // from here on only the contents are counted
        codeLength = 0;

        // 解码<commonAttributes>部分
        codeLength += berTag.decode(is);
        if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        commonAttributes = new CommonObjectAttributes();
        // The member's tag was read just above, so only its contents are decoded here.
        codeLength += commonAttributes.decodeContents(is, false);
        // 解码<classAttributes>部分
        codeLength += berTag.decode(is);
        if (!berTag.equals(KeyAttributes.TAG)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        classAttributes = new KeyAttributes();
        codeLength += classAttributes.decodeBody(is, false);
        // 解码<subClassAttributes>部分
        codeLength += berTag.decode(is);
        // The optional [0] wrapper is recognised only by its tag. If it is present, the next tag
        // is read ahead so that the check below sees the tag after it.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            // The [0] wrapper's length goes into the shared length object. totalValLen was copied
            // out earlier, so it stays intact, and the wrapper length is never compared with what
            // KeyLengthInfo consumes.
            codeLength += length.decode(is);
            subClassAttributes = new KeyLengthInfo();
            codeLength += subClassAttributes.decodeContents(is, true);

            codeLength += berTag.decode(is); // issue read ahead
        }
        // 解码<typeAttributes>部分
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            codeLength += length.decode(is);
            typeAttributes = new SecurityInfoWrapper();
            codeLength += typeAttributes.decodeValue(is, true);
            // For example, a 1-byte tag, a 1-byte length and 50 content bytes give totalLength 52,
            // which is returned only when the members consumed exactly 50 bytes.
            if (codeLength == totalValLen) {
                return totalLength;
            }
        }
        // Reached when the mandatory [1] tag is not where expected, or when the member bytes
        // differ from totalValLen.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + totalValLen + ", actual sequence length: " + codeLength);
    }

    /**
     * BER is written backwards into reverseOS, so members are emitted last-to-first and each
     * length is written after its contents. The return value is the number of bytes written.
     */
    public int encodeBody(OutputStream reverseOS, boolean explicit) throws IOException {
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            if (explicit) {
                // encoded lacks the outer tag, so only explicit encoding adds it.
                return TAG.encode(reverseOS) + encoded.length;
            }
            else {
                return encoded.length;
            }
        }

        int codeLength = 0;
        int l;

        // typeAttributes is required here, and a null value fails. 0xa1 is the context-specific
        // constructed tag [1] that wraps it.
        codeLength += typeAttributes.encodeValue(reverseOS, true);
        // This length covers only typeAttributes. For example, 20 bytes from encodeValue plus one
        // length byte and the 0xa1 byte make 22.
        l = BerLength.encodeLength(reverseOS, codeLength);
        codeLength += l;
        reverseOS.write(0xa1);
        codeLength++;

        if (subClassAttributes != null) {
            // KeyLengthInfo writes its own tag inside the [0] wrapper. l2 is kept separate so that
            // the wrapper length counts only this member.
            int l2 = subClassAttributes.encodeContents(reverseOS, true);
            l = BerLength.encodeLength(reverseOS, l2);
            codeLength += l2 + l;
            // 0xa0 is the context-specific constructed tag [0]. It is written only when the
            // optional member is set.
            reverseOS.write(0xa0);
            codeLength++;
        }

        // Both members are written with their own tags (true), unlike the [0] and [1] wrappers
        // built by hand above.
        codeLength += classAttributes.encodeBody(reverseOS, true);
        codeLength += commonAttributes.encodeContents(reverseOS, true);

        // The outer length covers every member written so far.
        l = BerLength.encodeLength(reverseOS, codeLength);
        codeLength += l;

        if (explicit) {
            codeLength += TAG.encode(reverseOS);
        }
        return codeLength;
    }

    /**
     * subClassAttributes is printed only when present. Missing mandatory members show a
     * placeholder instead of failing.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");
        int i;

        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (commonAttributes != null) {
            sb.append("commonObjectAttributes: ");
            commonAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("commonObjectAttributes: <empty-required-field>");
        }
        sb.append(",\n");
        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (classAttributes != null) {
            sb.append("classAttributes: ");
            classAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("classAttributes: <empty-required-field>");
        }
        if (subClassAttributes != null) {
            sb.append(",\n");
            for (i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subClassAttributes: ");
            subClassAttributes.appendTo(sb, indentLevel + 1);
        }
        sb.append(",\n");
        for (i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (typeAttributes != null) {
            sb.append("typeAttributes: ");
            typeAttributes.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("typeAttributes: <empty-required-field>");
        }

        sb.append("\n");
        for (i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        // The top-level entry points always read and write the SEQUENCE tag.
        return decodeBody(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeBody(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.appendTo(sb, 0);
        return sb.toString();
    }
}
