/*
 * Template for BER tag 0x5FC108. Its children tagged 0xBC and 0xFE are decoded as
 * ImplicitOctetString by a single static MapDataElementFactory built at class load, the same child
 * mapping the iris and signature templates use. The constructor passes the byte slice to Template
 * with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class PortraitTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC108);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0xBC), ImplicitOctetString.class);
		map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public PortraitTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
