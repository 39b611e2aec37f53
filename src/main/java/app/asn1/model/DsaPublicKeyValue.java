/*
 * Models a CHOICE between an indirect LocationChoice and a direct DsaPublicKeyChoice wrapped in
 * explicit [0]. Decoding tries indirect first and falls back to [0]. decodeChoice can receive a
 * tag already read by an enclosing decoder, and in that case a mismatch returns 0 instead of
 * throwing. encode writes the direct form inline: the inner alternative, then the [0] length, then
 * byte 0xA0, because the output is built back to front. appendTo prints whichever field is set,
 * checking indirect first.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE of an untagged indirect LocationChoice or a [0] explicitly tagged direct
 * DsaPublicKeyChoice.
 */
public class DsaPublicKeyValue implements Serializable, BerType
{
	/**
	 * When non-null, encode writes these bytes reversed and both alternatives are ignored.
	 */
	public byte[] encoded = null;

	public LocationChoice indirect = null;
	public DsaPublicKeyChoice direct = null;

	@Override
	public int decode(InputStream is) throws IOException
	{
		return decodeChoice(is, null);
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException
	{

		int codeLength = 0;
		boolean tagDecoded = false;

		if (berTag == null) {
			berTag = new BerTag();
			// Counted only when the tag is read here; a caller that passes a tag has already
			// counted its bytes.
			codeLength += berTag.decode(is);
			tagDecoded = true;
		}

		// indirect is tried first because it is untagged. A return of zero means the tag is not
		// one of its alternatives.
		this.indirect = new LocationChoice();
		int i = this.indirect.decodeChoice(is, berTag);
		if (i == 0) {
			this.indirect = null;
		}
		else {
			codeLength += i;
			return codeLength;
		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) { // [0]
			// The explicit [0] length is skipped and not checked against the inner content.
			codeLength += BerLength.skip(is);

			this.direct = new DsaPublicKeyChoice();
			// null makes DsaPublicKeyChoice read the inner tag itself, so the inner tag bytes are
			// part of its returned count.
			codeLength += this.direct.decodeChoice(is, null);
			return codeLength;
		}

		// only fail when the tag was read here; a passed tag may belong to a following element
		if (tagDecoded) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag
					+ " matched to no item.");
		}

		// Reached only with a passed tag that matched nothing, so codeLength is still 0 and the
		// caller can try the tag on another element.
		return codeLength;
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

		if (direct != null) {

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			int encodedLength = 0;
			// The direct branch repeats DsaPublicKeyChoice.encode's order inline: cached bytes
			// first, then spki, then raw.
			if (direct.encoded != null) {
				for (int i = direct.encoded.length - 1; i >= 0; i--) {
					os.write(direct.encoded[i]);
				}
				encodedLength = direct.encoded.length;
			}
			else if (direct.spki != null) {
				encodedLength += direct.spki.encodeContents(os, true);
			}
			else if (direct.raw != null) {

				encodedLength += this.direct.raw.encode(os, true);
			}
			else {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}

			codeLength += encodedLength;

			// codeLength equals encodedLength here, since nothing was written before this branch.
			codeLength += BerLength.encodeLength(os, codeLength);

			// 0xA0 is context class, constructed, tag 0. It is written after the length because
			// bytes are emitted last to first.
			os.write(0xA0);
			codeLength += 1;
			return codeLength;

		}

		// direct is written in preference to indirect if both are set. appendTo shows indirect
		// first.
		if (indirect != null) {
			codeLength += indirect.encode(os);

			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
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

		if (indirect != null) {
			sb.append("indirect: ");
			indirect.appendTo(sb, indentLevel + 1);
		}
		else if (direct != null) {
			sb.append("direct: ");
			direct.appendString(sb, indentLevel + 1);
		}
		else {
			sb.append("<none>");
		}
	}
}
