/*
 * Decodes and encodes a SEQUENCE whose first element is a CertificateValueChoice, followed by an
 * optional DirectoryName subject, an optional explicit [0] DirectoryName issuer and an optional
 * INTEGER serialNumber, and renders it as indented text. decodeValue reads one tag ahead and
 * offers it to each optional field in turn, stopping once the declared length is reached.
 * encodeWithTag writes the fields back to front into a reverse stream. It wraps issuer and the
 * directValue alternative in [0] headers, or replays the cached encodedBytes.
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

/**
 * A SEQUENCE with a mandatory value CHOICE, then an optional subject CHOICE, an optional [0]
 * issuer and an optional INTEGER serialNumber.
 */
public class X509CertificateAttributes implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * Cached length-plus-content bytes. When set, encodeWithTag ignores all four fields.
     */
    public byte[] encodedBytes = null;

    public CertificateValueChoice value = null;
    public DirectoryName subject = null;
    public DirectoryName issuer = null;
    public ModulusLengthInteger serialNumber = null;

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeValue(is, true);
    }

    @Override
    public int encode(OutputStream os) throws IOException {
        return encodeWithTag(os, true);
    }


    /**
     * withTag controls only the outer SEQUENCE tag. The content length is always written.
     */
    public int encodeWithTag(OutputStream os, boolean withTag) throws IOException {
        int codeLength = 0;

        if (encodedBytes != null) {
            for (int i = encodedBytes.length - 1; i >= 0; i--) {
                os.write(encodedBytes[i]);
            }

            if (withTag) {
                return sequenceTag.encode(os) + encodedBytes.length;
            }

            return encodedBytes.length;
        }

        // Optional fields come last in the SEQUENCE, so they are written first when encoding runs
        // back to front.
        if (serialNumber != null) {
            codeLength += serialNumber.encode(os, true);
        }

        if(issuer != null) {
            // sublength is kept separate because the [0] wrapper length must cover only the
            // issuer, while codeLength already includes serialNumber.
            int sublength = issuer.encode(os);
            codeLength += sublength;
            codeLength += BerLength.encodeLength(os, sublength);
            // 0xa0 is the constructed context [0] tag, the same one decodeValue checks as 128, 32,
            // 0.
            os.write(0xa0);
            codeLength += 1;
        }

        if(subject != null) {
            codeLength += subject.encode(os);
        }

        // A cached encoding of the value CHOICE takes precedence over its alternatives. It is
        // written reversed like the other cached bytes.
        if (value._code != null) {
            for (int i = value._code.length - 1; i >= 0; i--) {
                os.write(value._code[i]);
            }
            codeLength += value._code.length;
        }
        else if (value.directValue != null) {
            // directValue gets the same explicit [0] wrapper as issuer, with its length covering
            // only that alternative.
            int sublength = value.directValue.encode(os);
            codeLength += sublength;
            codeLength += BerLength.encodeLength(os, sublength);
            os.write(0xa0);
            codeLength += 1;
        }
        else if (value.indirectRef != null) {
            // indirectRef encodes its own tag, so no wrapper is added.
            codeLength += value.indirectRef.encode(os);
        }
        else {
            // value must be set with one alternative selected. If value itself is null, this fails
            // earlier with NullPointerException.
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }
        // All fields are counted by now, so this is the SEQUENCE's content length. With 30 field
        // bytes it writes one length byte and codeLength becomes 31.
        codeLength += BerLength.encodeLength(os, codeLength);

        if (withTag) {
            codeLength += sequenceTag.encode(os);
        }

        return codeLength;
    }

    /**
     * Returns the whole element size: the header bytes plus the declared length, added at the
     * start. sequenceLength separately tracks the bytes inside the sequence.
     */
    public int decodeValue(InputStream is, boolean withTag) throws IOException {
        int codeLength = 0;
        BerTag berTag = new BerTag();
        BerLength length = new BerLength();

        if (withTag) {
            codeLength += sequenceTag.decodeAndCheck(is);
        }

        codeLength += length.decode(is);
        int totalContentLength = length.val;
        codeLength += totalContentLength;

        // Example: the declared length is 30. Tag 1 plus value 20 gives 21, and the next tag gives
        // 22. No subject matches. The [0] length byte gives 23, and a 7-byte issuer brings the
        // count to 30, so decoding returns after the issuer.
        int sequenceLength = 0;

        sequenceLength += berTag.decode(is);
        value = new CertificateValueChoice();
        // The tag is passed in, so the returned count excludes it. The tag bytes were already
        // added above.
        int choiceLen = value.decodeChoice(is, berTag);
        sequenceLength += choiceLen;

        // Decoding stops as soon as the consumed bytes reach the declared length, which is how
        // trailing optional fields count as absent.
        if (sequenceLength == totalContentLength) {
            return codeLength;
        }

        sequenceLength += berTag.decode(is);

        subject = new DirectoryName();
        // A zero return means the tag matched no DirectoryName alternative. The same tag is then
        // reused for the [0] and INTEGER checks below.
        choiceLen = subject.decodeChoice(is, berTag);
        if (choiceLen != 0) {
            sequenceLength += choiceLen;
            if (sequenceLength == totalContentLength) {
                return codeLength;
            }

            sequenceLength += berTag.decode(is);
        }
        else {
            subject = null;
        }

        if(berTag.equals(128, 32, 0)) {
            // Only the wrapper's length-field bytes are counted here. The DirectoryName count
            // below covers the content.
            sequenceLength += length.decode(is);
            issuer = new DirectoryName();
            // Passing null makes the CHOICE read its own tag from inside the [0] wrapper whose
            // length was just consumed.
            choiceLen = issuer.decodeChoice(is, null);
            sequenceLength += choiceLen;
            if (sequenceLength == totalContentLength) {
                return codeLength;
            }

            sequenceLength += berTag.decode(is);
        }

        // The INTEGER is the last field, so after it the lengths must match or decoding throws.
        if(berTag.equals(BerInteger.tag)) {
            serialNumber = new ModulusLengthInteger();
            // The INTEGER tag is already consumed, so it is decoded with its tag flag false.
            sequenceLength += serialNumber.decode(is, false);
            if (sequenceLength == totalContentLength) {
                return codeLength;
            }
        }

        // This is reached when a tag matches no remaining optional field or when the lengths
        // disagree.
        throw new IOException("Unexpected end of sequence, length tag: " + totalContentLength + ", actual sequence length: " + sequenceLength);
    }

    /**
     * Optional fields are printed only when present. Only a missing value gets a placeholder.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < indentLevel + 1; i++) {
            sb.append("\t");
        }

        if (value != null) {
            sb.append("value: ");
            value.appendTo(sb, indentLevel + 1);
        }
        else {
            sb.append("value: <empty-required-field>");
        }

        if (subject != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("subject: ");
            subject.appendTo(sb, indentLevel + 1);
        }

        if (issuer != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }

            sb.append("issuer: ");
            issuer.appendTo(sb, indentLevel + 1);
        }

        if (serialNumber != null) {
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            sb.append("serialNumber: ").append(serialNumber);
        }

        sb.append("\n");

        for (int i = 0; i < indentLevel; i++) {
            sb.append("\t");
        }

        sb.append("}");

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
