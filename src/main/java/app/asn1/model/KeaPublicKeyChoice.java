/*
 * Reads and writes a two-way BER CHOICE between an integer form and a public-key-info form, and
 * prints whichever one is set. decodeChoice picks the alternative from the tag it reads and stores
 * it in raw or spki. encode writes the set alternative into a reverse stream, or replays encoded.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * {@code
 * KeaPublicKeyChoice ::= CHOICE {
 * 	raw CounterInteger2,
 * 	spki PublicKeyInfo
 * }
 * }
 */
public  class KeaPublicKeyChoice implements java.io.Serializable, BerType {

	/**
	 * When set, encode writes these bytes as the whole CHOICE with nothing added.
	 */
	public byte[] encoded = null;

	public CounterInteger2 raw = null;
	public PublicKeyInfo spki = null;

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	/**
	 * An INTEGER tag selects raw; the PublicKeyInfo tag selects spki, whose contents follow with
	 * no further tag.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int subCodeLength = 0;

		// the passed tag is ignored; the choice tag is always read from the stream
		berTag = new org.openmuc.jasn1.ber.BerTag();
		subCodeLength += berTag.decode(is);

		if (berTag.equals(org.openmuc.jasn1.ber.types.BerInteger.tag)) {
			raw = new CounterInteger2();
			subCodeLength += raw.decode(is, false);
			// The returned count includes the tag bytes read above plus the integer's length and
			// content.
			return subCodeLength;
		}

		if (berTag.equals(PublicKeyInfo.tag)) {
			spki = new PublicKeyInfo();
			subCodeLength += spki.decodeContents(is, false);
			return subCodeLength;
		}

		throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
	}

	public int encode(OutputStream os) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}

		int codeLength = 0;

		// spki is encoded first when both fields are set, but toString shows raw first.
		if (spki != null) {

			codeLength += spki.encodeContents(os, true);

			return codeLength;
		}

		if (raw != null) {

			codeLength += raw.encode(os, true);

			return codeLength;
		}

		// Reached when encoded, spki and raw are all null.
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

	}

	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    appendTo(sb, 0);
	    return sb.toString();
	}

    /**
     * indentLevel is passed on only to spki, one level deeper; raw is appended through its
     * toString.
     */
    public void appendTo(StringBuilder sb, int indentLevel) {
        if (raw != null) {
            sb.append("raw: ")
                    .append(raw);
        }
        else if (spki != null) {
            sb.append("spki: ");
            spki.appendTo(sb, (indentLevel + 1));
        }
        else {
            sb.append("<none>");
        }
    }

}
