/*
 * Parses the cardholder fingerprints container. parse forwards to parseFingerprints, which unwraps
 * the input, decodes the remaining array as a CardholderFingerprintsTemplate and saves it in the
 * inherited template field.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.CardholderFingerprintsTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class CardholderFingerprintsContainer extends Container {

	public CardholderFingerprintsContainer() {
		super(PivDataObject.CARDHOLDER_FINGERPRINTS);
	}

    @SuppressWarnings("hiding")
	private CardholderFingerprintsTemplate parseFingerprints(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new CardholderFingerprintsTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Cardholder Fingerprints\"", e);
		}
		return (CardholderFingerprintsTemplate) this.template;
	}

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseFingerprints(data);
	}

}
