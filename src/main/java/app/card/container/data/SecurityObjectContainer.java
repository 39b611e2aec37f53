/*
 * Unwraps the raw container bytes with the inherited unwrap and parses them as a
 * SecurityObjectTemplate, kept in the inherited template field and returned. Any exception becomes
 * an IOException with the cause attached. Unlike the signer container, empty data is not rejected
 * up front.
 */
package app.card.container.data;

import card.container.template.SecurityObjectTemplate;

import java.io.IOException;

import com.dramevik.mw.icc.iso7816.type.Template;

/**
 * Wraps the security object container, parsed with SecurityObjectTemplate.
 */
public class SecurityObjectContainer extends DataContainer {

	public SecurityObjectContainer() {
		super(ContainerType.SECURITY_OBJECT);
	}

	@Override
	public Template parse(byte[] rawData) throws IOException {
		try {
			byte[] data = this.unwrap(rawData);
			template = new SecurityObjectTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException(
					"An exception occurred while parsing container \"Security Object\"", e);
		}
		return template;
	}
}
