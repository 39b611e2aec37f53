/*
 * Key history container whose parse removes an optional discretionary wrapper and builds a
 * SequenceTemplate. The result is returned with that narrower type, so callers need no cast.
 */
package app.card.container.data;

import card.container.template.SequenceTemplate;

import java.io.IOException;

public class KeyHistoryFileContainer extends DataContainer {

	public KeyHistoryFileContainer() {
		super(ContainerType.KEY_HISTORY_OBJECT);
	}

	@Override
	public SequenceTemplate parse(byte[] data) throws IOException {
		try {
			byte[] value = unwrap(data);
			template = new SequenceTemplate(value, 0, value.length);
			return (SequenceTemplate) template;
		} catch (Exception e) {
			throw new IOException("An exception occurred while parsing container \"Key History File Content\"", e);
		}
	}
}
