/*
 * Holds a CHOICE with a single alternative, rdnSequence, and converts it between BER bytes and the
 * object. decode reads the tag and delegates to decodeChoice, which fills rdnSequence from the
 * body that follows. encode writes either the cached encoded bytes or rdnSequence with its tag.
 * toString and appendTo print the chosen alternative.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Name ::= CHOICE { rdnSequence RDNSequence }, the RDN sequence being an RdnSequence (a SEQUENCE OF
 * SET OF AttributeTypeAndValue).
 */
public class DirectoryName implements Serializable, BerType {

	/**
	 * When non-null, encode writes these bytes last to first and ignores rdnSequence.
	 */
	public byte[] encoded = null;
	public RdnSequence rdnSequence = null;

	public DirectoryName() {
	}

	/**
	 * With a caller-supplied tag, returns 0 on no match so the caller can try other fields; with
	 * null it reads the tag itself and throws on no match.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;
		BerTag choiceTag = berTag;

		if (berTag == null) {
			choiceTag = new BerTag();
			codeLength += choiceTag.decode(is);
		}

		if (choiceTag.equals(RdnSequence.TAG)) {
			rdnSequence = new RdnSequence();
			// The tag is already consumed, so the body is decoded without it; the returned count
			// includes the tag bytes only when this method read the tag itself.
			codeLength += rdnSequence.decodeBody(is, false);
			return codeLength;
		}

		if (berTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
		}
		return 0;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}
		if (rdnSequence != null) {
			// true makes rdnSequence write its own tag, since decode expects a tag before the
			// body.
			return rdnSequence.encodeBody(os, true);
		}
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		if (rdnSequence != null) {
			sb.append("rdnSequence: ");
			rdnSequence.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("<none>");
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
