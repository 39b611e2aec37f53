/*
 * Template for BER tag 0x5FC10C. Children tagged 0xC1, 0xC2, 0xF3 and 0xFE are decoded as
 * ImplicitOctetString through a single static MapDataElementFactory built once at class load.
 * getElementFactory returns that shared factory to every instance, and the constructor hands the
 * byte slice to Template with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class ExtendedTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC10C);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0xC1), ImplicitOctetString.class);
        map.put(new BerTag(0xC2), ImplicitOctetString.class);
        map.put(new BerTag(0xF3), ImplicitOctetString.class);
        map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public ExtendedTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
