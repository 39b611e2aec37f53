/*
 * Holds a SEQUENCE OF CertificateType as a list and converts it to and from BER. decode checks the
 * SEQUENCE tag, then decodes elements until their byte total reaches the declared length. encode
 * writes the elements in reverse order, then the length and the tag, so the back-to-front stream
 * yields them in list order.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * {@code
 * BioSequence ::= SEQUENCE OF CertificateType
 * }
 */
public  class BioSequence implements java.io.Serializable, BerType {

	public static final org.openmuc.jasn1.ber.BerTag tag = new org.openmuc.jasn1.ber.BerTag(org.openmuc.jasn1.ber.BerTag.UNIVERSAL_CLASS, org.openmuc.jasn1.ber.BerTag.CONSTRUCTED, 16);

	public byte[] encoded = null;

	public List<CertificateType> items = null;

	public BioSequence() {
		items = new ArrayList<CertificateType>();
	}

	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		int sublen = 0;

		BerLength length = new BerLength();

		codeLength += tag.decodeAndCheck(is);
		codeLength += length.decode(is);

		int vlength = length.val;
		while (sublen < vlength) {
			CertificateType element = new CertificateType();
			// Passing null makes each element read its own tag, and those tag bytes are included
			// in the returned count.
			sublen += element.decodeChoice(is, null);
			items.add(element);
		}
		// An element that runs past the declared length leaves sublen above vlength. A declared
		// length of 0 yields an empty list and returns only the tag and length bytes.
		if (sublen != vlength) {
			throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + vlength + " but has " + sublen);
		}
		codeLength += sublen;

		return codeLength;
	}

	public int encode(OutputStream os) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			// The cached bytes exclude the tag, which is always added here.
			return tag.encode(os) + encoded.length;
		}

		int codeLength = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			codeLength += items.get(i).encode(os);
		}

		codeLength += BerLength.encodeLength(os, codeLength);

		codeLength += tag.encode(os);

		return codeLength;
	}

	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		for (int i = 0; i < 0 + 1; i++) {
			sb.append("\t");
		}
		if (items == null) {
			sb.append("null");
		} else {
			Iterator<CertificateType> it = items.iterator();
			if (it.hasNext()) {
				while (true) {
					it.next().appendChoice(sb, 0 + 1);
					if (it.hasNext()) {
						sb.append(",\n");
						for (int i = 0; i < 0 + 1; i++) {
							sb.append("\t");
						}
					} else {
						break;
					}
				}
			}
		}
		sb.append("\n");
		sb.append("}");
		return sb.toString();
	}

}
