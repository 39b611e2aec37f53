/*
 * Models a CHOICE between an indirect LocationChoice and a direct RSA key wrapped in an explicit
 * [0]. decodeChoice first offers the tag to LocationChoice and falls back to the [0] check, so a
 * single tag read serves both alternatives. encode repeats the inner RsaPublicKeyChoice encoding
 * inline and adds the [0] length and tag around it. The encoded array, when set, is written with
 * no tag added. A tag supplied by the caller gets a 0 return on no match rather than an exception.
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
 * <pre>
 * RsaPublicKeyValue ::= CHOICE {
 * 			                                          indirect LocationChoice,
 * 			                                          direct [0] RsaPublicKeyChoice }
 * 
 * </pre>
 */
public class RsaPublicKeyValue implements Serializable, BerType {

	/**
	 * Full preset encoding; encode writes it and returns its length with nothing added.
	 */
	public byte[] encoded = null;
	public LocationChoice indirect = null;
	public RsaPublicKeyChoice direct = null;

	public RsaPublicKeyValue() {
	}

	/**
	 * When direct is set it takes precedence over indirect. No outer tag is added for indirect,
	 * because its own encoding supplies it.
	 */
	public int encode(OutputStream reverseOS) throws IOException {
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				reverseOS.write(encoded[i]);
			}
			return encoded.length;
		}
		int codeLength = 0;

		if (direct != null) {
			// Pre-encoded bytes are written as the inner value and still get the explicit [0]
			// wrapper added below.
			if (direct._code != null) {
				for (int i = direct._code.length - 1; i >= 0; i--) {
					reverseOS.write(direct._code[i]);
				}
				codeLength += direct._code.length;
			}
			else {
				if (direct.x509 != null) {
					// Mirrors the x509 and raw branches of RsaPublicKeyChoice.encode, including
					// x509 taking precedence over raw.
					codeLength += direct.x509.encodeContents(reverseOS, false);
					reverseOS.write(0xA1);
					codeLength += 1;

				}
				else if (direct.raw != null) {
					codeLength += direct.raw.encodeSequence(reverseOS, true);
				}
				else {
					throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
				}
			}

			// codeLength is zero on entry to this branch, so this length covers only the value
			// inside the [0] wrapper.
			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			reverseOS.write(0xA0);
			codeLength += 1;
			// Example: a raw key encoding to 140 bytes needs the long-form length 0x81 0x8C, so
			// the [0] wrapper adds 3 bytes and 143 is returned.
			return codeLength;
		}
		if (indirect != null) {
			codeLength += indirect.encode(reverseOS);
			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	/**
	 * Returns 0 when a caller-supplied tag fits neither alternative, so an enclosing decoder can
	 * try another element. With a null tag it reads the tag itself and throws on no match.
	 */
	public int decodeChoice(InputStream is, BerTag berTag)
				throws IOException {
		int codeLength = 0;
		BerTag choiceTag = berTag;

		if (choiceTag == null) {
			choiceTag = new BerTag();
			codeLength += choiceTag.decode(is);
		}

		// indirect is set before the attempt and cleared on a miss, so after a failed match only
		// direct can be non-null.
		indirect = new LocationChoice();
		// A return of 0 means the tag is not one of LocationChoice's, so the tag is not consumed
		// and the direct alternative is tried next.
		int subCodeLength = indirect.decodeChoice(is, choiceTag);

		if (subCodeLength != 0) {
			codeLength += subCodeLength;
			return codeLength;
		}
		else {
			indirect = null;
		}

		if (choiceTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			// The explicit [0] length is skipped; the inner choice reads its own tag and length.
			codeLength += BerLength.skip(is);

			direct = new RsaPublicKeyChoice();
			codeLength += direct.decodeChoice(is, null);
			// With a null berTag, the tag bytes were already added to codeLength above; with a
			// caller-supplied tag they were not, so the return covers only what this call read.
			return codeLength;
		}
		else {
			// a tag handed in by the caller may belong to another element
			if (berTag != null) {
				return 0;
			}
		}

		throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		codeLength += decodeChoice(is, null);
		return codeLength;
	}

	/**
	 * Prints indirect in preference to direct, matching the single alternative that decodeChoice
	 * leaves set.
	 */
	public void appendTo(StringBuilder sb, int depth) {

		if (indirect != null) {
			sb.append("indirect: ");
			indirect.appendTo(sb, depth + 1);
		}
		else if (direct != null) {
			sb.append("direct: ");
			direct.appendTo(sb, depth + 1);
		}
		else {
			sb.append("<none>");
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public RsaPublicKeyChoice getDirect() {
		return direct;
	}
}
