/*
 * Template for BER tag 0x7F61. Its children with tags 0x02 and 0x7F60 are decoded as
 * ImplicitOctetString through one static MapDataElementFactory that is built at class load and
 * shared by every instance. The constructor passes the given slice of the byte array to Template
 * together with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class BiometricGroupTemplate extends Template {

	public final static BerTag tag = new BerTag(0x7F61);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
        map.put(new BerTag(0x02), ImplicitOctetString.class);
        map.put(new BerTag(0x7F60), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public BiometricGroupTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
