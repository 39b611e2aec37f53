/*
 * Maps one BER SEQUENCE of file access attributes to fields and back. Decoding reads one tag at a
 * time in a fixed order. A bit string and an access condition choice always come first. An
 * optional bit string, enumerated status and date range may follow. Decoding stops as soon as the
 * bytes consumed reach the declared sequence length. Encoding writes the components last to first
 * into a reverse output stream, then prefixes the length and, if asked, the SEQUENCE tag, while
 * appendTo renders the same fields as indented text.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerEnum;
import org.openmuc.jasn1.ber.types.BerType;

public class FileAccessAttributes implements Serializable, BerType {

    /**
     * Universal SEQUENCE tag (constructed, number 16), checked by an explicit decode and written
     * by an explicit encode.
     */
    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * When non-null, encodeContent writes these bytes instead of the fields; the sequence tag is
     * added separately when explicit, so the bytes must hold only the length and content.
     */
    public byte[] encoded = null;


    public AccessMode accessMode = null;
    public AccessCondition securityCondition = null;
    public BitStringType communicationMode = null;
    public Status lifeCycleStatus = null;
    public DateRange verifLimitDates = null;


    public FileAccessAttributes() {
    }    @Override
    public int decode(InputStream iStream) throws IOException {
        return decodeContent(iStream, true);
    }

    /**
     * Returns the total bytes consumed, counting the tag only when explicit is true; pass false
     * when the caller has already read the SEQUENCE tag itself.
     */
    public int decodeContent(InputStream iStream, boolean explicit) throws IOException {
        int codeLength = 0;

        BerTag berTag = new BerTag();

        if (explicit) {
            codeLength += sequenceTag.decodeAndCheck(iStream);
        }

        BerLength sequenceLength = new BerLength();
        codeLength += sequenceLength.decode(iStream);
        // Bytes read so far plus the declared content length, so codeLength equals this once the
        // whole content is read. Example: a one-byte tag and a one-byte length of 12 give 14.
        int sequenceEndIndicator = sequenceLength.val + codeLength;



        // The decoder reads each component's tag here, so element decoders get false and read only
        // length and value.
        codeLength += berTag.decode(iStream);
        if (berTag.equals(BerBitString.tag)) {
            {
                {
                    accessMode = new AccessMode();
                    codeLength += accessMode.decode(iStream, false);

            }
            }

        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // This tag is not checked here; AccessCondition.decodeChoice receives it and picks the
        // alternative from it.
        codeLength += berTag.decode(iStream);
        {
            {
                securityCondition = new AccessCondition();
                codeLength += securityCondition.decodeChoice(iStream, berTag);
            }
        }






        // The sequence may end after the two required components, and every later component is
        // optional, so each one checks for the end before reading the next tag.
        if (codeLength == sequenceEndIndicator) {
            return codeLength;
        }

        codeLength += berTag.decode(iStream);
        // A branch that does not match leaves the tag in berTag for the next check; a branch that
        // matches reads the following tag unless the sequence has ended.
        if (berTag.equals(BerBitString.tag)) {
            {
                {
                    communicationMode = new BitStringType();
                    codeLength += communicationMode.decode(iStream, false);

            }
            }
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }
            codeLength += berTag.decode(iStream);
        }





        if (berTag.equals(BerEnum.tag)) {
            lifeCycleStatus = new Status();
            codeLength += lifeCycleStatus.decode(iStream, false);
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }
            codeLength += berTag.decode(iStream);
        }




        // This is the last possible component, so no further tag is read; a tag that matched
        // nothing, or content left after the date range, falls through to the exception.
        if (berTag.equals(DateRange.sequenceTag)) {
            {
                {
                    verifLimitDates = new DateRange();
                    codeLength += verifLimitDates.decodeContent(iStream, false);

            }
            }
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }
        }



        // the reported length covers the sequence content only, without tag and length bytes
        throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength.val +
                ", actual sequence length: " + (codeLength - sequenceEndIndicator + sequenceLength.val));
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encodeContent(reverseOS, true);
    }

    /**
     * The stream takes bytes back to front, so components are written last to first and each
     * length is written after the content it measures.
     */
    public int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
        int codeLength = 0;

        // Cached bytes are written in reverse for the reverse stream; with explicit false the
        // count is just their length, because no tag is added.
        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            if (explicit) {
                codeLength += encoded.length;
                codeLength += sequenceTag.encode(reverseOS);
            } else {
                codeLength = encoded.length;
            }
            return codeLength;
        }






        if (verifLimitDates != null) {

            codeLength += verifLimitDates.encodeContent(reverseOS, true);
        }

        if (lifeCycleStatus != null) {

            codeLength += lifeCycleStatus.encode(reverseOS, true);
        }

        if (communicationMode != null) {

            codeLength += communicationMode.encode(reverseOS, true);
        }


        // securityCondition and accessMode are required and are not null-checked, so both must be
        // set before encoding.
        codeLength += securityCondition.encode(reverseOS);


        codeLength += accessMode.encode(reverseOS, true);


        // codeLength here is the content size and becomes the length field. Example: 20 content
        // bytes take a one-byte short-form length (21), then the tag makes 22.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);
        if (explicit) {
            codeLength += sequenceTag.encode(reverseOS);
        }

        return codeLength;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * depth sets the tab indent: fields go at depth+1 and the closing brace at depth. Required
     * fields print a placeholder when null; optional ones are left out together with their
     * separator.
     */
    public void appendTo(StringBuilder sb, int depth) {
        sb.append("{");
        sb.append("\n");
        for (int i = 0; i < depth + 1; ++i) {
            sb.append("\t");
        }

        // accessMode
        if (accessMode != null) {
            sb.append("accessMode: ").append(accessMode);
        } else {
            sb.append("accessMode: ").append("<empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < depth + 1; i++)
            sb.append("\t");

        // securityCondition

        if (securityCondition != null) {
            sb.append("securityCondition: ");
            securityCondition.appendTo(sb, depth + 1);
        } else {
            sb.append("securityCondition: ").append("<empty-required-field>");
        }

        // communicationMode

        if (communicationMode != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++)
                sb.append("\t");
            sb.append("communicationMode: ").append(communicationMode);
        }
        // lifeCycleStatus

        if (lifeCycleStatus != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++)
                sb.append("\t");
            sb.append("lifeCycleStatus: ").append(lifeCycleStatus);
        }
        // verifLimitDates

        if (verifLimitDates != null) {
            sb.append(",\n");
            for (int i = 0; i < depth + 1; i++)
                sb.append("\t");
            sb.append("verifLimitDates: ");
            verifLimitDates.appendTo(sb, depth + 1);
        }

        sb.append("\n");
        for (int i = 0; i < depth; ++i) {
            sb.append("\t");
        }
        sb.append("}");
    }
}
