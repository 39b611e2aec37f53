/*
 * Decodes and encodes the attributes of a password object as a BER SEQUENCE of four required
 * elements and five optional ones, and prints them as indented text. Decoding checks each required
 * tag in a fixed order, then tries the optional tags in declared order, reading the next tag only
 * while content remains. A tag out of that order is never matched and ends in the exception.
 * Encoding writes the same fields in reverse, optional ones only when non-null, then the length
 * and the SEQUENCE tag. decodeValue fills the fields; encodeValue, the getters and appendTo read
 * them.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerOctetString;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Type attributes of a password object: SEQUENCE of pwdFlags, pwdType, minLength and
 * storedLength, then the optional maxLength, [0] pwdReference (DEFAULT 0), padChar,
 * lastPasswordChange and path, in that order.
 */
public final class PasswordAttributes implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private PwdFlags pwdFlags = null;
    private EnumCode pwdType = null;
    private BerInteger minLength = null;
    private BerInteger storedLength = null;
    private BerInteger maxLength = null;
    private PwdReference pwdReference = null;
    private BerOctetString padChar = null;
    private BerGeneralizedTime lastPasswordChange = null;
    private PathEntry path = null;

    public PasswordAttributes() {
    }

    public final int decodeValue(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        int subCodeLength = 0;
        BerTag berTag = new BerTag();
        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }
        BerLength length = new BerLength();
        codeLength += length.decode(is);
        int totalLength = length.val;
        // codeLength ends as header plus content. totalLength is the content size that
        // subCodeLength must reach exactly before a return.
        codeLength += totalLength;

        // The four required elements must appear in this order with these tags. Any other tag
        // throws at once.
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(PwdFlags.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        pwdFlags = new PwdFlags();
        subCodeLength += pwdFlags.decode(is, false);
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(EnumCode.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        pwdType = new EnumCode();
        subCodeLength += pwdType.decode(is, false);
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(BerInteger.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        minLength = new BerInteger();
        subCodeLength += minLength.decode(is, false);
        subCodeLength += berTag.decode(is);
        if (!berTag.equals(BerInteger.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        storedLength = new BerInteger();
        subCodeLength += storedLength.decode(is, false);
        // Content that ends right after storedLength leaves every optional field null.
        if (subCodeLength == totalLength) {
            return codeLength;
        }
        // Only one tag is read ahead. Each optional block consumes it if it matches and then reads
        // the next one; otherwise the same tag falls through to the following check.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerInteger.tag)) {
            maxLength = new BerInteger();
            subCodeLength += maxLength.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        // pwdReference carries an implicit context tag [0], primitive, so its content is decoded
        // without a tag of its own. When it is absent, getReference falls back to a new
        // PwdReference.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            pwdReference = new PwdReference();
            subCodeLength += pwdReference.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerOctetString.tag)) {
            padChar = new BerOctetString();
            subCodeLength += padChar.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        if (berTag.equals(BerGeneralizedTime.tag)) {
            lastPasswordChange = new BerGeneralizedTime();
            subCodeLength += lastPasswordChange.decode(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
            subCodeLength += berTag.decode(is);
        }
        // path is a SEQUENCE too, but its tag has already been read here, so decodeContents is
        // told not to read one.
        if (berTag.equals(PathEntry.tag)) {
            path = new PathEntry();
            subCodeLength += path.decodeContents(is, false);
            if (subCodeLength == totalLength) {
                return codeLength;
            }
        }
        // Reached when a tag matches none of the remaining optional elements, or when content
        // continues after path.
        throw new IOException("Unexpected end of sequence, length tag: " + totalLength
                + ", actual sequence length: " + subCodeLength);
    }

    public final int encodeValue(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;
        if (path != null) {
            // path writes its own SEQUENCE tag here, whereas on decode the tag was read before
            // decodeContents was called.
            codeLength += path.encodeContents(os, true);
        }
        if (lastPasswordChange != null) {
            codeLength += lastPasswordChange.encode(os, true);
        }
        if (padChar != null) {
            codeLength += padChar.encode(os, true);
        }
        if (pwdReference != null) {
            // Under the reverse layout the content is written first and the [0] tag byte 0x80
            // (context class, primitive, number 0) after it, so the tag precedes the content in
            // the final bytes. That extra byte is counted by hand.
            codeLength += pwdReference.encode(os, false);
            os.write(0x80);
            codeLength += 1;
        }
        if (maxLength != null) {
            codeLength += maxLength.encode(os, true);
        }
        // The four required fields must be non-null here. They are written last so that they come
        // first in the SEQUENCE.
        codeLength += storedLength.encode(os, true);
        codeLength += minLength.encode(os, true);
        codeLength += pwdType.encode(os, true);
        codeLength += pwdFlags.encode(os, true);
        codeLength += BerLength.encodeLength(os, codeLength);
        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }
        return codeLength;
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        return encodeValue(os, true);
    }

    public final PwdFlags getFlags() {
        return pwdFlags;
    }

    public final EnumCode getPwdType() {
        return pwdType;
    }

    public final BerInteger getMinLength() {
        return minLength;
    }

    public final BerInteger getStoredLength() {
        return storedLength;
    }

    public final BerInteger getMaxLength() {
        return maxLength;
    }

    /**
     * The reference of the password on the card; 0 when the encoding leaves out its DEFAULT.
     */
    public final BerInteger getReference() {
        // When the field is null a fresh object is built on every call and the field itself stays
        // null.
        return pwdReference != null ? pwdReference : new PwdReference();
    }

    public final BerOctetString getPadChar() {
        return padChar;
    }

    public final PathEntry getPath() {
        return path;
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{\n");
        // Only pwdFlags gets no leading separator, since it is expected first. Every null field,
        // required or optional, is left out entirely.
        append(sb, indentLevel, "pwdFlags", pwdFlags, false);
        append(sb, indentLevel, "pwdType", pwdType, true);
        append(sb, indentLevel, "minLength", minLength, true);
        append(sb, indentLevel, "storedLength", storedLength, true);
        append(sb, indentLevel, "maxLength", maxLength, true);
        append(sb, indentLevel, "pwdReference", pwdReference, true);
        append(sb, indentLevel, "padChar", padChar, true);
        append(sb, indentLevel, "lastPasswordChange", lastPasswordChange, true);
        append(sb, indentLevel, "path", path, true);
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    private static void append(StringBuilder sb, int indentLevel, String name, Object value, boolean separator) {
        if (value == null) {
            return;
        }
        if (separator) {
            sb.append(",\n");
        }
        // The loop runs indentLevel + 1 times, so entries sit one tab deeper than the braces. At
        // level 0 each entry gets one tab and the closing brace gets none.
        for (int i = 0; i <= indentLevel; i++) {
            sb.append("\t");
        }
        sb.append(name).append(": ").append(value);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
