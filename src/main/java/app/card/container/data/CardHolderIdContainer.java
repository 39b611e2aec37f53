/*
 * Handles the card holder unique identifier container. parse removes an optional discretionary
 * data wrapper, builds a DataGroupTemplate from the remaining bytes, stores it in template and
 * returns it, turning any failure into an IOException.
 */
package app.card.container.data;

import card.container.template.DataGroupTemplate;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class CardHolderIdContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new DataGroupTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Card Holder Unique Identifier\"", e);
		}
	}

	public CardHolderIdContainer() {
		super(ContainerType.CARD_HOLDER_UNIQUE_IDENTIFIER);
	}

}
