/*
 * Extracts the signer certificates from the Secure Messaging Certificate Signer data object. parse
 * delegates to parseSecureMessagingCertificateSigner, which unwraps the bytes, builds a template,
 * reads the mandatory certificate (0x70) and flags (0x71) elements, gunzips the certificate when
 * flag bit 0 is set, decodes it as X.509, and then parses an optional 0x7F21 element as an
 * intermediate CVC. Results land in fields read by the two getters, which return null until a
 * parse has set them, and any failure is reported as an IOException wrapping the cause.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.SecureMessagingCertificateSignerTemplate;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;
import com.dramevik.mdw.ecdsa.VerifiableCertificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMessagingCertificateSignerContainer extends Container {
    private static final Logger   LOGGER             = LoggerFactory.getLogger(SecureMessagingCertificateSignerContainer.class);

    private X509Certificate       certificate;
    private VerifiableCertificate intermediateCvc;
    /**
     * Flag byte from element 0x71; compressed mirrors its bit 0, so 0x01 or 0x03 give true and
     * 0x00 or 0x02 give false.
     */
    private byte                  flags;
    private boolean               compressed;

    // ========================================================================
    // Constructor
    // ========================================================================
    public SecureMessagingCertificateSignerContainer() {
        super(PivDataObject.SECURE_MESSAGING_CERTIFICATE_SIGNER);
    } // end of Constructor.

    // ========================================================================
    // Parsing
    // ========================================================================
    /**
     * Parse a Secure Messaging Certificate Signer data object and update the {@code SecureMessagingCertificateSignerTemplate}.
     *
     * @throws IOException if an I/O exception occurred.
     */
    public final SecureMessagingCertificateSignerTemplate parseSecureMessagingCertificateSigner(byte[] dataObject) throws IOException {
        try {
            dataObject    = unwrap(dataObject);
            // Empty content clears the template before failing, so a template from an earlier
            // parse is not left in place; the throw is then wrapped by the outer catch.
            if (dataObject.length == 0) {
                this.template = null;
                throw new IOException("Invalid Input: no data");
            }
            this.template = new SecureMessagingCertificateSignerTemplate(dataObject, 0, dataObject.length);

            // Parse element 'Certificate (tag 112)'
            final Tag tag = new Tag(0x70);
            final DataElement de1 = this.template.getMandatoryElement(tag);
            final byte[]       certificateValue = de1.getBerValue();

            // Parse element tag 113: flags, bit 0 set means the certificate is compressed
            final Tag tag113 = new Tag(0x71);
            final DataElement de2 = this.template.getMandatoryElement(tag113);
            // Only the first value byte is read; an empty value throws an index exception, which
            // the outer catch wraps.
            this.flags      = de2.getBerValue()[0];
            this.compressed = 0 != (this.flags & 0x01);


            InputStream in1 = new ByteArrayInputStream(certificateValue);
            if (this.compressed) {
                try {
                    // unzip this input stream
                    final InputStream in2 = new GZIPInputStream(in1);
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    
                    final byte[]  end = new byte[1024];
                    int           bytesReceived = 0;
                    // read returns -1 at end of stream, ending the loop; a return of 0 just loops
                    // again, and only positive counts are copied out, in chunks of at most 1024
                    // bytes.
                    while (0 <= bytesReceived) {
                        bytesReceived = in2.read(end, 0, end.length);
                        if (0 < bytesReceived) {
                            out.write(end, 0, bytesReceived);
                        }
                    }
                    // On success in1 is replaced by a stream over the decompressed bytes.
                    in1 = new ByteArrayInputStream(out.toByteArray());
                }
                catch (final ZipException e) {
                    LOGGER.warn("not a zip certificate, use the stream as non zipped");
                }
                catch (final IOException e) {
                    LOGGER.warn(e.toString());
                }
                // reset rewinds in1 to its start: after a successful gunzip it is the fresh
                // decompressed stream, and after a ZipException or IOException it is the original
                // stream that GZIPInputStream may have partly consumed, so the raw bytes are then
                // decoded as uncompressed X.509.
                in1.reset();
            }

            try {
                // Failures in X.509 decoding become a DataException naming the cause type, which
                // the outer catch wraps again in an IOException.
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                this.certificate = (X509Certificate) cf.generateCertificate(in1);
                in1.close();
            }
            catch (final CertificateException | IOException e) {
                throw new DataException("error in Certificate parsing (x509) : " + e.getClass().getSimpleName() + " - " + e.getMessage());
            }

            // CVC Certificate Tag 7F21 not mandatory
            byte[] tlv = null;
            try {
                final Tag tagCvcTag = new Tag(0x7F21);
                // The bytes from getBerElement, rather than getBerValue as used for the
                // certificate, are handed to VerifiableCertificate.parse; any exception during the
                // lookup leaves tlv null so the CVC step is simply skipped.
                tlv = this.template.getOptionalElement(tagCvcTag).getBerElement();
            }
            catch (final Exception e) {
                tlv = null;
            }
            if (null != tlv) {
                this.intermediateCvc = new VerifiableCertificate();
                // A false result drops the CVC, so getIntermediateCvc returns null both when the
                // element is absent and when it fails to parse, while the X.509 certificate still
                // stands.
                if (false == this.intermediateCvc.parse(tlv)) {
                    LOGGER.error("error in Certificate parsing (Intermediate CVC)");
                    this.intermediateCvc = null;
                }
            }
        }
        catch (final Exception e) {
            throw new IOException(
                    "An exception occurred while parsing container \"Secure Messaging Certificate Signer\"", e);
        }
        return (SecureMessagingCertificateSignerTemplate) this.template;
    } // end of parseSecureMessagingCertificateSigner()

    // ========================================================================
    // Getter/Setter
    // ========================================================================
    /**
     * Get the X.509 certificate.
     *
     * @return The X.509 certificate.
     */
    public final X509Certificate getCertificate() {
        return this.certificate;
    }

    /**
     * Get the intermediate CVC.
     *
     * @return the intermediate CVC.
     */
    public final VerifiableCertificate getIntermediateCvc() {
        return this.intermediateCvc;
    }

    // ========================================================================
    // Public methods
    // ========================================================================
    @Override
    public final Template parse(byte[] dataObject) throws IOException {
        return this.parseSecureMessagingCertificateSigner(dataObject);
    }
} // end of class SecureMessagingCertificateSignerContainer
