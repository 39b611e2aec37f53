/*
 * Reads a key list entry: takes its index as an int, then walks the descriptors in its list of
 * keys, reading each one's key identifier and its key spec as an int.
 */
package app.p15;

import access.control.ApplicationDiscovery;
import app.asn1.model.Identifier;
import app.asn1.model.KeyDescriptor;
import app.asn1.model.KeyListEntry;

import java.util.Iterator;

public class KeyListEntryProcessor {

	public KeyListEntryProcessor(KeyListEntry description, byte[] efDirectory, ApplicationDiscovery parent) {

		description.getIndex().intValue();

		Identifier pkeyAddress = new Identifier();

		Iterator<KeyDescriptor> it = description.getListOfKeys().getEntries().iterator();
		while (it.hasNext()) {
			KeyDescriptor keyDesc = it.next();
			Identifier keyId = keyDesc.getKeyId();

			keyDesc.getKeySpec().intValue();
		}
	}
}
