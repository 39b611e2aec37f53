/*
 * Template for BER tag 0x5FC122, mapping children 0x70, 0x71, 0x7F21 and 0xFE to
 * ImplicitOctetString through one static factory built at class load.
 * SecureMessagingCertificateContainer reads 0x70 and 0x71 from it as mandatory elements, and it
 * looks up the CVC element by CvcCardholderCertificateTemplate.TAG as optional.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class SecureMessagingCertificateTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC122);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
        map.put(new BerTag(0x70), ImplicitOctetString.class);
        map.put(new BerTag(0x71), ImplicitOctetString.class);
        map.put(new BerTag(0x7F21), ImplicitOctetString.class);
        map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public SecureMessagingCertificateTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
