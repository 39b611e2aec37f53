/*
 * Holds one certificate of eight possible kinds and converts it to and from BER as an ASN.1
 * CHOICE. decodeChoice reads the leading tag itself, picks the alternative from it and hands the
 * rest of the stream to that alternative's own decoder. encode writes the selected alternative and
 * then, for every case except the X.509 one, a one-byte context tag in front of it. appendTo and
 * toString render whichever alternative field is set. A decode fills one field per call, and
 * encode and appendTo each pick the first non-null field in their own order.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class CertificateChoice implements Serializable, BerType {

	private byte[] code = null;

	/**
	 * Each decodeChoice call sets exactly one of these fields or throws; fields set by earlier
	 * calls on the same instance are left as they were.
	 */
	private X509CertificateObject x509Certificate = null;
	private X509AttributeCertificateObject x509AttributeCertificate = null;
	private SpkiCertificateObject spkiCertificate = null;
	private PgpCertificateObject pgpCertificate = null;
	private WtlsCertificateObject wtlsCertificate = null;
	private X968CertificateObject x968Certificate = null;
	private CvCertificateObject cvCertificate = null;
	private GenericCertificateObject genericCertificateObject = null;


	public CertificateChoice() {
		super();
	}

	public int decodeChoice(InputStream iStream, BerTag berTag) throws IOException {

		int choiceLen;
		int subCodeLength = 0;

		// the choice tag is always read from the stream; the passed tag is not used
		BerTag choiceTag = new BerTag();
		subCodeLength += choiceTag.decode(iStream);

		// The first alternative is matched by the tag X509CertificateObject exposes as
		// sequenceTag. The others use context-specific constructed tags [0] to [6], whose bytes
		// are 0xA0 to 0xA6 (class 128 plus constructed 32 plus the number); for example, byte 0xA3
		// matches equals(128, 32, 3) and selects the WTLS alternative.
		if (choiceTag.equals(X509CertificateObject.sequenceTag)) {
			x509Certificate = new X509CertificateObject();
			// The tag is already consumed, so each decoder gets false; no length is read here, so
			// everything after the tag, length included, is left to that decoder.
			choiceLen = x509Certificate.decodeBody(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 0)) {
			x509AttributeCertificate = new X509AttributeCertificateObject();
			choiceLen = x509AttributeCertificate.decodeSequence(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 1)) {
			spkiCertificate = new SpkiCertificateObject();
			choiceLen = spkiCertificate.decodeBody(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 2)) {
			pgpCertificate = new PgpCertificateObject();
			choiceLen = pgpCertificate.decodeBody(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 3)) {
			wtlsCertificate = new WtlsCertificateObject();
			choiceLen = wtlsCertificate.decodeBody(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 4)) {
			x968Certificate = new X968CertificateObject();
			choiceLen = x968Certificate.decodeSequence(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 5)) {
			cvCertificate = new CvCertificateObject();
			choiceLen = cvCertificate.decodeValue(iStream, false);
		}
		else if (choiceTag.equals(128, 32, 6)) {
			genericCertificateObject = new GenericCertificateObject();
			choiceLen = genericCertificateObject.decodeBody(iStream, false);
		}
		else {
			throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
		}

		// Counts the choice tag bytes plus what the alternative consumed; for example, a one-byte
		// tag 0xA2 followed by 50 bytes of PGP data returns 51.
		return subCodeLength + choiceLen;
	}

	public X509CertificateObject getX509Certificate() {
		return x509Certificate;
	}

	/**
	 * Only the first non-null alternative in declaration order is printed; indentLevel is only
	 * passed on, one level deeper, to that alternative.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		if (x509Certificate != null) {
			sb.append("x509Certificate: ");
			x509Certificate.appendTo(sb, indentLevel + 1);
		}
		else if (x509AttributeCertificate != null) {
			sb.append("x509AttributeCertificate: ");
			x509AttributeCertificate.appendTo(sb, indentLevel + 1);
		}
		else if (spkiCertificate != null) {
			sb.append("spkiCertificate: ");
			spkiCertificate.appendTo(sb, indentLevel + 1);
		}
		else if (pgpCertificate != null) {
			sb.append("pgpCertificate: ");
			pgpCertificate.appendTo(sb, indentLevel + 1);
		}
		else if (wtlsCertificate != null) {
			sb.append("wtlsCertificate: ");
			wtlsCertificate.appendTo(sb, indentLevel + 1);
		}
		else if (x968Certificate != null) {
			sb.append("x968Certificate: ");
			x968Certificate.appendTo(sb, indentLevel + 1);
		}
		else if (cvCertificate != null) {
			sb.append("cvCertificate: ");
			cvCertificate.appendTo(sb, indentLevel + 1);
		}
		else if (genericCertificateObject != null) {
			sb.append("genericCertificateObject: ");
			genericCertificateObject.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("<none>");
		}
	}

	@Override
	public int decode(InputStream is) throws IOException {
		// A null tag does no harm here because decodeChoice always reads the tag from the stream.
		return decodeChoice(is, null);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		// Output goes to a stream filled back to front, so each alternative's body is written
		// first and the tag byte written afterwards lands in front of it.
		int tlvByteCount = 0;
		// -1 means no extra tag byte; that stays so only for the X.509 alternative, which is
		// encoded with its own tag (true).
		int choiceTag = -1;
		// Alternatives are checked from the last back to the first, the reverse of decodeChoice
		// and appendTo; 0xA6 here is the context tag [6] that decodeChoice maps to this
		// alternative.
		if (null != genericCertificateObject) {
			tlvByteCount += genericCertificateObject.encodeBody(reverseOS, false);
			choiceTag = 0xA6;
		}
		else if (null != cvCertificate) {
			tlvByteCount += cvCertificate.encodeValue(reverseOS, false);
			choiceTag = 0xA5;
		}
		else if (null != x968Certificate) {
			tlvByteCount += x968Certificate.encodeSequence(reverseOS, false);
			choiceTag = 0xA4;
		}
		else if (null != wtlsCertificate) {
			tlvByteCount += wtlsCertificate.encodeBody(reverseOS, false);
			choiceTag = 0xA3;
		}
		else if (null != pgpCertificate) {
			tlvByteCount += pgpCertificate.encodeBody(reverseOS, false);
			choiceTag = 0xA2;
		}
		else if (null != spkiCertificate) {
			tlvByteCount += spkiCertificate.encodeBody(reverseOS, false);
			choiceTag = 0xA1;
		}
		else if (null != x509AttributeCertificate) {
			tlvByteCount += x509AttributeCertificate.encodeSequence(reverseOS, false);
			choiceTag = 0xA0;
		}
		else if (null != x509Certificate) {
			tlvByteCount += x509Certificate.encodeBody(reverseOS, true);
		}
		else {
			// An instance that was never decoded or filled has no alternative, so encoding throws
			// instead of writing an empty value.
			throw new IOException("Error encoding CHOICE: " + "No element of CHOICE was selected.");
		}

		if (choiceTag != -1) {
			reverseOS.write(choiceTag);
			tlvByteCount += 1;
		}
		// Total is the body bytes plus one when a context tag byte was written.
		return tlvByteCount;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
