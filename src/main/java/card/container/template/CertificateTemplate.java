/*
 * Reads a certificate out of a container template and builds the matching encoding. getCertificate
 * takes the 0x70 value and gunzips it when the low bit of the first 0x71 byte is set. It then
 * hands the bytes to the platform X.509 factory. encodeCertificate writes the same tag layout
 * uncompressed, so its output reads back without the gzip step. Children are resolved through a
 * static factory that maps all four tags to raw octet strings.
 */
package card.container.template;

import app.card.file.CardUtils;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Certificate container template: 0x70 holds the certificate, 0x71 holds info bits and 0x72 and
 * 0xFE are trailing elements.
 */
public class CertificateTemplate extends Template {

	public static final Logger logger = LoggerFactory.getLogger(CertificateTemplate.class);

	final static public BerTag tag = new BerTag(0x5FC10A);
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0x70), ImplicitOctetString.class);
		map.put(new BerTag(0x71), ImplicitOctetString.class);

		map.put(new BerTag(0x72), ImplicitOctetString.class);
		map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public CertificateTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	/**
	 * @return the x509 certificate. Note: certificate should be validated
	 *         before it is used.
	 */
	public X509Certificate getCertificate() {

		X509Certificate certificate = null;

		// The mandatory 0x70 value is read through an in-memory stream whose mark sits at position
		// 0, so the reset below always returns to its first byte.
		ByteArrayInputStream in = new ByteArrayInputStream(((ImplicitOctetString)this.getMandatoryElement(new BerTag(0x70))).getBerValue());

		// Bit 0 of the first byte of 0x71 means the 0x70 value is gzip-compressed.
		boolean zipped = (((ImplicitOctetString)this.getMandatoryElement(new BerTag(0x71))).getBerValue()[0] & 0x01) != 0;

		if(zipped){

			GZIPInputStream zipin = null;
			try{
				zipin = new GZIPInputStream(in);

				//read zip content
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

				int len = 0;

				// read returns -1 at the end of the stream, which ends the loop; a zero-length
				// read just loops again.
				while (len >= 0) {
					len = zipin.read(buffer, 0, 1024);
					if (len > 0) {
						byteArray.write(buffer, 0, len);
					}
				}
				in = new ByteArrayInputStream(byteArray.toByteArray());

			}catch(ZipException ze){
				// Reached when the data lacks a gzip header. in still points to the original
				// stream, which the header check has partly consumed.
				logger.warn("not a zip certificate, use the stream as non zipped");
			}catch(IOException ioe){
				// Other read errors also keep the original stream, so any bytes already inflated
				// are discarded.
				logger.warn(ioe.toString());
			}

			// Rewinds to the start so that, if decompression failed, the raw 0x70 bytes are parsed
			// as they are.
			in.reset();
		}

		try {
			// The factory is requested on every call; an unavailable X.509 type surfaces as
			// CertificateException and yields null.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			certificate = (X509Certificate) cf
					.generateCertificate(in);
			in.close();

		} catch (CertificateException | java.io.IOException e) {

			// Parse failures give null rather than an exception, so callers must check the result.
			certificate = null;
		}

		return certificate;
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

	/**
	 * A CertificateEncodingException from getEncoded passes to the caller unchanged.
	 */
	public static byte[] encodeCertificate(Certificate certificate) throws CertificateEncodingException{

		// Always writes 0x71 as 0, meaning uncompressed, followed by empty 0x72 and 0xFE elements.
		return CardUtils.concatArrays(
				CardUtils.encodeTlv((byte) 0x70, certificate.getEncoded()),
				CardUtils.encodeTlvByte((byte) 0x71, (byte)0),
				CardUtils.encodeTlvZero((byte) 0x72),
				CardUtils.encodeTlvZero((byte) 0xFE)
		);
	}
}
