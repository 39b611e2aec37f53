/*
 * Encodes and decodes a BER CHOICE between an indirect location and direct key data, writing to a
 * stream that is filled back to front. encode uses cached encodedValue bytes if present, otherwise
 * direct, otherwise indirect. decodeContent tries the indirect alternatives first and only then
 * the context-specific constructed tag 0 for direct. Whichever field is non-null marks the
 * selected alternative.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class CertificateChoice implements Serializable, BerType {

	/**
	 * When set, these bytes are written as they are and both alternatives are ignored.
	 */
	public byte[] encodedValue = null;

	public LocationChoice indirect = null;
	public KeyData direct = null;

	public int encode(OutputStream reverseOS) throws IOException {
		int codeLength = 0;

		if (this.encodedValue != null) {
			// Bytes go out last to first because the stream is reversed, so the final output reads
			// in normal order.
			for (int subCodeLength = this.encodedValue.length - 1; subCodeLength >= 0; subCodeLength--) {
				reverseOS.write(this.encodedValue[subCodeLength]);
			}

			codeLength = this.encodedValue.length;
		} else {
			if (direct != null) {
				if (direct.encodedBytes != null) {
					for (int i = direct.encodedBytes.length - 1; i >= 0; i--) {
						reverseOS.write(direct.encodedBytes[i]);
					}
					codeLength += direct.encodedBytes.length;
				} else {
					if (direct.spki != null) {
						codeLength += direct.spki.encodeContents(reverseOS,
								true);
					} else if (direct.raw != null) {
						codeLength += direct.raw.encode(reverseOS, true);
					} else {
						throw new IOException(
								"Error encoding CHOICE: No element of CHOICE was selected.");
					}
				}

				// The contents are already written, so the length and then the tag byte follow
				// them in the reversed stream. 0xa0 is context-specific, constructed, number 0,
				// which is the tag decodeContent matches for direct.
				codeLength += BerLength.encodeLength(reverseOS, codeLength);
				reverseOS.write(0xa0);
				codeLength += 1;
			} else if (indirect != null) {
				codeLength += indirect.encode(reverseOS);
			} else
				throw new IOException(
						"Error encoding CHOICE: No element of CHOICE was selected.");

		}
		return codeLength;
	}

	public int decodeContent(InputStream is, BerTag berTag) throws IOException {
		int subLength = 0;
		int codeLength = 0;
		BerTag passedTag = berTag;

		// With no tag passed in, this method reads its own tag and so reports a mismatch by
		// throwing rather than by returning 0.
		if (berTag == null) {
			berTag = new BerTag();
			codeLength += berTag.decode(is);
		}

		indirect = new LocationChoice();
		// decodeChoice returns 0 when the tag matches none of the indirect alternatives, and the
		// unused object is then dropped.
		subLength = indirect.decodeChoice(is, berTag);

		if (subLength != 0) {
			codeLength += subLength;
			return codeLength;
		} else {
			indirect = null;
		}

		if (berTag.equals(0x80, BerTag.CONSTRUCTED, 0x00)) {
			codeLength += BerLength.skip(is); // skipping implicit tag's length
			direct = new KeyData();
			codeLength += direct.decodeValue(is, null);
			return codeLength;
		}

		if (passedTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag
					+ " matched to no item.");
		} else {
			// Returning 0 tells a caller that supplied the tag that this CHOICE did not claim it.
			return 0;
		}
	}

	public KeyData getDirect() {
		return direct;
	}

	public void appendFields(StringBuilder sb, int appendLevel) {
		if (indirect != null) {
			sb.append("indirect: ");
			indirect.appendTo(sb, appendLevel + 1);
		} else if (direct != null) {
			sb.append("direct: ");
			direct.appendTo(sb, appendLevel + 1);
		} else {
			sb.append("<none>");
		}
	}

	public int decode(InputStream is) throws IOException {
		return decodeContent(is, null);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendFields(sb, 0);
		return sb.toString();
	}
}
