/*
 * Decodes and encodes a BER CHOICE holding either a LocationChoice reference or any value wrapped
 * in an explicit context [0] constructed tag. Decoding first offers the tag it holds to
 * LocationChoice, then falls back to the [0] wrapper. When it succeeds, exactly one of indirectRef
 * or directValue is set. Encoding writes into a stream filled from the end, so for the [0] form
 * the inner value comes first, then its length, then the tag byte. A non-null _code overrides both
 * fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE between a LocationChoice alternative and a [0] constructed explicit wrapper around any
 * value.
 */
public class CertificateValueChoice implements Serializable, BerType {

	/**
	 * When non-null, encode uses it in place of both alternatives and returns its length;
	 * decodeChoice never fills it.
	 */
	public byte[] _code = null;

	public LocationChoice indirectRef = null;

	public BerAny directValue = null;

	public CertificateValueChoice() {
	}

	/**
	 * With a null berTag the tag is read here and an unmatched tag throws; with a tag given by the
	 * caller, no match returns 0 so the caller can try other alternatives.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;
		BerTag choiceTag = berTag;

		if (berTag == null) // try to decode also a tag
		{
			choiceTag = new BerTag();
			codeLength += choiceTag.decode(is);
		}

		indirectRef = new LocationChoice();
		// LocationChoice is tried first with the same tag; a 0 result means it did not match and
		// the field is reset to null.
		int codeLength1 = indirectRef.decodeChoice(is, choiceTag);
		if (codeLength1 != 0) {
			codeLength += codeLength1;
			return codeLength;
		}
		indirectRef = null;

		int subCodeLength = 0;
		if (choiceTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {

			// The [0] wrapper length is skipped without being checked against the inner value's
			// length.
			subCodeLength += BerLength.skip(is);
			directValue = new BerAny();
			subCodeLength += directValue.decode(is, null);
			// subCodeLength holds the skipped wrapper length octets plus the inner value.
			// codeLength already includes the [0] tag bytes when the tag was read in this method.
			codeLength += subCodeLength;
			return codeLength;
		}

		// A tag supplied by the caller means the caller owns the fallback, so a miss is reported
		// as 0 rather than as an error.
		if (berTag != null) {
			return 0;
		}

		throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	public int encode(OutputStream os) throws IOException {

		// Preset _code holds the whole CHOICE encoding, tag included, and is written from its last
		// byte.
		if (_code != null) {
			for (int i = _code.length - 1; i >= 0; i--) {
				os.write(_code[i]);
			}
			return _code.length;
		}

		int codeLength;
		// directValue is checked before indirectRef. If both are set, the [0] form is encoded,
		// while appendTo shows the indirect one.
		if (directValue != null) {
			codeLength = 0;

			codeLength += directValue.encode(os);

			// Here codeLength is only the inner value's size, so this is the [0] wrapper length
			// before tag 0xA0.
			codeLength += BerLength.encodeLength(os, codeLength);

			os.write(0xA0);
			codeLength += 1;
			return codeLength;
		}

		if (indirectRef != null) {
			// No wrapper or tag byte is added around the LocationChoice encoding.
			return indirectRef.encode(os);
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public void appendTo(StringBuilder sb, int depth) {
		if (indirectRef != null) {
			sb.append("indirect: ");
			indirectRef.appendTo(sb, depth + 1);
		}
		else if (directValue != null) {
			sb.append("direct: ");
			sb.append(directValue);
		}
		else {
			sb.append("<none>");
		}
	}
}
