/*
 * Parses the cardholder iris images container. parse calls parseIrisImages, which unwraps the raw
 * bytes, decodes them whole as a CardholderIrisImagesTemplate and records that template in the
 * inherited field.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.CardholderIrisImagesTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class CardholderIrisImagesContainer extends Container {

	public CardholderIrisImagesContainer() {
		super(PivDataObject.CARDHOLDER_IRIS_IMAGES);
	}

    @SuppressWarnings("hiding")
	private CardholderIrisImagesTemplate parseIrisImages(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new CardholderIrisImagesTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Cardholder Iris Images\"", e);
		}
		return (CardholderIrisImagesTemplate) this.template;
	}

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseIrisImages(data);
	}

}
