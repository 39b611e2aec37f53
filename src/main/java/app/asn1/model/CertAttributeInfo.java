/*
 * Decodes and encodes a BER SEQUENCE made of a required ItemChoice value, then an optional
 * DirectoryName issuer, an optional INTEGER serial number and an optional [0]-tagged list of
 * object identifiers. The nested OidList reads and writes the OIDs with their own universal tags,
 * while the enclosing sequence supplies the [0] tag. Decoding walks the fields in order and keeps
 * the last tag read in one shared BerTag to test the next optional field. Encoding runs backwards:
 * fields are written last to first, then the length, then the tag, so the output stream must
 * reverse the bytes it receives.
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
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

public class CertAttributeInfo implements Serializable, BerType
{
	public static class OidList implements Serializable, BerType
	{
		/**
		 * Used only when withTag is true; inside CertAttributeInfo the list is read and written
		 * under the [0] tag instead.
		 */
		public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		public byte[] encoded = null;

		public List<BerObjectIdentifier> oids = null;

		public OidList()
		{
			this.oids = new ArrayList<BerObjectIdentifier>();
		}

		@Override
		public int decode(InputStream is) throws IOException
		{
			return decodeValue(is, true);
		}

		/**
		 * Reads the length, then decodes whole tagged OIDs until at least that many bytes are
		 * consumed; a length of 0 gives an empty list, and an element running past the end throws.
		 * The result counts tag, length and content bytes.
		 */
		public int decodeValue(InputStream is, boolean withTag) throws IOException
		{
			int codeLength = 0;
			if (withTag) {
				codeLength += sequenceTag.decodeAndCheck(is);
			}

			BerLength length = new BerLength();
			codeLength += length.decode(is);
			int totalLength = length.val;

			int numDecodedBytes = 0;
			while (numDecodedBytes < totalLength) {
				BerObjectIdentifier element = new BerObjectIdentifier();
				numDecodedBytes += element.decode(is, true);
				oids.add(element);
			}
			if (numDecodedBytes != totalLength) {
				throw new IOException(
						"Decoded SequenceOf or SetOf has wrong length. Expected "
								+ totalLength + " but has " + numDecodedBytes);
			}
			codeLength += numDecodedBytes;

			return codeLength;
		}

		@Override
		public int encode(OutputStream os) throws IOException
		{
			return encodeWithTag(os, true);
		}

		public int encodeWithTag(OutputStream os, boolean withTag)
				throws IOException
		{
			// Here encoded holds the length and content without the tag, so the tag is added only
			// when withTag asks for it.
			if (encoded != null) {
				for (int i = encoded.length - 1; i >= 0; i--) {
					os.write(encoded[i]);
				}
				if (withTag) {
					return sequenceTag.encode(os) + encoded.length;
				}
				return encoded.length;
			}

			int codeLength = 0;
			// Elements are written last to first so they come out in list order once the stream is
			// reversed; the length is then written over their total.
			for (int i = oids.size() - 1; i >= 0; i--) {
				codeLength += oids.get(i).encode(os, true);
			}

			codeLength += BerLength.encodeLength(os, codeLength);

			if (withTag) {
				codeLength += sequenceTag.encode(os);
			}
			return codeLength;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}

		public void appendTo(StringBuilder sb, int indentLevel)
		{
			sb.append("{").append("\n");
			for (int j = 0; j < 1 + indentLevel; j++) {
				sb.append("	");
			}
			if (oids == null) {
				sb.append("null");
			}
			else {
				Iterator<BerObjectIdentifier> iterator = oids.iterator();
				if (iterator.hasNext()) {
					while (true) {
						sb.append(iterator.next());
						if (!iterator.hasNext()) {
							break;
						}
						sb.append(",").append("\n");
						for (int j = 0; j < 1 + indentLevel; j++) {
							sb.append("	");
						}
					}
				}
			}
			sb.append("\n");
			for (int j = 0; j < indentLevel; j++) {
				sb.append("	");
			}
			sb.append("}");
		}
	}

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED,
			16);

	public byte[] encoded = null;

	public ItemChoice value = null;
	public DirectoryName issuer = null;
	public ModulusLengthInteger serialNumber = null;
	public OidList attrTypes = null;

	@Override
	public int decode(InputStream is) throws IOException
	{
		return decodeValue(is, true);
	}

	public int decodeValue(InputStream is, boolean withTag) throws IOException
	{
		int codeLength = 0;
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceLengthDecoded = 0;
		int sequenceLengthIs = length.val;

		// One BerTag is reused: a tag read for an optional field that turns out to be absent stays
		// in place and is tested against the next field.
		BerTag berTag = new BerTag();

		// sequence element: value
		{
			sequenceLengthDecoded += berTag.decode(is);
			this.value = new ItemChoice();
			sequenceLengthDecoded += this.value.decodeChoice(is, berTag);
		}
		if (sequenceLengthDecoded == sequenceLengthIs) {
			// sequence ended; all following elements are optional.
			codeLength += sequenceLengthDecoded;
			return codeLength;
		}

		// sequence element: issuer (optional)
		{
			sequenceLengthDecoded += berTag.decode(is);
			this.issuer = new DirectoryName();
			// When decodeChoice returns 0, issuer is cleared and no bytes are counted, so the tag
			// read above is then tested against serialNumber and attrTypes.
			int i = this.issuer.decodeChoice(is, berTag);
			if (i == 0) {
				this.issuer = null;
			} else {
				sequenceLengthDecoded += i;
				if (sequenceLengthDecoded == sequenceLengthIs) {
					// sequence end reached, all following elements (if any)
					// are optional.
					codeLength += sequenceLengthDecoded;
					return codeLength;
				}
				sequenceLengthDecoded += berTag.decode(is);
			}
		}

		// sequence element: serialNumber (optional)
		if (berTag.equals(BerInteger.tag)) {
			this.serialNumber = new ModulusLengthInteger();
			sequenceLengthDecoded += this.serialNumber.decode(is, false);
			if (sequenceLengthDecoded == sequenceLengthIs) {
				// sequence ended; all following elements are optional.
				codeLength += sequenceLengthDecoded;
				return codeLength;
			}
			sequenceLengthDecoded += berTag.decode(is);
		}

		// sequence element: attrTypes (optional)
		if (berTag.equals(128, 32, 0)) {
			this.attrTypes = new OidList();
			sequenceLengthDecoded += this.attrTypes.decodeValue(is, false);
			if (sequenceLengthDecoded == sequenceLengthIs) {
				// sequence ended; all following elements are optional.
				codeLength += sequenceLengthDecoded;
				return codeLength;
			}
		}

		// Reached when leftover bytes match no remaining optional field, or when the last field
		// ends short of or past the declared length.
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLengthIs
				+ ", actual sequence length: " + sequenceLengthDecoded);
	}

	@Override
	public int encode(OutputStream os) throws IOException
	{
		return encodeWithTag(os, true);
	}

	public int encodeWithTag(OutputStream os, boolean withTag) throws IOException
	{
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (withTag) {
				return sequenceTag.encode(os) + encoded.length;
			}
			return encoded.length;
		}

		int codeLength = 0;
		// Fields are written in reverse order, attrTypes first, so the finished encoding reads
		// value, issuer, serialNumber, attrTypes.
		if (attrTypes != null) {
			codeLength += attrTypes.encodeWithTag(os, false);
			// 0xA0 is the context-specific constructed [0] tag, written in place of the list's own
			// sequence tag.
			os.write(0xA0);
			codeLength += 1;
		}

		if (serialNumber != null) {
			codeLength += serialNumber.encode(os, true);
		}

		if (issuer != null) {
			codeLength += issuer.encode(os);
		}

		// choice element: value
		{
			int choiceLength = 0;
			if (value.encoded != null) {
				for (int i = value.encoded.length - 1; i >= 0; i--) {
					os.write(value.encoded[i]);
				}
				choiceLength = value.encoded.length;
			}
			else if (value.direct != null) {
				// The direct alternative is wrapped in an explicit [0]: its encoding, then a
				// length over just that encoding, then the 0xA0 tag.
				int anyLength = value.direct.encode(os);
				choiceLength += anyLength;
				choiceLength += BerLength.encodeLength(os, anyLength);
				os.write(0xA0);
				choiceLength += 1;
			}
			else if (value.indirect != null) {
				choiceLength += value.indirect.encode(os);
			}
			else {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}

			codeLength += choiceLength;
		}

		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public void appendTo(StringBuilder sb, int indentLevel)
	{
		// Prints each set field on its own line, one tab deeper than the braces; null optional
		// fields are left out, while a missing value is shown as an empty required field.
		sb.append("{").append("\n");
		for (int j = 0; j < 1 + indentLevel; j++) {
			sb.append("	");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendChoice(sb, indentLevel + 1);
		}
		else {
			sb.append("value: <empty-required-field>");
		}
		if (issuer != null) {
			sb.append(",").append("\n");
			for (int j = 0; j < 1 + indentLevel; j++) {
				sb.append("	");
			}
			sb.append("issuer: ");
			issuer.appendTo(sb, indentLevel + 1);
		}
		if (serialNumber != null) {
			sb.append(",").append("\n");
			for (int j = 0; j < 1 + indentLevel; j++) {
				sb.append("	");
			}
			sb.append("serialNumber: ").append(serialNumber);
		}
		if (attrTypes != null) {
			sb.append(",").append("\n");
			for (int j = 0; j < 1 + indentLevel; j++) {
				sb.append("	");
			}
			sb.append("attrTypes: ");
			attrTypes.appendTo(sb, indentLevel + 1);
		}
		sb.append("\n");
		for (int j = 0; j < indentLevel; j++) {
			sb.append("	");
		}
		sb.append("}");
	}

}
