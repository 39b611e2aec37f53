/*
 * Converts, in BER, a CHOICE between a plain URL string and a URL paired with a digest. The plain
 * form is an untagged CHOICE of PrintableString or IA5String in PrintableOrIa5. The digest form is
 * UrlWithDigest, a SEQUENCE written with the context-specific constructed tag [3] in place of its
 * own SEQUENCE tag. Decoding reads one tag, lets PrintableOrIa5 try it, then tests for [3]; a
 * caller that passes a tag in gets 0 back when nothing matches. When both alternatives are set,
 * encoding uses urlWithDigest while appendChoice shows url.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerIA5String;
import org.openmuc.jasn1.ber.types.string.BerPrintableString;

public class UrlChoice implements Serializable, BerType {

    /**
     * When non-null, encode writes these bytes verbatim with no tag added, so they must be the
     * full encoding of the chosen alternative.
     */
    public byte[] encoded = null;

    public PrintableOrIa5 url = null;
    public UrlWithDigest urlWithDigest = null;

    public UrlChoice() {
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {

        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            return encoded.length;
        }

        int codeLength = 0;

        if (urlWithDigest != null) {
            codeLength += urlWithDigest.encodeSequence(reverseOS, false);
            // The contents and length come from encodeSequence without its SEQUENCE tag; the
            // single byte 0xA3 is context class 0x80 plus constructed 0x20 plus number 3, and the
            // 1 counts that byte.
            codeLength += 1;
            reverseOS.write(0xA3);

            return codeLength;
        }

        if (url != null) {
            // The url alternative carries no tag of its own, so the string's universal tag
            // identifies it.
            codeLength += url.encode(reverseOS);
            return codeLength;
        }

        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    /**
     * Returns the bytes consumed, counting the tag only when this method read it; a non-null
     * berTag means the caller has already read it.
     */
    public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

        int codeLength = 0;
        BerTag passedTag = berTag;

        if (berTag == null) {
            berTag = new BerTag();
            codeLength += berTag.decode(is);
        }

        url = new PrintableOrIa5();
        // Because berTag is never null here, PrintableOrIa5 returns 0 instead of throwing when the
        // tag is neither string type.
        int subCodeLength = url.decodeChoice(is, berTag);
        if (subCodeLength != 0) {
            codeLength += subCodeLength;
            return codeLength;
        }
        // Reset so the empty PrintableOrIa5 created above is not taken as the chosen alternative
        // by appendChoice or encode.
        url = null;

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 3)) {
            urlWithDigest = new UrlWithDigest();
            // withTag is false since the [3] tag stands in for the SEQUENCE tag and has already
            // been consumed.
            codeLength += urlWithDigest.decodeSequence(is, false);
            return codeLength;
        }

        // Returning 0 lets a caller that read the tag itself try other types with it; only a tag
        // read here that matches nothing throws.
        if (passedTag != null) {
            return 0;
        }

        throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
    }



    /**
     * indentLevel is passed on only to the SEQUENCE alternative; the string alternative prints on
     * one line.
     */
    public void appendChoice(StringBuilder sb, int indentLevel) {

        if (url != null) {
            sb.append("url: ");
            url.appendChoice(sb);
            return;
        }

        if (urlWithDigest != null) {
            sb.append("urlWithDigest: ");
            urlWithDigest.appendSequence(sb, indentLevel + 1);
            return;
        }

        sb.append("<none>");
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendChoice(sb, 0);
        return sb.toString();
    }


    /**
     * Untagged CHOICE between a PrintableString and an IA5String, told apart on decoding by their
     * universal tags.
     */
    static public class PrintableOrIa5 implements Serializable, BerType {

        public byte[] encoded = null;

        public BerPrintableString printable = null;
        public BerIA5String ia5 = null;

        public PrintableOrIa5() {
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {

            if (encoded != null) {
                for (int i = encoded.length - 1; i >= 0; i--) {
                    reverseOS.write(encoded[i]);
                }
                return encoded.length;
            }

            int codeLength = 0;

            // ia5 is tried before printable, so it is the one encoded when both are set, though
            // appendChoice prints printable first.
            if (ia5 != null) {
                codeLength += ia5.encode(reverseOS, true);
                return codeLength;
            }

            if (printable != null) {
                codeLength += printable.encode(reverseOS, true);
                return codeLength;
            }

            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
        }

        /**
         * Works like the outer decodeChoice: with a passed tag it returns 0 on no match, which
         * UrlChoice relies on to move on to [3].
         */
        public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

            int codeLength = 0;
            BerTag passedTag = berTag;

            if (berTag == null) {
                berTag = new BerTag();
                codeLength += berTag.decode(is);
            }

            if (berTag.equals(BerPrintableString.tag)) {
                printable = new BerPrintableString();
                // Decoded with withTag false because the tag was already read, either here or by
                // the caller.
                codeLength += printable.decode(is, false);
                return codeLength;
            }

            if (berTag.equals(BerIA5String.tag)) {
                ia5 = new BerIA5String();
                codeLength += ia5.decode(is, false);
                return codeLength;
            }

            if (passedTag != null) {
                return 0;
            }

            throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
        }

        public void appendChoice(StringBuilder sb) {

            if (printable != null) {
                sb.append("printable: ");
                sb.append(printable);
                return;
            }

            if (ia5 != null) {
                sb.append("ia5: ");
                sb.append(ia5);
                return;
            }

            sb.append("<none>");
        }

        @Override
        public int decode(InputStream is) throws IOException {
            return decodeChoice(is, null);
        }


        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendChoice(sb);
            return sb.toString();
        }

    }


    /**
     * SEQUENCE of an IA5String URL followed by a DigestInfo; its encoding with withTag false is
     * what UrlChoice places under the [3] tag.
     */
    static public class UrlWithDigest implements Serializable, BerType {
        public byte[] encoded = null;

        public BerIA5String url = null;
        public DigestInfo digest = null;

        public UrlWithDigest() {
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {

            return encodeSequence(reverseOS, true);
        }

        public int encodeSequence(OutputStream reverseOS, boolean withTag) throws IOException {

            if (encoded != null) {
                for (int i = encoded.length - 1; i >= 0; i--) {
                    reverseOS.write(encoded[i]);
                }

                if (withTag) {
                    return sequenceTag.encode(reverseOS) + encoded.length;
                }
                return encoded.length;
            }

            // Elements are written in reverse order onto the reverse output stream
            int codeLength = 0;
            // digest keeps its own tag (withTag true) since it is an element inside this SEQUENCE,
            // and url goes after it so it reads first.
            codeLength += digest.encodeSequence(reverseOS, true);

            codeLength += url.encode(reverseOS, true);

            codeLength += BerLength.encodeLength(reverseOS, codeLength);

            if (withTag) {
                codeLength += sequenceTag.encode(reverseOS);
            }

            return codeLength;
        }

        @Override
        public int decode(InputStream is) throws IOException {
            return decodeSequence(is, true);
        }

        public int decodeSequence(InputStream is, boolean withTag) throws IOException {

            int codeLength = 0;
            int subCodeLength = 0;
            BerTag berTag = new BerTag();

            if (withTag) {
                codeLength += sequenceTag.decodeAndCheck(is);
            }

            BerLength berLength = new BerLength();
            codeLength += berLength.decode(is);

            subCodeLength += berTag.decode(is);
            // The first element must be an IA5String; a PrintableString URL is not accepted inside
            // this SEQUENCE.
            if (!berTag.equals(BerIA5String.tag)) {
                throw new IOException("Tag does not match the mandatory sequence element tag.");
            }
            url = new BerIA5String();
            subCodeLength += url.decode(is, false);

            subCodeLength += berTag.decode(is);
            // The second tag is compared with DigestInfo.tag and the body is then decoded with
            // withTag false; a different tag or a byte count unequal to the declared length throws
            // below.
            if (berTag.equals(DigestInfo.tag)) {
                digest = new DigestInfo();
                subCodeLength += digest.decodeSequence(is, false);
                if (subCodeLength == berLength.val) {
                    codeLength += subCodeLength;
                    return codeLength;
                }
            }

            throw new IOException(
                    "Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + subCodeLength);
        }

        public void appendSequence(StringBuilder sb, int indentLevel) {

            sb.append("{");
            sb.append("\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            if (url != null) {
                sb.append("url: ");
                sb.append(url);
            } else {
                sb.append("url: <empty-required-field>");
            }
            sb.append(",\n");
            for (int i = 0; i < indentLevel + 1; i++) {
                sb.append("\t");
            }
            if (digest != null) {
                sb.append("digest: ");
                // digest is rendered by its appendTo with indentLevel + 1, the same depth as this
                // field line.
                digest.appendTo(sb, indentLevel + 1);
            } else {
                sb.append("digest: <empty-required-field>");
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
            appendSequence(sb, 0);
            return sb.toString();
        }

        /**
         * Written only when withTag is true; inside UrlChoice it is left out and 0xA3 is written
         * instead.
         */
        static public final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
    }


}
