/*
 * Parses the key history object and reads its key counts and off-card certificate URL. parse
 * stores a KeyHistoryObjectTemplate in the inherited template field. Unlike the sibling
 * containers, the getters here tolerate a missing template: before any successful parse they
 * return fallback values instead of reading the field.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.data.nist.template.KeyHistoryObjectTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class KeyHistoryObjectContainer extends Container {

	public KeyHistoryObjectContainer() {
		super(PivDataObject.KEY_HISTORY_OBJECT);
	}

    @SuppressWarnings("hiding")
	private KeyHistoryObjectTemplate parseKeyHistoryObject(byte[] data) throws IOException {
		try {
            data = unwrap(data);
			this.template = new KeyHistoryObjectTemplate(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Key History Object\"", e);
		}
		return (KeyHistoryObjectTemplate) this.template;
	}

    public final int getNbKeysWithOnCardCerts() {
        if (this.template == null) {
            // value not retrieved => set it to max
            return 255;
        }
        // Widens the first value byte of the on-card count to an int.
        return ((KeyHistoryObjectTemplate) this.template).getNbKeysWithOnCardCerts().getBerValue()[0];
    }

    public final int getNbKeysWithOffCardCerts() {
        if (this.template == null) {
            // value not retrieved => set it to min
            return 0;
        }
        // Widens the first value byte of the off-card count to an int.
        return ((KeyHistoryObjectTemplate) this.template).getNbKeysWithOffCardCerts().getBerValue()[0];
    }

    public final String getOffCardCertUrl() {
        String ret = "";
        // An empty string is returned when nothing is parsed or the off-card count is zero.
        // Otherwise the URL element's toString text is passed through HexUtils.hexToString.
        if (this.template != null && this.getNbKeysWithOffCardCerts() != 0) {
            Object httpUrl = ((KeyHistoryObjectTemplate) this.template).getOffCardCertUrl();
            ret = HexUtils.hexToString(httpUrl.toString());
        }
        return ret;
    }

	@Override
	public final Template parse(byte[] data) throws IOException {
		return parseKeyHistoryObject(data);
	}

}
