/*
 * Models a CHOICE between an object identifier and a UTF-8 name, told apart by their universal
 * tags. decodeChoice always reads the tag from the stream, decodes the matching alternative
 * without re-reading its tag, and returns tag plus content bytes. encode writes whichever
 * alternative is set, with its own tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;
import org.openmuc.jasn1.ber.types.string.BerUTF8String;

/**
 * {@code
 * ProfileId ::= CHOICE {
 * 	profileOID OBJECT IDENTIFIER,
 * 	profileName UTF8String
 * }
 * }
 */
public  class ProfileId implements java.io.Serializable, BerType {

	/**
	 * Written unchanged in place of the fields with no tag added, so it must hold the complete
	 * tagged element.
	 */
	public byte[] encoded = null;

	public BerObjectIdentifier profileOID = null;
	public BerUTF8String profileName = null;

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int subCodeLength = 0;

		// the passed tag is ignored; the choice tag is always read from the stream
		berTag = new org.openmuc.jasn1.ber.BerTag();
		subCodeLength += berTag.decode(is);

		if (berTag.equals(org.openmuc.jasn1.ber.types.BerObjectIdentifier.tag)) {
			profileOID = new BerObjectIdentifier();
			subCodeLength += profileOID.decode(is, false);
			return subCodeLength;
		}

		if (berTag.equals(org.openmuc.jasn1.ber.types.string.BerUTF8String.tag)) {
			profileName = new BerUTF8String();
			subCodeLength += profileName.decode(is, false);
			return subCodeLength;
		}

		// A tag naming neither alternative fails here rather than being left for the caller.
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

		// profileName takes precedence on encode when both are set, while appendTo prints
		// profileOID first.
		if (profileName != null) {

			codeLength += profileName.encode(os, true);

			return codeLength;
		}

		if (profileOID != null) {

			codeLength += profileOID.encode(os, true);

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
        if (profileOID != null) {
            sb.append("profileOID: ")
                    .append(profileOID);
        }
        else if (profileName != null) {
            sb.append("profileName: ")
                    .append(profileName);
        }
        else {
            sb.append("<none>");
        }
    }

}
