/*
 * Certificate container whose ContainerType is supplied by the caller, so one class can serve any
 * certificate entry in ContainerType. parse removes an optional discretionary wrapper, then builds
 * and stores a CertificateTemplate.
 */
package app.card.container.data;

import card.container.template.CertificateTemplate;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class CertificateContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new CertificateTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"X.509 Certificate Container\"", e);
		}
	}

	public CertificateContainer(ContainerType type) {
		super(type);
	}

}
