/*
 * Models a CHOICE between an object identifier and an octet string, selected by their universal
 * tags. decodeChoice either reads the tag itself or uses one the caller has already read, as
 * BioRecord does. encode writes whichever alternative is set, including its tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * {@code
 * TemplateId ::= CHOICE {
 * 	oid OBJECT IDENTIFIER,
 * 	issuerId OCTET STRING
 * }
 * }
 */
public  class TemplateId implements java.io.Serializable, BerType {

	/**
	 * Written as is, with no tag added, in place of the selected field.
	 */
	public byte[] encoded = null;

	public BerObjectIdentifier oid = null;
	public BerOctetString issuerId = null;

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	/**
	 * With a passed tag, the tag bytes are not counted here because the caller has read them. The
	 * result is then just the content bytes of the chosen alternative.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int subCodeLength = 0;
		BerTag passedTag = berTag;

		if (berTag == null) {
			berTag = new org.openmuc.jasn1.ber.BerTag();
			subCodeLength += berTag.decode(is);

		}

		if (berTag.equals(org.openmuc.jasn1.ber.types.BerObjectIdentifier.tag)) {
			oid = new BerObjectIdentifier();
			subCodeLength += oid.decode(is, false);
			return subCodeLength;
		}

		if (berTag.equals(org.openmuc.jasn1.ber.types.BerOctetString.tag)) {
			issuerId = new BerOctetString();
			subCodeLength += issuerId.decode(is, false);
			return subCodeLength;
		}

		// only a tag read here must match; a passed-in tag may belong to something else
		if (passedTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
		}
		// A passed tag that matches neither alternative consumes nothing: 0 is returned and both
		// fields stay null.
		return 0;
	}

	public int encode(OutputStream os) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}

		int codeLength = 0;

		// issuerId is encoded in preference to oid when both are set, while appendTo prints oid
		// first.
		if (issuerId != null) {

			codeLength += issuerId.encode(os, true);

			return codeLength;
		}

		if (oid != null) {

			codeLength += oid.encode(os, true);

			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");

	}

	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    appendTo(sb);
	    return sb.toString();
	}

    public void appendTo(StringBuilder sb) {
        if (oid != null) {
            sb.append("oid: ")
                    .append(oid);
        }
        else if (issuerId != null) {
            sb.append("issuerId: ")
                    .append(issuerId);
        }
        else {
            sb.append("<none>");
        }
    }

}
