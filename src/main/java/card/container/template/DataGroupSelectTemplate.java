/*
 * Template for BER tag 0x5FC109. Children tagged 0x01 through 0x08 and 0xFE are all decoded as
 * ImplicitOctetString by one static MapDataElementFactory built at class load. getElementFactory
 * hands that same factory to every instance, and the constructor passes the byte slice to Template
 * with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class DataGroupSelectTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC109);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
        map.put(new BerTag(0x01), ImplicitOctetString.class);
        map.put(new BerTag(0x02), ImplicitOctetString.class);
        map.put(new BerTag(0x04), ImplicitOctetString.class);
        // 0x04 is put before 0x03, which changes nothing because the HashMap is looked up by tag,
        // not by order.
        map.put(new BerTag(0x03), ImplicitOctetString.class);
        map.put(new BerTag(0x05), ImplicitOctetString.class);
        map.put(new BerTag(0x06), ImplicitOctetString.class);
        map.put(new BerTag(0x07), ImplicitOctetString.class);
        map.put(new BerTag(0x08), ImplicitOctetString.class);
        map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public DataGroupSelectTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
