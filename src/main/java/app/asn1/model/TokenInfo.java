/*
 * Converts a token information record between BER bytes and fields. The record mixes universal and
 * context-tagged components and holds three nested SEQUENCE OF list types. decode always expects
 * the outer SEQUENCE tag and requires version and cardFlags. It walks the optional components in a
 * fixed order, keeping one tag read ahead, and returns once the bytes consumed reach the declared
 * length. encode writes the same components in reverse into a reverse output stream, emitting
 * context tags as raw identifier bytes before the length and SEQUENCE tag. The nested lists share
 * one pattern: decode elements until their byte total reaches the list length, encode them back to
 * front, and render them through appendTo.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerPrintableString;
import org.openmuc.jasn1.ber.types.string.BerUTF8String;

public class TokenInfo implements Serializable, BerType {

    public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

    /**
     * When non-null, encode writes these bytes reversed and adds only the SEQUENCE tag, so they
     * must hold the length octets and the content.
     */
    public byte[] encoded = null;


    public BerInteger version = null;
    public BerOctetString serialNumber = null;
    public Utf8StringValue manufacturerId = null;
    public Utf8StringValue label = null;
    public CardFlags cardFlags = null;
    public SeInfoList seInfo = null;
    public DataRecordLengths recordInfo = null;
    public AlgorithmInfoList supportedAlgorithms = null;
    public Utf8StringValue issuerId = null;
    public Utf8StringValue holderId = null;
    public TimeChoice lastUpdate = null;
    public BerPrintableString preferredLanguage = null;
    public ChoiceList profileIndication = null;


    public TokenInfo() {

    }

    /**
     * Always reads and checks the outer SEQUENCE tag, with no explicit flag; the result counts the
     * tag, the length and the content bytes.
     */
    @Override
    public int decode(InputStream iStream) throws IOException {
        int codeLength = 0;

        BerTag berTag = new BerTag();

        codeLength += sequenceTag.decodeAndCheck(iStream);

        BerLength sequenceLength = new BerLength();
        codeLength += sequenceLength.decode(iStream);
        // Example: a one-byte tag and a one-byte length of 40 give 42, and decoding returns as
        // soon as codeLength reaches 42.
        int sequenceEndIndicator = sequenceLength.val + codeLength;
        // sequenceLength is reused for the lastUpdate length below, so the sequence length is kept here
        int totalLength = sequenceLength.val;



        // version must come first as a universal INTEGER; any other first tag aborts decoding.
        codeLength += berTag.decode(iStream);
        if (berTag.equals(BerInteger.tag)) {
            {
                {
                    version = new BerInteger();
                    codeLength += version.decode(iStream, false);

            }
            }

        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        codeLength += berTag.decode(iStream);
        // serialNumber and manufacturerId are optional: when the tag does not match, it stays in
        // berTag and is tested against the next component instead.
        if (berTag.equals(BerOctetString.tag)) {
            {
                {
                    serialNumber = new BerOctetString();
                    codeLength += serialNumber.decode(iStream, false);

            }
            }
            codeLength += berTag.decode(iStream);
        }

        if (berTag.equals(BerUTF8String.tag)) {
            {
                manufacturerId = new Utf8StringValue();
                codeLength += manufacturerId.decode(iStream, false);
            }
            codeLength += berTag.decode(iStream);
        }

        // Context-specific class, primitive, number 0: an implicit [0] tag, so the UTF8 value is
        // read without a tag of its own.
        if (berTag.equals(0x80, 0x00, 0x00)) {
            {
                label = new Utf8StringValue();
                codeLength += label.decode(iStream, false);
            }
            codeLength += berTag.decode(iStream);
        }




        // cardFlags is required and is matched against whatever tag the optional branches above
        // left unread.
        if (berTag.equals(BerBitString.tag)) {
            {
                cardFlags = new CardFlags();
                codeLength += cardFlags.decode(iStream, false);
            }

        } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }

        // Only version and cardFlags are required, so a record may legally end here.
        if (codeLength == sequenceEndIndicator) {
            return codeLength;
        }

        codeLength += berTag.decode(iStream);
        // seInfo keeps the universal SEQUENCE tag; that tag was read just above, so decodeContent
        // with false reads only the list's length and items.
        if (berTag.equals(SeInfoList.sequenceTag)) {
            seInfo = new SeInfoList();
            codeLength += seInfo.decodeContent(iStream, false);
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }
            codeLength += berTag.decode(iStream);
        }





        // Context-specific constructed [1]; recordInfo decodes its value with false because this
        // tag replaces its own.
        if (berTag.equals(0x80, 0x20, 1)) {
            {
                {
                    recordInfo = new DataRecordLengths();
                    codeLength += recordInfo.decodeValue(iStream, false);

            }
            }

            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }

            codeLength += berTag.decode(iStream);
        }



        // Constructed [2] replaces the list's SEQUENCE tag, so decodeContent with false reads only
        // the length and the KeyAlgorithmInfo items.
        if (berTag.equals(0x80, 0x20, 2)) {
            supportedAlgorithms = new AlgorithmInfoList();
            codeLength += supportedAlgorithms.decodeContent(iStream, false);
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }

            codeLength += berTag.decode(iStream);
        }


        // [3] and [4] are primitive context tags that carry the UTF8 content directly.
        if (berTag.equals(0x80, 0x00, 3)) {
            issuerId = new Utf8StringValue();
            codeLength += issuerId.decode(iStream, false);
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }

            codeLength += berTag.decode(iStream);
        }

        if (berTag.equals(0x80, 0x00, 4)) {
            holderId = new Utf8StringValue();
            codeLength += holderId.decode(iStream, false);
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }

            codeLength += berTag.decode(iStream);
        }


        // [5] is an explicit wrapper: its length is read into the reused sequenceLength and
        // counted, then the inner choice is decoded with a null tag so it reads its own tag.
        if (berTag.equals(0x80, 0x20, 5)) {
            {
                codeLength += sequenceLength.decode(iStream);
                lastUpdate = new TimeChoice();
                codeLength += lastUpdate.decodeValue(iStream, null);
            }
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }

            codeLength += berTag.decode(iStream);
        }

        // preferredLanguage uses the universal PrintableString tag, not a context tag.
        if (berTag.equals(BerPrintableString.tag)) {
            {
                preferredLanguage = new BerPrintableString();
                codeLength += preferredLanguage.decode(iStream, false);
            }
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }

            codeLength += berTag.decode(iStream);
        }



        // Constructed [6] tags the profile list implicitly; as the last component, no further tag
        // is read after it.
        if (berTag.equals(0x80, 0x20, 6)) {
            profileIndication = new ChoiceList();
            codeLength += profileIndication.decodeContent(iStream, false);
            if (codeLength == sequenceEndIndicator) {
                return codeLength;
            }
        }

            // the reported length covers the sequence content only, without tag and length bytes
            throw new IOException("Unexpected end of sequence, length tag: " + totalLength +
            ", actual sequence length: " + (codeLength - sequenceEndIndicator + totalLength));
            }








        /**
         * Each implicit context tag is one identifier byte: 0x80 for context class, plus 0x20 when
         * constructed, plus the tag number. In the reverse stream it is written after the content
         * and length it precedes, so components go from last to first.
         */
        @Override
    public int encode(OutputStream reverseOS) throws IOException {
        int codeLength = 0;

        if (encoded != null) {
            for (int i = encoded.length - 1; i >= 0; i--) {
                reverseOS.write(encoded[i]);
            }
            codeLength += encoded.length;
            codeLength += sequenceTag.encode(reverseOS);
            return codeLength;
        }









        // 0xA6 is 0x80 | 0x20 | 6, the constructed [6] tag; encodeContent with false writes the
        // length and items but no SEQUENCE tag.
        if (profileIndication != null) {
            codeLength += profileIndication.encodeContent(reverseOS, false);
            reverseOS.write(0xA6);
            codeLength += 1; }


        if (preferredLanguage != null) {
            codeLength += preferredLanguage.encode(reverseOS, true);
        }
        if (lastUpdate != null) {
            // sublength counts only the inner choice encoding, its own tag included, so the outer
            // [5] length can be written after it.
            int sublength = 0;
            {

                // The choice's cached bytes come before its fields. Otherwise the first non-null
                // alternative is encoded, referencedTime before generalizedTime, and a choice with
                // neither set aborts the encode.
                if (lastUpdate.encodedBytes != null) {
                     for (int i = lastUpdate.encodedBytes.length - 1; i >= 0; i--) {
                        reverseOS.write(lastUpdate.encodedBytes[i]);
                    }
                    sublength += lastUpdate.encodedBytes.length;
                } else {
                    if (lastUpdate.referencedTime != null) {
                        sublength += lastUpdate.referencedTime.encode(reverseOS);


                    } else {
                        if (lastUpdate.generalizedTime != null) {
                            sublength += lastUpdate.generalizedTime.encode(reverseOS, true);



                        } else {
                            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
                        }
                    }
                }



            }
            codeLength += sublength;
            // The length and then 0xA5 (0x80 | 0x20 | 5) close the explicit [5] wrapper around the
            // choice.
            codeLength += BerLength.encodeLength(reverseOS, sublength);
            reverseOS.write(0xA5);
            codeLength += 1; }


        if (holderId != null) {
            // 0x84 is the primitive [4] tag; encode with false writes only the UTF8 length and
            // content beneath it.
            codeLength += holderId.encode(reverseOS, false);
            reverseOS.write(0x84);
            codeLength += 1; }


        // 0x83 is the primitive [3] tag, built the same way as holderId's.
        if (issuerId != null) {
            codeLength += issuerId.encode(reverseOS, false);
            reverseOS.write(0x83);
            codeLength += 1; }




        // 0xA2 is the constructed [2] tag; it stands in for the list's SEQUENCE tag, as decode
        // expects.
        if (supportedAlgorithms != null) {
            codeLength += supportedAlgorithms.encodeContent(reverseOS, false);
            reverseOS.write(0xA2);
            codeLength += 1; }



        // 0xA1 is the constructed [1] tag over recordInfo's untagged value.
        if (recordInfo != null) {
            codeLength += recordInfo.encodeValue(reverseOS, false);
            reverseOS.write(0xA1);
            codeLength += 1; }



        // seInfo is written with its universal SEQUENCE tag, matching decode, which tests
        // SeInfoList.sequenceTag.
        if (seInfo != null) {
            codeLength += seInfo.encodeContent(reverseOS, true);
        }

        // cardFlags and version are required and not null-checked, so both must be set before
        // encoding.
        codeLength += cardFlags.encode(reverseOS, true);
        if (label != null) {

            codeLength += label.encode(reverseOS, false);
            // 0x80 alone is context class, primitive, number 0, the [0] tag decode tests for
            // label.
            reverseOS.write(0x80);

            codeLength += 1;

        }

        if (manufacturerId != null) {

            codeLength += manufacturerId.encode(reverseOS, true);
        }

        if (serialNumber != null) {

            codeLength += serialNumber.encode(reverseOS, true);
        }


        codeLength += version.encode(reverseOS, true);


        // codeLength at this point is the full content size, so it becomes the sequence length
        // before the tag is prefixed.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);


        codeLength += sequenceTag.encode(reverseOS);


        return codeLength;
    }






        /**
         * Builds the text directly rather than through appendTo, with one tab per field line and
         * depth 1 for nested values. Required version and cardFlags print a placeholder when null,
         * and absent optional fields are omitted.
         */
        @Override
    public String toString() {
	    StringBuilder sb = new StringBuilder();

	    sb.append("{");
			                    sb.append("\n");
		    for (int i = 0; i < 1; ++i) {
			                        sb.append("\t");
		    }

		    if (version != null) {
			                        sb.append("version: ").append(version);
		    } else {
			                        sb.append("version: ").append("<empty-required-field>");
		    }

		    if (serialNumber != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("serialNumber: ").append(serialNumber);
		    }

		    if (manufacturerId != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("manufacturerID: ").append(manufacturerId);
		    }

		    if (label != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("label: ").append(label);
		    }



		    // cardFlags always gets a separator and its own line because it is required, whatever
		    // the optional fields before it are.
		    sb.append(",\n");
	    for (int i = 0; i < 1; i++)
		    sb.append("\t");
			                    if (cardFlags != null) {
			                        sb.append("cardflags: ").append(cardFlags);
		    } else {
			                        sb.append("cardflags: ").append("<empty-required-field>");
		    }




		    if (seInfo != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("seInfo: ");
			    seInfo.appendTo(sb, 1);
		    }
		    if (recordInfo != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("recordInfo: ");
			    recordInfo.appendTo(sb, 1);
		    }
		    if (supportedAlgorithms != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("supportedAlgorithms: ");
			    supportedAlgorithms.appendTo(sb, 1);
		    }



		    if (issuerId != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("issuerId: ").append(issuerId);
		    }


		    if (holderId != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("holderId: ").append(holderId);
		    }


		    if (lastUpdate != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("lastUpdate: ");
			    lastUpdate.appendTo(sb, 1);
		    }

		    if (preferredLanguage != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("preferredLanguage: ").append(preferredLanguage);
		    }
		    if (profileIndication != null) {
			    sb.append(",\n");
			    for (int i = 0; i < 1; i++)
				    sb.append("\t");
			    sb.append("profileIndication: ");
			    profileIndication.appendTo(sb, 1);
		    }

		                    sb.append("\n");
					                    sb.append("}");
		    return sb.toString();
	    }

    /**
     * SEQUENCE OF SecureElementInfo. items starts as an empty list and decoding appends to it, so
     * decoding twice into one instance accumulates elements.
     */
    public static class SeInfoList implements Serializable, BerType {

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        /**
         * When non-null, these bytes replace the items on encode; they must hold length and
         * content, because the tag is added only when explicit.
         */
        public byte[] encoded = null;

        public List<SecureElementInfo> items = null;

        public SeInfoList() {
            items = new ArrayList<SecureElementInfo>();
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return encodeContent(reverseOS, true);
        }

        public int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
            int codeLength = 0;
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
            // Elements are written last to first so they come out in list order once the stream is
            // reversed; each is written with its own tag.
            for (int i = items.size() - 1; i >= 0; i--) {
                codeLength += items.get(i).encodeValue(reverseOS, true);
            }
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            if (explicit) {
                codeLength += sequenceTag.encode(reverseOS);
            }
            return codeLength;
        }

        @Override
        public int decode(InputStream iStream) throws IOException {
            return decodeContent(iStream, true);
        }

        /**
         * Returns the tag bytes (only when explicit), plus the length bytes, plus the content
         * bytes.
         */
        public int decodeContent(InputStream iStream, boolean explicit) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;

            if (explicit) {
                codeLength += sequenceTag.decodeAndCheck(iStream);
            }

            BerLength sequenceLength = new BerLength();
            codeLength += sequenceLength.decode(iStream);
            int totalLength = sequenceLength.val;
            // Decodes whole elements until their byte total reaches the declared length; a zero
            // length leaves items untouched.
            while (subCodeLength < totalLength) {
                SecureElementInfo elementseInfoList = new SecureElementInfo();
                subCodeLength += elementseInfoList.decodeValue(iStream, true);
                items.add(elementseInfoList);
            }

            // Fires when the last element overruns the length. Example: a length of 10 with
            // elements of 4 and 7 bytes ends at 11 and throws.
            if (subCodeLength != totalLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength
                        + " but has " + subCodeLength);
            }

            codeLength += subCodeLength;
            return codeLength;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

        /**
         * A null list prints null; an empty list prints only the braces around one indented blank
         * line.
         */
        public void appendTo(StringBuilder sb, int depth) {
            sb.append("{\n");
            for (int i = 0; i < depth + 1; ++i) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            }
            else {
                Iterator<SecureElementInfo> it = items.iterator();
                if (it.hasNext()) {
                    while (true) {
                        (it.next()).appendTo(sb, depth + 1);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int i = 0; i < depth + 1; ++i) {
                                sb.append("\t");
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
            }


            sb.append("\n");
            for (int i = 0; i < depth; ++i) {
                sb.append("\t");
            }
            sb.append("}");
        }

    }



    /**
     * SEQUENCE OF KeyAlgorithmInfo, using the same length-driven decode loop and back-to-front
     * encoding as SeInfoList; TokenInfo places it under an implicit [2] tag.
     */
    public static class AlgorithmInfoList implements Serializable, BerType {

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        public byte[] encoded = null;

        public List<KeyAlgorithmInfo> items = null;

        public AlgorithmInfoList() {
            items = new ArrayList<KeyAlgorithmInfo>();
        }

        @Override
        public int decode(InputStream iStream) throws IOException {
            return decodeContent(iStream, true);
        }

        public int decodeContent(InputStream iStream, boolean explicit) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;

            if (explicit) {
                codeLength += sequenceTag.decodeAndCheck(iStream);
            }

            BerLength sequenceLength = new BerLength();
            codeLength += sequenceLength.decode(iStream);
            int totalLength = sequenceLength.val;
            while (subCodeLength < totalLength) {
                KeyAlgorithmInfo elementalgorithmInfoList = new KeyAlgorithmInfo();
                // Each element is read with its own tag through decodeSequence, and the byte
                // counts must land exactly on totalLength.
                subCodeLength += elementalgorithmInfoList.decodeSequence(iStream, true);
                items.add(elementalgorithmInfoList);
            }

            if (subCodeLength != totalLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength
                        + " but has " + subCodeLength);
            }

            codeLength += subCodeLength;
            return codeLength;
        }

        public int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
            int codeLength = 0;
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
            // Back-to-front order keeps the list order after reversal; each element is written
            // with its tag.
            for (int i = items.size() - 1; i >= 0; i--) {
                codeLength += items.get(i).encodeSequence(reverseOS, true);
            }
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            if (explicit) {
                codeLength += sequenceTag.encode(reverseOS);
            }
            return codeLength;
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return encodeContent(reverseOS, true);
        }

        public void appendTo(StringBuilder sb, int depth) {
            sb.append("{\n");
            for (int i = 0; i < depth + 1; ++i) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            }
            else {
                Iterator<KeyAlgorithmInfo> it = items.iterator();
                if (it.hasNext()) {
                    while (true) {
                        (it.next()).appendTo(sb, depth + 1);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int i = 0; i < depth + 1; ++i) {
                                sb.append("\t");
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
            }


            sb.append("\n");
            for (int i = 0; i < depth; ++i) {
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



    /**
     * SEQUENCE OF ProfileId choices. Each element is encoded inline from its cached bytes or its
     * selected alternative, and decoded through decodeChoice.
     */
    public static class ChoiceList implements Serializable, BerType {

        public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

        public byte[] encoded = null;

        public List<ProfileId> items = null;

        public ChoiceList() {
            items = new ArrayList<ProfileId>();
        }

        @Override
        public int encode(OutputStream reverseOS) throws IOException {
            return encodeContent(reverseOS, true);
        }

        public int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
            int codeLength = 0;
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
            for (int i = items.size() - 1; i >= 0; i--) {
                ProfileId elementchoiceList = items.get(i);

                // For each element, cached bytes win, then profileName, then profileOID, each with
                // its own tag; one element with nothing selected aborts the whole encode.
                if (elementchoiceList.encoded != null) {
                    for (int j = elementchoiceList.encoded.length - 1; j >= 0; j--) {
                        reverseOS.write(elementchoiceList.encoded[j]);
                    }
                    codeLength += elementchoiceList.encoded.length;
                } else {
                    if (elementchoiceList.profileName != null) {
                        codeLength += elementchoiceList.profileName.encode(reverseOS, true);



                    } else {
                        if (elementchoiceList.profileOID != null) {
                            codeLength += elementchoiceList.profileOID.encode(reverseOS, true);



                        } else {
                            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
                        }
                    }
                }



            }
            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            if (explicit) {
                codeLength += sequenceTag.encode(reverseOS);
            }
            return codeLength;
        }

        @Override
        public int decode(InputStream iStream) throws IOException {
            return decodeContent(iStream, true);
        }

        public int decodeContent(InputStream iStream, boolean explicit) throws IOException {
            int codeLength = 0;
            int subCodeLength = 0;

            if (explicit) {
                codeLength += sequenceTag.decodeAndCheck(iStream);
            }

            BerLength sequenceLength = new BerLength();
            codeLength += sequenceLength.decode(iStream);
            int totalLength = sequenceLength.val;
            while (subCodeLength < totalLength) {
                ProfileId elementchoiceList = new ProfileId();
                // A null tag lets each choice read its own tag to pick the alternative.
                subCodeLength += elementchoiceList.decodeChoice(iStream, null);
                items.add(elementchoiceList);
            }

            if (subCodeLength != totalLength) {
                throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength
                        + " but has " + subCodeLength);
            }

            codeLength += subCodeLength;
            return codeLength;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, 0);
            return sb.toString();
        }

        public void appendTo(StringBuilder sb, int depth) {
            sb.append("{\n");
            for (int i = 0; i < depth + 1; ++i) {
                sb.append("\t");
            }
            if (items == null) {
                sb.append("null");
            }
            else {
                // Elements are separated by a comma, a newline and depth+1 tabs;
                // ProfileId.appendTo is called with the builder only and no depth argument.
                Iterator<ProfileId> it = items.iterator();
                if (it.hasNext()) {
                    while (true) {
                        (it.next()).appendTo(sb);
                        if (it.hasNext()) {
                            sb.append(",\n");
                            for (int i = 0; i < depth + 1; ++i) {
                                sb.append("\t");
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
            }


            sb.append("\n");
            for (int i = 0; i < depth; ++i) {
                sb.append("\t");
            }
            sb.append("}");
        }

    }

}
