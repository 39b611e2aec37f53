/*
 * Parses the discovery object in the same way as the biometric group container. It strips the
 * optional discretionary wrapper and then the container's own leading tag, and builds a
 * CompositeTemplate from what remains. getDiscoveryData then reads the template's mandatory 0x5F2F
 * element and passes its value to PinUsagePolicy.
 */
package app.card.container.data;

import card.container.pin.PinUsagePolicy;
import card.container.template.CompositeTemplate;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class DiscoveryObject extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			/* content may still be wrapped in the container's own tag */
			if (new BerTag(value, 0, BerTag.getLength(value, 0)).equals(tag)) {
				value = new UniversalDataElementFactory().make(value, 0, value.length).getBerValue();
			}

			template = new CompositeTemplate(value, 0, value.length);
			return this.template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Discovery Object\"", e);
		}
	}

	public PinUsagePolicy getDiscoveryData() {
		// parse must have succeeded first; while template is still null, this line throws a
		// NullPointerException.
		byte[] data = ((CompositeTemplate) template).getMandatoryElement(new BerTag(0x5F2F)).getBerValue();
		return new PinUsagePolicy(data);
	}

	public DiscoveryObject() {
		super(ContainerType.DISCOVERY_OBJECT);
	}

}
