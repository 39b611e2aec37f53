/*
 * Parses the cardholder facial image container. parse calls parseFacialImage, which unwraps the
 * bytes and decodes everything left as a CardholderFacialImageTemplate. The result is stored in
 * the inherited template field and is also returned.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.CardholderFacialImageTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class CardholderFacialImageContainer extends Container {

    public CardholderFacialImageContainer() {
        super(PivDataObject.CARDHOLDER_FACIAL_IMAGE);
    }

    @SuppressWarnings("hiding")
    private CardholderFacialImageTemplate parseFacialImage(byte[] data) throws IOException {
        try {
            data = unwrap(data);
            this.template = new CardholderFacialImageTemplate(data, 0, data.length);
        } catch (Exception e) {
            throw new IOException("An exception occurred while parsing container \"Cardholder Facial Image\"", e);
        }
        return (CardholderFacialImageTemplate) this.template;
    }

    @Override
    public final Template parse(byte[] data) throws IOException {
        return parseFacialImage(data);
    }
}
