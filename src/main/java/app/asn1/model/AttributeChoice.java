/*
 * Holds a BER CHOICE that is either a DerivedKeyInfo or a [0]-tagged
 * CertBasedAuthenticationAttributes, and converts it to and from BER. Decoding reads one tag and
 * fills only the field whose tag matched. Encoding and text output use whichever field is set.
 * Encoding writes bytes last to first, so each part's content goes out before the tag that comes
 * ahead of it in the finished encoding.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Class type: CHOICE
 *
 * authKeyAttributes DerivedKeyInfo,
 * certBasedAttributes [0] CertBasedAuthenticationAttributes
 */
public class AttributeChoice implements Serializable, BerType {

	public byte[] encodedBytes = null;

	public DerivedKeyInfo authKeyAttributes = null;
	public CertBasedAuthenticationAttributes certBasedAttributes = null;

	public AttributeChoice() {
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		BerTag tlvBerTag = new BerTag();
		int total = 0;
		int subTotal = 0;

		// The tag is read here, so each branch is told not to read its own (explicit false) and
		// continues at the length; the returned total adds this tag's bytes to what the branch
		// consumed.
		subTotal = tlvBerTag.decode(is);
		total += subTotal;

        if (tlvBerTag.equals(DerivedKeyInfo.tag)) {
            authKeyAttributes = new DerivedKeyInfo();
            subTotal = authKeyAttributes.decodeValue(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            certBasedAttributes = new CertBasedAuthenticationAttributes();
            subTotal = certBasedAttributes.decodeContent(is, false);
            total += subTotal;

            return total;
        }

		throw new IOException("Error decoding CHOICE: Tag " + tlvBerTag + " matched to no item.");
	}

	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		// Pre-encoded bytes take precedence over both fields and are emitted reversed, in the same
		// last-to-first order as the rest of encoding.
		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			return encodedBytes.length;
		}

		// If both fields are set, certBasedAttributes is the one encoded, whereas appendChoice
		// prints authKeyAttributes; the single byte written after the content is the [0] tag and
		// counts as one byte.
		if (certBasedAttributes != null) {
			codeLength += certBasedAttributes.encodeContent(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 0);

			codeLength += 1;

			return codeLength;
		}

		// DerivedKeyInfo is asked to write its own tag, matching decodeChoice, which compared the
		// read tag against DerivedKeyInfo.tag.
		if (authKeyAttributes != null) {
			codeLength += authKeyAttributes.encodeValue(os, true);

			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendChoice(sb, 0);
		return sb.toString();
	}

	public void appendChoice(StringBuilder sb, int level) {

		if (authKeyAttributes != null) {
			sb.append("authKeyAttributes: ");
			authKeyAttributes.appendTo(sb, level + 1);
			return;
		}

		if (certBasedAttributes != null) {
			sb.append("certBasedAttributes: ");
			certBasedAttributes.appendFields(sb, level + 1);
			return;
		}

		sb.append("<none>");
	}

}
