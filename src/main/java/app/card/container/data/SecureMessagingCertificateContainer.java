/*
 * Parses the secure messaging certificate signer container. The inherited unwrap strips the raw
 * bytes, and a SecureMessagingCertificateTemplate is built over them. Element 0x70 supplies the
 * certificate bytes and the first byte of 0x71 supplies the flags. When flag bit 0x01 is set the
 * certificate bytes are gunzipped before being read as X.509. An optional CVC element becomes
 * intermediateCvc. Results stay in the public fields and the inherited template, and any exception
 * inside parse is rethrown as an IOException carrying the cause.
 */
package app.card.container.data;

import card.container.template.SecureMessagingCertificateTemplate;
import app.card.exception.CardOperationException;
import app.piv.keys.ec.PivCertificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.pki.CvcCardholderCertificateTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMessagingCertificateContainer extends DataContainer {

	public static final Logger logger = LoggerFactory.getLogger(SecureMessagingCertificateContainer.class);

	public X509Certificate certificate;
	public PivCertificate intermediateCvc;
	public boolean zipped;
	public byte flags;
	
	public SecureMessagingCertificateContainer() {
		super(ContainerType.SECURE_MESSAGING_CERTIFICATE_SIGNER);
	}

	@Override
	public SecureMessagingCertificateTemplate parse(byte[] rawData) throws IOException {
		try {
			byte[] tagValue = null;

			byte[] data = this.unwrap(rawData);
			if (data.length == 0) {
				// Clearing template first stops a template from an earlier parse from surviving an
				// empty input. The outer catch wraps this IOException again.
				template = null;
				throw new IOException("Invalid Input: no data");
			}

			template = new SecureMessagingCertificateTemplate(data, 0,
					data.length);

			tagValue = ((SecureMessagingCertificateTemplate) template).getMandatoryElement(new BerTag(0x70)).getBerValue();
			// An empty 0x71 value makes the index fail, and that also surfaces as the wrapped
			// IOException.
			flags  = ((SecureMessagingCertificateTemplate) template).getMandatoryElement(new BerTag(0x71)).getBerValue()[0];

			// Only bit 0 counts: flags 0x03 gives zipped true, 0x02 gives false.
			zipped = (flags & 0x01) != 0;

			ByteArrayInputStream in = new ByteArrayInputStream(tagValue);

			if(zipped){

				GZIPInputStream zipin = null;
				try{
					zipin = new GZIPInputStream(in);

					//read zip content
					byte[] buffer = new byte[1024];
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

					int length = 0;

					// read returns -1 at end of stream, which ends the loop, and a return of 0
					// appends nothing.
					while (length >= 0) {
						length = zipin.read(buffer, 0, 1024);
						if (length > 0) {
							byteArray.write(buffer, 0, length);
						}
					}
					in = new ByteArrayInputStream(byteArray.toByteArray());

				}catch(ZipException ze){
					logger.warn("not a zip certificate, use the stream as non zipped");
				}catch(IOException ioe){
					logger.warn(ioe.toString());
				}

				// After a ZipException or another IOException, in is still the original stream.
				// reset rewinds it to its start, so bytes already consumed by the gzip reader are
				// read again as a plain certificate.
				in.reset();
			}

			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				certificate = (X509Certificate) cf
						.generateCertificate(in);
				in.close();
			} catch (CertificateException | java.io.IOException e) {
				// The outer catch wraps this CardOperationException once more as an IOException.
				throw new CardOperationException("error in Certificate parsing (x509) : "+ 
						e.getClass().getSimpleName() + " - " + e.getMessage());
			}

			//parse CVC
			byte[] cvc = null;
			try{
				// If the element is absent or reading it throws, cvc stays null and only the X.509
				// certificate is kept.
				cvc = ((SecureMessagingCertificateTemplate) template).getOptionalElement(CvcCardholderCertificateTemplate.TAG).getBerElement();
			}catch(Exception e){
				//CVC is optional
			}
			if(cvc != null){
				intermediateCvc = new PivCertificate();
				boolean success = intermediateCvc.parse(cvc);
				if(!success){
					logger.error("error in Certificate parsing (Intermediate CVC)");
					// A failed CVC parse is only logged, and the field is reset so callers see
					// null rather than a half-parsed object.
					intermediateCvc = null;	
				}
			}
			
		} catch (Exception e) {
			throw new IOException(
					"An exception occurred while parsing container \"Secure Messaging Certificate Signer\"", e);
		}
		return (SecureMessagingCertificateTemplate) template;
	}
}
