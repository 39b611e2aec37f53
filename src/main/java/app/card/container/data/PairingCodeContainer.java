/*
 * Container bound to the pairing code reference data type; its parse throws an IOException for
 * every input.
 */
package app.card.container.data;

import com.dramevik.mw.icc.iso7816.type.Template;

import java.io.IOException;

public class PairingCodeContainer extends DataContainer {

	public PairingCodeContainer() {
		super(ContainerType.PAIRING_CODE_REFERENCE_DATA_CONTAINER);
	}

	@Override
	public Template parse(byte[] data) throws IOException {
		throw new IOException("Not yet implemented");
	}

}
