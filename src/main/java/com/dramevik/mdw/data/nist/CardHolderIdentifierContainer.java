/*
 * Parses the cardholder unique identifier container. parse hands off to parseIdentifier, which
 * unwraps the input, decodes the full remaining array as a CardHolderUniqueIdentifierTemplate and
 * keeps it in the inherited template field.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.CardHolderUniqueIdentifierTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class CardHolderIdentifierContainer extends Container {

	public CardHolderIdentifierContainer() {
		super(PivDataObject.CARD_HOLDER_UNIQUE_IDENTIFIER);
	}

    @SuppressWarnings("hiding")
	private CardHolderUniqueIdentifierTemplate parseIdentifier(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new CardHolderUniqueIdentifierTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Card Holder Unique Identifier\"", e);
		}
		return (CardHolderUniqueIdentifierTemplate) this.template;
	}

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseIdentifier(data);
	}
}
