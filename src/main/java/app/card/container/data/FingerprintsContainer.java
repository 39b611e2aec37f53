/*
 * Handles the cardholder fingerprints container. parse removes an optional discretionary data
 * wrapper, builds a SignatureTemplate from the rest, stores it in template and returns it,
 * rethrowing any failure as an IOException.
 */
package app.card.container.data;

import card.container.template.SignatureTemplate;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class FingerprintsContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new SignatureTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Cardholder Fingerprints\"", e);
		}
	}

	public FingerprintsContainer() {
		super(ContainerType.CARDHOLDER_FINGERPRINTS);
	}

}
