/*
 * Template whose children tagged 0xBC and 0xFE are decoded as ImplicitOctetString through one
 * static MapDataElementFactory built at class load and shared by all instances.
 */
package card.container.template;

import app.card.container.data.ContainerType;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.util.HashMap;

public class IrisImagesTemplate extends Template {

	public static DataElementFactory elementFactory;

	static {
		HashMap map = new HashMap<>();
		map.put(new BerTag(0xBC), ImplicitOctetString.class);
		map.put(new BerTag(0xFE), ImplicitOctetString.class);
		elementFactory = new MapDataElementFactory(map);
	}

	public IrisImagesTemplate(byte[] data, int offset, int length) {
		// There is no tag constant of its own here: the tag comes from the CARDHOLDER_IRIS_IMAGES
		// entry of ContainerType, so changing that entry changes the tag this template is built
		// with.
		super(ContainerType.CARDHOLDER_IRIS_IMAGES.tag, data, offset, length);
	}

	@Override
	public DataElementFactory getElementFactory() {
		return elementFactory;
	}

}
