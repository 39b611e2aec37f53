package app.card.container.data;

import card.container.template.BiometricDataTemplate;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class CardCapabilityContainer extends DataContainer {

	@Override
	public Template parse(byte[] data) throws IOException {
		try {
			// The unwrapped bytes are parsed as a BiometricDataTemplate, and the result is stored
			// in template.
			byte[] value = unwrap(data);
			template = new BiometricDataTemplate(value, 0, value.length);
			return template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Card Capability Container\"", e);
		}
	}


	public CardCapabilityContainer() {
		super(ContainerType.CARD_CAPABILITY_CONTAINER);
	}

}
