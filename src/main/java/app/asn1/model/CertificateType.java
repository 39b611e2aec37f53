/*
 * Decodes and encodes one certificate CHOICE value in BER. decodeChoice reads a tag and hands the
 * rest of the stream to the matching alternative's body decoder, which reads no further tag; it
 * returns tag bytes plus body bytes. encode writes to a back-to-front stream: each context-tagged
 * alternative writes its body and then a single tag byte, while x509Certificate writes its own
 * SEQUENCE tag. appendChoice builds the text form used by toString and by the lists that print
 * their elements.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * A CHOICE of eight certificate forms; only x509Certificate keeps its universal SEQUENCE tag, and
 * the rest use context tags [0] to [6].
 */
public class CertificateType implements Serializable, BerType {

	/**
	 * When set, encode writes these bytes as they are and ignores every alternative; decodeChoice
	 * never fills it.
	 */
	public byte[] encodedBytes = null;

	/**
	 * decodeChoice assigns only the field its tag selects and leaves the others as they were.
	 */
	public X509CertificateObject x509Certificate = null;
	public X509AttributeCertificateObject x509AttributeCertificate = null;
	public SpkiCertificateObject spkiCertificate = null;
	public PgpCertificateObject pgpCertificate = null;
	public WtlsCertificateObject wtlsCertificate = null;
	public X968CertificateObject x968Certificate = null;
	public CvCertificateObject cvCertificate = null;
	public GenericCertificateObject genericCertificateObject = null;

	public CertificateType() {
	}

	/**
	 * The tag is always read from the stream and the berTag argument is never used.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		BerTag tlvBerTag = new BerTag();
		int total = 0;
		int subTotal = 0;

		subTotal = tlvBerTag.decode(is);
		total += subTotal;

        // The SEQUENCE tag has already been read, so the body is decoded without reading a tag.
        if (tlvBerTag.equals(X509CertificateObject.sequenceTag)) {
            x509Certificate = new X509CertificateObject();
            subTotal = x509Certificate.decodeValue(is, false);
            total += subTotal;

            // Example: a one-byte SEQUENCE tag and a body reported as 200 bytes return 201.
            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            // Context [0] takes the place of the attribute certificate's own tag, so its body is
            // read without one, and the same holds for [1] to [6] below.
            x509AttributeCertificate = new X509AttributeCertificateObject();
            subTotal = x509AttributeCertificate.decodeSequence(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            spkiCertificate = new SpkiCertificateObject();
            subTotal = spkiCertificate.decodeBody(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            pgpCertificate = new PgpCertificateObject();
            subTotal = pgpCertificate.decodeSequence(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 3)) {
            wtlsCertificate = new WtlsCertificateObject();
            subTotal = wtlsCertificate.decodeSequence(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 4)) {
            x968Certificate = new X968CertificateObject();
            subTotal = x968Certificate.decodeContent(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 5)) {
            cvCertificate = new CvCertificateObject();
            subTotal = cvCertificate.decodeSequence(is, false);
            total += subTotal;

            return total;
        } else if (tlvBerTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 6)) {
            genericCertificateObject = new GenericCertificateObject();
            subTotal = genericCertificateObject.decodeSequence(is, false);
            total += subTotal;

            return total;
        }

		// Reached only when no tag matched, so no field has been assigned.
		throw new IOException("Error decoding CHOICE: Tag " + tlvBerTag + " matched to no item.");
	}
	/**
	 * Alternatives are checked in reverse tag order; if several fields are set, the one with the
	 * highest tag gets encoded, while appendChoice prints the first one in declaration order.
	 */
	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			// Cached bytes are written as they are and no tag is added.
			return encodedBytes.length;
		}

		if (genericCertificateObject != null) {
			// The body is written with false, so no tag of its own, because the context tag byte
			// written next replaces it.
			codeLength += genericCertificateObject.encodeSequence(os, false);
			// Each implicit alternative writes its contents without a tag, then one tag byte; the
			// 1 is that byte.
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 6);

			// Example: a body that encodes to 50 bytes makes this alternative 51 bytes in total.
			codeLength += 1;

			return codeLength;
		}

		if (cvCertificate != null) {
			codeLength += cvCertificate.encodeSequence(os, false);
			// One byte is enough because tag numbers 0 to 6 fit in the low bits of a single BER
			// identifier octet.
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 5);

			codeLength += 1;

			return codeLength;
		}

		if (x968Certificate != null) {
			codeLength += x968Certificate.encodeContent(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 4);

			codeLength += 1;

			return codeLength;
		}

		if (wtlsCertificate != null) {
			codeLength += wtlsCertificate.encodeSequence(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 3);

			codeLength += 1;

			return codeLength;
		}

		if (pgpCertificate != null) {
			codeLength += pgpCertificate.encodeSequence(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 2);

			codeLength += 1;

			return codeLength;
		}

		if (spkiCertificate != null) {
			codeLength += spkiCertificate.encodeBody(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 1);

			codeLength += 1;

			return codeLength;
		}

		if (x509AttributeCertificate != null) {
			codeLength += x509AttributeCertificate.encodeSequence(os, false);
			os.write(BerTag.CONTEXT_CLASS | BerTag.CONSTRUCTED | 0);

			codeLength += 1;

			return codeLength;
		}

		if (x509Certificate != null) {
			// Only this alternative has a tag of its own, so it is encoded with explicit=true.
			codeLength += x509Certificate.encodeWithTag(os, true);

			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public int decode(InputStream is) throws IOException {
		// Returns the same count as decodeChoice, which includes the tag octets.
		return decodeChoice(is, null);
	}


	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Starts at indent level 0, while a containing list passes its own level plus one.
		appendChoice(sb, 0);
		return sb.toString();
	}

	/**
	 * Only the first non-null field is printed, in declaration order.
	 */
	public void appendChoice(StringBuilder sb, int level) {

		// CertificateObjects.appendTo calls this for each list element, so only one alternative's
		// text appears per element.
		if (x509Certificate != null) {
			sb.append("x509Certificate: ");
			x509Certificate.appendTo(sb, level + 1);
			return;
		}

		if (x509AttributeCertificate != null) {
			sb.append("x509AttributeCertificate: ");
			x509AttributeCertificate.appendTo(sb, level + 1);
			return;
		}

		if (spkiCertificate != null) {
			sb.append("spkiCertificate: ");
			spkiCertificate.appendTo(sb, level + 1);
			return;
		}

		if (pgpCertificate != null) {
			sb.append("pgpCertificate: ");
			pgpCertificate.appendTo(sb, level + 1);
			return;
		}

		if (wtlsCertificate != null) {
			sb.append("wtlsCertificate: ");
			wtlsCertificate.appendString(sb, level + 1);
			return;
		}

		if (x968Certificate != null) {
			sb.append("x968Certificate: ");
			x968Certificate.appendTo(sb, level + 1);
			return;
		}

		if (cvCertificate != null) {
			sb.append("cvCertificate: ");
			cvCertificate.appendTo(sb, level + 1);
			return;
		}

		if (genericCertificateObject != null) {
			sb.append("genericCertificateObject: ");
			genericCertificateObject.appendSequence(sb, level + 1);
			return;
		}

		// This placeholder is printed when no alternative is set, in the same case where encode
		// throws.
		sb.append("<none>");
	}

}
