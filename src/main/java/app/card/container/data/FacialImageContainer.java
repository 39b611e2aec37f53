/*
 * Handles the cardholder facial image container. parse removes an optional discretionary data
 * wrapper, builds a PortraitTemplate from the rest, stores it in template and returns it,
 * rethrowing any failure as an IOException.
 */
package app.card.container.data;

import card.container.template.PortraitTemplate;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class FacialImageContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new PortraitTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Cardholder Facial Image\"", e);
		}
	}

	public FacialImageContainer() {
		super(ContainerType.CARDHOLDER_FACIAL_IMAGE);
	}

}
