/*
 * Template for BER tag 0x7E. Its children with tags 0x4F and 0x5F2F are mapped to
 * ImplicitOctetString by a single static MapDataElementFactory built at class load.
 * getElementFactory returns that shared factory to every instance, and the constructor passes the
 * byte slice on to Template with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class CompositeTemplate extends Template {

	public final static BerTag tag = new BerTag(0x7E);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
        map.put(new BerTag(0x4F), ImplicitOctetString.class);
        map.put(new BerTag(0x5F2F), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public CompositeTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
