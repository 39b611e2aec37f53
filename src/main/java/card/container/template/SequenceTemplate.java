/*
 * Template for BER tag 0x30. Its children tagged 0x04 and 0x30 are decoded by a static
 * MapDataElementFactory built at class load and shared by all instances. The constructor passes
 * the byte slice to Template with the fixed tag.
 */
package card.container.template;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class SequenceTemplate extends Template {

	public final static BerTag tag = new BerTag(0x30);
			
	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0x04), ImplicitOctetString.class);
		// A nested 0x30 is mapped to ImplicitOctetString, not to SequenceTemplate, so inner
		// sequences come back as that type.
		map.put(new BerTag(0x30), ImplicitOctetString.class);
        
		elementFactory = new MapDataElementFactory(map);
	}

	public SequenceTemplate(byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
