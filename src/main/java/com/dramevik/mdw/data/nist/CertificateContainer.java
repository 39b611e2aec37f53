/*
 * Parses a certificate container into a CertificateTemplate stored in the inherited template
 * field. The PivDataObject type comes from the caller, so one class serves several certificate
 * objects.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.CertificateTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class CertificateContainer extends Container {

	public CertificateContainer(PivDataObject type) {
		super(type);
	}

    @SuppressWarnings("hiding")
	private CertificateTemplate parseCertificate(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new CertificateTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"X.509 Certificate Container\"", e);
		}
		return (CertificateTemplate) this.template;
	}

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseCertificate(data);
	}

}
