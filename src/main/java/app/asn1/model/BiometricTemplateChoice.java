/*
 * Holds one BER CHOICE between a bare OCTET STRING and a BiometricTemplate sequence, picking the
 * alternative from the tag read off the stream. Decoding sets one of the two fields. Encoding and
 * printing use whichever field is set, and a non-null encodedBytes takes precedence over both when
 * encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class BiometricTemplateChoice implements Serializable, BerType {

	public  byte[] encodedBytes = null;
	public  BerOctetString  biometricTemplate = null;
	public  BiometricTemplate  biometricTemplateSeq = null;


	public BiometricTemplateChoice() {
	}

	/**
	 * Returns the bytes consumed, tag included. Since the tag has already been read, each
	 * alternative is decoded with its tag flag false, so only its length and content follow. An
	 * unknown tag throws IOException and leaves both fields as they were.
	 */
	public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {
		int codeLength = 0;

		// the tag is always read from the stream; a passed tag is not used
		berTag = new BerTag();
		codeLength += berTag.decode(iStream);

		if (berTag.equals(BerOctetString.tag)) {
			this.biometricTemplate  = new BerOctetString();
			codeLength += this.biometricTemplate.decode(iStream, false);
		}

		else if (berTag.equals(BiometricTemplate.sequenceTag)) {
			this.biometricTemplateSeq  = new BiometricTemplate();
			codeLength += this.biometricTemplateSeq.decodeBody(iStream, false);
		}

		else {
			throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
		}

		return codeLength;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		if (biometricTemplate != null) {
			sb.append("biometricInformationTemplate: ").append(biometricTemplate);
		}

		else if (biometricTemplateSeq != null) {
			sb.append("biometricInformationTemplateSeq: ");
			biometricTemplateSeq.appendTo(sb, indentLevel + 1);
		}

		else {
			sb.append("<none>");
		}
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	/**
	 * Output goes to the stream back to front, so cached encodedBytes are emitted from the last
	 * byte to the first. If both fields are set, the BiometricTemplate sequence is encoded, while
	 * appendTo checks the OCTET STRING first. With neither field set it throws.
	 */
	@Override
	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		if (encodedBytes != null) {
			for (int i=encodedBytes.length-1; i>=0; i--) {
				os.write(encodedBytes[i]);
			}
			return encodedBytes.length;
		}

		if (biometricTemplateSeq != null) {
			codeLength += this.biometricTemplateSeq.encodeBody(os, true);
		}
		else if (biometricTemplate != null) {
			codeLength += this.biometricTemplate.encode(os, true);
		}
		else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		}

		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
