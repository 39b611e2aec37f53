/*
 * Key history object, parsed into an ExtendedTemplate after the usual discretionary wrapper
 * removal. getKeyHistoryCount reads element 0xC2 and returns 0 before parsing. getOnlineUrl relies
 * on that count: it returns an empty string when the count is 0 and otherwise decodes element
 * 0xF3.
 */
package app.card.container.data;

import card.container.template.ExtendedTemplate;
import app.crypto.util.HexUtil;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class KeyHistoryObject extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new ExtendedTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Key History Object\"", e);
		}
	}
	
	public int getKeyHistoryCount() {
		// The count is the first byte of the value of mandatory element 0xC2.
		return template == null ? 0 : ((ImplicitOctetString)((ExtendedTemplate)template).getMandatoryElement(new BerTag(0xC2))).getBerValue()[0];
	}
	
	public String getOnlineUrl() {
		if (template == null || getKeyHistoryCount() == 0) return "";
		// The element's string form is passed through HexUtil.hexToRawString to produce the
		// returned text.
		String offCandidate = ((ImplicitOctetString)((ExtendedTemplate)template).getMandatoryElement(new BerTag(0xF3))).toString();
		return HexUtil.hexToRawString(offCandidate);
	}

	public KeyHistoryObject() {
		super(ContainerType.KEY_HISTORY_OBJECT);
	}

}
