/*
 * Reads and writes a BER SEQUENCE of three optional components, in this order: a UTF-8 string, an
 * object identifier and an octet-string value. decode and encode call decodeSequence and
 * encodeSequence with the outer tag included. The same methods can be called with withTag false
 * when an enclosing type handles the tag. Decoding reads forward and matches each component's
 * universal tag in turn. Encoding writes to a stream filled back to front, so components go out
 * last-first, then the length, then the tag; a non-null encoded array replaces field encoding with
 * cached bytes.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerUTF8String;

public class ApplicationTitle implements Serializable, BerType {

    /**
     * Cached length-and-content bytes; when set, encodeSequence replays them instead of the fields
     * and adds only the outer tag itself.
     */
    public byte[] encoded = null;

    public Utf8StringValue applicationName = null;
    public BerObjectIdentifier applicationOID = null;
    public Identifier iD = null;


    public ApplicationTitle() {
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
        // Offset, counted from the first byte read, at which the content ends; each component is
        // checked against it to decide whether to stop. For example, a 1-byte tag, a 1-byte length
        // and length.val 12 give 14.
        int sequenceEndCodeLength = codeLength + length.val;

        // An empty sequence leaves all three fields null and returns just the header size.
        if (length.val == 0) {
            return codeLength;
        }

        // Each optional component is tried in declaration order against the one tag read ahead. A
        // tag that matches none of them, or bytes left after the last component, fall through to
        // the exception below.
        codeLength += berTag.decode(is);
        if (berTag.equals(BerUTF8String.tag)) {
            applicationName = new Utf8StringValue();
            codeLength += applicationName.decode(is, false);
            if (codeLength==sequenceEndCodeLength) {
                return codeLength;
            }
            // The content has not ended yet, so the next component's tag is read before the
            // following test.
            codeLength += berTag.decode(is);
        }

        if (berTag.equals(BerObjectIdentifier.tag)) {
            applicationOID = new BerObjectIdentifier();
            codeLength += applicationOID.decode(is, false);
            if (codeLength==sequenceEndCodeLength) {
                return codeLength;
            }
            codeLength += berTag.decode(is);
        }

        if (berTag.equals(BerOctetString.tag)) {
            iD = new Identifier();
            codeLength += iD.decode(is, false);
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
            // Bytes are written from last to first because the stream fills back to front, which
            // leaves them in their original order on output.
            for (int i = encoded.length - 1; i >= 0; i--) {
                os.write(encoded[i]);
            }
            return encoded.length + (withTag ? TAG.encode(os) : 0);
        }

        int codeLength = 0;
        // Components are written last-first, so iD goes in before applicationOID and
        // applicationName and ends up last on the wire.
        if (iD != null) {
            codeLength += iD.encode(os, true);
        }

        if (applicationOID != null) {
            codeLength += applicationOID.encode(os, true);
        }

        if (applicationName != null) {
            codeLength += applicationName.encode(os, true);
        }

        // The length covers only the content written so far, so it must come after all components
        // and before the tag.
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


    public Utf8StringValue getApplicationName() {
        return applicationName;
    }


    /**
     * Prints only the non-null components, each on its own line indented one level deeper than
     * indentLevel, with the closing brace at indentLevel.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        boolean first = true;
        if (applicationName != null) {
            first = false;
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("applicationName: ").append(applicationName);
        }

        if (applicationOID != null) {
            if (!first) {
                sb.append(",\n");
            }
            first = false;
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("applicationOID: ").append(applicationOID);
        }

        if (iD != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("iD: ").append(iD);
        }

        sb.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");
    }


    /**
     * Universal constructed tag 16, the BER SEQUENCE tag, used by both decodeAndCheck and encode.
     */
    public final static BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

}
