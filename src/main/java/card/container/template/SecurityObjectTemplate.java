/*
 * Defines a container template under a fixed tag with three children, all mapped to raw octet
 * strings in one factory built when the class loads. The constructor passes that tag with the
 * given byte range to Template. getElementFactory returns the shared factory to every instance.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

/**
 * Template for tag 0x5FC106; the 0xBA and 0xBB children, along with 0xFE, stay undecoded octet
 * strings.
 */
public class SecurityObjectTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC106);

	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0xBA), ImplicitOctetString.class);
		map.put(new BerTag(0xBB), ImplicitOctetString.class);
		map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public SecurityObjectTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
