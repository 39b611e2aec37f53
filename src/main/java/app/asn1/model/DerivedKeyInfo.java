/*
 * Models a BER SEQUENCE of an optional boolean flag followed by a required identifier, and
 * converts it to and from bytes. Decoding reads the SEQUENCE tag when explicit, then the length,
 * then each component tag in turn, and checks the bytes read against the declared length. Encoding
 * replays cached encodedBytes, or writes the components last to first into a reverse output stream
 * and then adds the length and tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBoolean;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class DerivedKeyInfo implements Serializable, BerType {

    /**
     * Universal constructed tag 16, the SEQUENCE tag, checked on explicit decode and written on
     * explicit encode.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    /**
     * When set, encodeValue writes these bytes verbatim instead of encoding the fields, so they
     * must already hold the length octets and the content, because only the tag is added when
     * explicit.
     */
    public byte[] encodedBytes = null;

    public BerBoolean derivedKey = null;
    public Identifier authKeyId = null;

    public DerivedKeyInfo() {
    }

    public int decodeValue(InputStream is, boolean explicit) throws IOException {
        BerTag berTag = new BerTag();

        int codeLength = 0;
        int subCodeLength = 0;

        if (explicit) {
            codeLength += tag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        int sumLength = length.val;
        // From here codeLength is the final total: for example, one tag byte, one length byte and
        // 10 content bytes give 12.
        codeLength += sumLength;

        // subCodeLength counts every byte inside the content, component tags included, so that it
        // can be compared with sumLength.
        subCodeLength += berTag.decode(is);
        if (berTag.equals(BerBoolean.tag)) {
            derivedKey = new BerBoolean();
            subCodeLength += derivedKey.decode(is, false);
            // Reads the next tag so that the identifier check below sees the component after the
            // flag.
            subCodeLength += berTag.decode(is);
        }

        if (berTag.equals(BerOctetString.tag)) {
            authKeyId = new Identifier();
            subCodeLength += authKeyId.decode(is, false);
            if (subCodeLength == sumLength)
                return codeLength;
        }
        // Reached when the identifier tag is missing or the bytes consumed differ from the
        // declared length.
        throw new IOException("Unexpected end of sequence, length tag: " + sumLength
                + ", actual sequence length: " + subCodeLength);
    }

    public int encodeValue(OutputStream reverseOS, boolean explicit) throws IOException {
        int codeLength = 0;
        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                reverseOS.write(encodedBytes[i]);
            }
            codeLength += encodedBytes.length;

            if (explicit) {
                codeLength += tag.encode(reverseOS);
            }
            return codeLength;
        }

        // Last field first: the reverse stream makes the bytes come out with the flag before the
        // identifier.
        codeLength += authKeyId.encode(reverseOS, true);

        if (derivedKey != null) {
            codeLength += derivedKey.encode(reverseOS, true);
        }

        // codeLength is the content length here; for example, 10 yields one length byte and a
        // running total of 11.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (explicit) {
            codeLength += tag.encode(reverseOS);
        }

        return codeLength;
    }

    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        boolean firstSelectedElement = true;
        if (derivedKey != null) {
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("derivedKey: ").append(derivedKey);
            firstSelectedElement = false;
        }
        if (!firstSelectedElement) {
            sb.append(",\n");
        }
        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }
        if (authKeyId != null) {
            sb.append("authKeyId: ").append(authKeyId);
        } else {
            sb.append("authKeyId: <empty-required-field>");
        }
        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }
        sb.append("}");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeValue(reverseOS, true);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

}
