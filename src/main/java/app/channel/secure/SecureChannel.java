/*
 * Links a P15DataContainer to a base file entry, passing the container's label and the
 * application's access state to the superclass. Both arguments must be non-null.
 */
package app.channel.secure;

import access.control.ApplicationDiscovery;
import app.card.container.BaseContainerFile;
import app.p15.P15DataContainer;

/**
 * A PKCS#15 data object of an application, listed among the card's files.
 */
public class SecureChannel extends BaseContainerFile {

	public final P15DataContainer container;

	public SecureChannel(P15DataContainer container, ApplicationDiscovery application) {
		super(container.label, application.accessState);
		this.container = container;
	}
}
