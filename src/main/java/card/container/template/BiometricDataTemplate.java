/*
 * Defines a container template under a fixed tag whose children are resolved through one shared
 * factory that maps tags to element types. The static block builds that map once, when the class
 * loads. Every instance returns the same factory from getElementFactory.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

/**
 * Template for tag 0x5FC107; each listed child tag, including 0xFE, is kept as an undecoded octet
 * string.
 */
public class BiometricDataTemplate extends Template {

	public final static BerTag tag = new BerTag(0x5FC107);
			
	/**
	 * Public and not final, and assigned only in the static block; all instances share it.
	 */
	public static DataElementFactory elementFactory;

	static {
		// Child tags not in this map are not produced as elements by this factory.
		HashMap map = new HashMap<>();
		map.put(new BerTag(0xF0), ImplicitOctetString.class);
		map.put(new BerTag(0xF1), ImplicitOctetString.class);
		map.put(new BerTag(0xF2), ImplicitOctetString.class);
		map.put(new BerTag(0xF3), ImplicitOctetString.class);
		map.put(new BerTag(0xF4), ImplicitOctetString.class);
		map.put(new BerTag(0xF5), ImplicitOctetString.class);
		map.put(new BerTag(0xF6), ImplicitOctetString.class);
		map.put(new BerTag(0xF7), ImplicitOctetString.class);
		map.put(new BerTag(0xFA), ImplicitOctetString.class);
		map.put(new BerTag(0xFB), ImplicitOctetString.class);
		map.put(new BerTag(0xFC), ImplicitOctetString.class);
		map.put(new BerTag(0xFD), ImplicitOctetString.class);
		map.put(new BerTag(0xE3), ImplicitOctetString.class);
		map.put(new BerTag(0xB4), ImplicitOctetString.class);
		map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	/**
	 * Passes the class's fixed tag, together with the given bytes, offset and length, to Template.
	 */
	public BiometricDataTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	/**
	 * Returns the static field, so a factory later assigned to elementFactory affects every
	 * instance.
	 */
	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
