/*
 * Holds the 7F49 tag of a public key template. When the class loads, it also builds a map from
 * four value tags to octet-string elements and passes it to a MapDataElementFactory.
 */
package app.card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class PublicKeyTemplate extends Template {

	/**
	 * Constructed-data tag under which the public key template sits.
	 */
	public static final BerTag PUBLIC_KEY_TAG = new BerTag(0x7F49);

	static {
		// Tags 80, 81, 82 and 86 are the value data objects that sit inside the 7F49 template.
		BerTag checksumTag = new BerTag(0x80);
		BerTag modulusTag = new BerTag(0x81);
		BerTag publicExponentTag = new BerTag(0x82);
		BerTag eccPointTag = new BerTag(0x86);

		// All four value tags map to plain octet strings, so their contents are kept as raw bytes
		// and not decoded further.
		Map<BerTag, Class<? extends DataElement>> map = new HashMap<>();
		map.put(modulusTag, ImplicitOctetString.class);
		map.put(publicExponentTag, ImplicitOctetString.class);
		map.put(eccPointTag, ImplicitOctetString.class);
		map.put(checksumTag, ImplicitOctetString.class);

		// the factory is built but not kept
		new MapDataElementFactory(map);
	}
	
	
	/**
	 * Every superclass argument is null or 0, so an instance carries no tag or content of its own.
	 */
	protected PublicKeyTemplate() {
		super(null, null, 0, 0);
	}
}
