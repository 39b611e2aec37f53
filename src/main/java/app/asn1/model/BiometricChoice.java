/*
 * Decodes and encodes a BER CHOICE between a BioRecord, a BiometricTemplateChoice wrapped in
 * [APPLICATION 96] and a BitGroup tagged [APPLICATION 97]. decodeChoice reads one tag and fills
 * only the field whose tag matches, while encode uses the first non-null field in the order
 * encoded, bitGroup, bit, biometricTemplateAttributes. Content is written before its length and
 * tag, byte by byte in reverse, so the output stream must reverse what it receives.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class BiometricChoice implements Serializable, BerType
{

	/**
	 * Preset encoding kept back to front; when set, encode writes it out reversed and ignores
	 * every other field.
	 */
	public byte[] encoded = null;

	public BioRecord biometricTemplateAttributes = null;
	public BiometricTemplateChoice bit = null;
	public BitGroup bitGroup = null;

	@Override
	public int decode(InputStream is) throws IOException
	{
		return decodeChoice(is, null);
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException
	{

		int codeLength = 0;

		// the passed tag is not used; the choice tag is always read from the stream
		berTag = new BerTag();
		codeLength += berTag.decode(is);

		// BioRecord is decoded with false because its tag was already read above; the returned
		// count adds those tag bytes.
		if (berTag.equals(BioRecord.tag)) {
			this.biometricTemplateAttributes = new BioRecord();
			codeLength += this.biometricTemplateAttributes.decode(is, false);
			return codeLength;
		}
		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 96)) { // [APPLICATION 96]
			// The outer [APPLICATION 96] length is skipped, not checked, and the nested choice
			// then reads its own tag and content.
			codeLength += BerLength.skip(is);

			this.bit = new BiometricTemplateChoice();
			codeLength += this.bit.decodeChoice(is, null);
			return codeLength;
		}
		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 97)) { // [APPLICATION 97], primitive
			this.bitGroup = new BitGroup();
			codeLength += this.bitGroup.decode(is, false);
			return codeLength;
		}
		// Both primitive and constructed forms of [APPLICATION 97] decode the same way, but encode
		// writes only the primitive form.
		if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.CONSTRUCTED, 97)) { // [APPLICATION 97], constructed
			this.bitGroup = new BitGroup();
			codeLength += this.bitGroup.decode(is, false);
			return codeLength;
		}

		throw new IOException("Error decoding CHOICE: Tag " + berTag
				+ " matched to no item.");
	}

	@Override
	public int encode(OutputStream os) throws IOException
	{
		int codeLength = 0;
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}

		if (bitGroup != null) {
			codeLength += this.bitGroup.encode(os, false);
			// Written reversed, so the stream ends up with 0x5F 0x61, the long-form tag for
			// primitive [APPLICATION 97].
			os.write(0x61);
			os.write(0x5F);
			codeLength += 2;
			return codeLength;
		}

		if (bit != null) {

			// write tag: APPLICATION_CLASS, CONSTRUCTED, 96
			int encodedLength = 0;
			if (bit.encodedBytes != null) {
				for (int i = bit.encodedBytes.length - 1; i >= 0; i--) {
					os.write(bit.encodedBytes[i]);
				}
				encodedLength = bit.encodedBytes.length;
			}
			else if (bit.biometricTemplateSeq != null) {
				encodedLength += bit.biometricTemplateSeq.encodeBody(os, true);
			}
			else if (bit.biometricTemplate != null) {

				encodedLength += this.bit.biometricTemplate.encode(os, true);
			}
			else {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}

			codeLength += encodedLength;

			// At this point codeLength holds only the nested choice's bytes, because the bitGroup
			// branch has already returned, so the length covers just the wrapped content.
			codeLength += BerLength.encodeLength(os, codeLength);

			// Reversed on output to 0x7F 0x60, the long-form constructed [APPLICATION 96] tag
			// matching the one decoded above.
			os.write(0x60);
			os.write(0x7F);
			codeLength += 2;
			return codeLength;

		}

		if (biometricTemplateAttributes != null) {
			codeLength += biometricTemplateAttributes.encode(os, true);
			return codeLength;

		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public BioRecord getBiometricTemplateAttributes()
	{
		return biometricTemplateAttributes;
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
		if (biometricTemplateAttributes != null) {
			sb.append("biometricTemplateAttributes: ");
			biometricTemplateAttributes.appendTo(sb, indentLevel + 1);
		}
		else if (bit != null) {
			sb.append("bit: ");
			bit.appendTo(sb, indentLevel + 1);
		}
		else if (bitGroup != null) {
			sb.append("bitGroup: ").append(bitGroup);
		}
		else {
			sb.append("<none>");
		}
	}

	public BitGroup getBitGroup()
	{
		return bitGroup;
	}

}
