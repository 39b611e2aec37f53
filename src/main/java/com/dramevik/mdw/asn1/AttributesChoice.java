/*
 * Decodes, encodes and prints a CHOICE between a DerivedKeyInfo SEQUENCE and a certificate-based
 * element under a context-specific constructed [0] tag. Decoding reads one tag from the stream and
 * picks the alternative whose tag matches. Encoding writes whichever alternative is set, in
 * reverse byte order, and printing shows the set alternative or a placeholder.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE between key based attributes and certificate based attributes tagged [0].
 */
public final class AttributesChoice implements Serializable, BerType {

	private byte[] rawData = null;

	private DerivedKeyInfo authKeyAttributes = null;

	private CertBasedAuthenticationAttributes certBasedAttributes = null;

	/**
	 * Always reads a fresh tag from the stream, so the returned count covers the tag bytes plus
	 * the chosen alternative; the loop body runs once and break leaves it on the first match.
	 */
	public int decodeWithTag(InputStream is, BerTag berTag) throws IOException {

		int codeLength = 0;
		BerTag passedTag = new BerTag();
		codeLength += passedTag.decode(is);

		int codeLength1 = 0;
		boolean whileLoop1 = true;
		while (whileLoop1) {
			whileLoop1 = false;
			codeLength1 = 0;
			if (passedTag.equals(DerivedKeyInfo.sequenceTag)) {

				authKeyAttributes = new DerivedKeyInfo();
				// The tag is already consumed, hence false; decodeSequence then reads the length
				// and content.
				int codeLength2 = authKeyAttributes.decodeSequence(is, false);
				codeLength1 += codeLength2;
				break;
			}

			// Class 128 (context-specific), constructed 32, number 0 is the [0] tag, byte 0xA0.
			if (passedTag.equals(128, 32, 0)) {
				int codeLength2 = 0;

				certBasedAttributes = new CertBasedAuthenticationAttributes();
				codeLength2 += certBasedAttributes.decodeValue(is, false);
				codeLength1 += codeLength2;
				break;
			}

			// Reached only when neither tag matched, and no alternative field has been assigned on
			// this path.
			throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
		}

		codeLength += codeLength1;
		return codeLength;
	}

	public void appendAsString(StringBuilder sb, int indentLevel) {

		if (authKeyAttributes != null) {

			sb.append("authKeyAttributes: ");
			authKeyAttributes.appendTo(sb, indentLevel + 1);
			return;
		}

		if (certBasedAttributes != null) {

			sb.append("certBasedAttributes: ");
			certBasedAttributes.appendTo(sb, indentLevel + 1);
			return;
		}

		sb.append("<none>");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeWithTag(is, null);
	}

	@Override
	public int encode(OutputStream os) throws IOException {

		int codeLength = 0;
		// Bytes go out in reverse, value first and tag after it; if both fields were set, the
		// certificate alternative wins here.
		if (certBasedAttributes != null) {

			codeLength += certBasedAttributes.encodeValue(os, false);

			// context-specific constructed tag [0]
			os.write(0xA0);
			codeLength += 1;
			return codeLength;
		}

		if (authKeyAttributes != null) {

			codeLength += authKeyAttributes.encodeSequence(os, true);
			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendAsString(sb, 0);
		return sb.toString();
	}
}
