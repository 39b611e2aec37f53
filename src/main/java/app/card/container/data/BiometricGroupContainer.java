/*
 * Parses the biometric information templates group container. An optional discretionary data
 * wrapper is removed first, and the first tag is then checked. If it equals this container's own
 * tag, parsing moves into that element's value. The remaining bytes become a
 * BiometricGroupTemplate, which is stored in the inherited template field and returned. Any
 * failure is rethrown as an IOException that names the container and keeps the cause.
 */
package app.card.container.data;

import card.container.template.BiometricGroupTemplate;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class BiometricGroupContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			
			/* content may still be wrapped in the container's own tag */
			if (new BerTag(value, 0, BerTag.getLength(value, 0)).equals(tag)) {
				value = new UniversalDataElementFactory().make(value, 0, value.length).getBerValue();
			}

			template = new BiometricGroupTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Biometric Information Template Group\"", e);
		}
	}

	public BiometricGroupContainer() {
		super(ContainerType.BIOMETRIC_INFORMATION_TEMPLATES_GROUP_TEMPLATE);
	}

}
