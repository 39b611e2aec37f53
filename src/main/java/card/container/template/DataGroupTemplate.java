/*
 * Template for BER tag 0x5FC102. Children with tags 0xEE, 0x30, 0x32 to 0x35, 0x3E and 0xFE are
 * all mapped to ImplicitOctetString by one static MapDataElementFactory built at class load. 0x31
 * is not among them. getElementFactory returns that shared factory, and the constructor passes the
 * byte slice to Template with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class DataGroupTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC102);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0xEE), ImplicitOctetString.class);
		map.put(new BerTag(0x30), ImplicitOctetString.class);
		map.put(new BerTag(0x32), ImplicitOctetString.class);
		map.put(new BerTag(0x33), ImplicitOctetString.class);
		map.put(new BerTag(0x34), ImplicitOctetString.class);
		map.put(new BerTag(0x35), ImplicitOctetString.class);
		map.put(new BerTag(0x3E), ImplicitOctetString.class);
		map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public DataGroupTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
