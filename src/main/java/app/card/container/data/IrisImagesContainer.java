/*
 * Handles the cardholder iris images container. parse removes an optional discretionary data
 * wrapper, builds an IrisImagesTemplate from the rest, stores it in template and returns it,
 * rethrowing any failure as an IOException.
 */
package app.card.container.data;

import card.container.template.IrisImagesTemplate;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class IrisImagesContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new IrisImagesTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Cardholder Iris Images\"", e);
		}
	}

	public IrisImagesContainer() {
		super(ContainerType.CARDHOLDER_IRIS_IMAGES);
	}

}
