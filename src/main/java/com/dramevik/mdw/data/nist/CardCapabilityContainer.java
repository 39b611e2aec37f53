/*
 * Parses the card capability container. parse delegates to parseCardCapability, which unwraps the
 * raw bytes, decodes the whole remaining array as a CardCapabilityContainerTemplate and stores it
 * in the inherited template field.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.CardCapabilityContainerTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class CardCapabilityContainer extends Container {

	public CardCapabilityContainer() {
		super(PivDataObject.CARD_CAPABILITY_CONTAINER);
	}

	@SuppressWarnings("hiding")
	private CardCapabilityContainerTemplate parseCardCapability(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new CardCapabilityContainerTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Card Capability Container\"", e);
		}
		return (CardCapabilityContainerTemplate) this.template;
	}

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseCardCapability(data);
	}
}
