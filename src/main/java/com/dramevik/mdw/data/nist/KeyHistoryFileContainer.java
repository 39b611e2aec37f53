/*
 * Parses a key history file into a KeyHistoryFileContentTemplate and reads its key reference and
 * certificate from it. parseKeyHistoryFile stores the decoded template in the inherited template
 * field. getKeyReference and getCertificate both cast and read that field, so they need a prior
 * successful parse.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.KeyHistoryFileContentTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class KeyHistoryFileContainer extends Container {

	public KeyHistoryFileContainer() {
		super(PivDataObject.KEY_HISTORY_OBJECT);
	}

    @SuppressWarnings("hiding")
	public final KeyHistoryFileContentTemplate parseKeyHistoryFile(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new KeyHistoryFileContentTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Key History File Content\"", e);
		}
		return (KeyHistoryFileContentTemplate) this.template;
	}

    public final byte getKeyReference() {
        // Returns only the first byte of the key reference value.
        return ((KeyHistoryFileContentTemplate) this.template).getKeyReference().getBerValue()[0];
    }

    public final X509Certificate getCertificate() throws CertificateException {
        // The certificate element's getBerElement bytes, not just its value, go to the standard
        // X.509 CertificateFactory, which throws CertificateException when they do not form a
        // certificate. A new factory is obtained on each call.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(((KeyHistoryFileContentTemplate) this.template).getCertificate().getBerElement()));
    }

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseKeyHistoryFile(data);
	}

}
