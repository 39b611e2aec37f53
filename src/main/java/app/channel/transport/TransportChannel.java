/*
 * Names the base file entry after the PIV container's file info and binds it to the given card
 * session, keeping the container in a public field.
 */
package app.channel.transport;

import app.card.aid.CardSession;
import app.card.container.BaseContainerFile;
import app.piv.PivContainer;

/**
 * A PIV data container of the card, listed among the card's files.
 */
public class TransportChannel extends BaseContainerFile {

	public final PivContainer container;

	public TransportChannel(PivContainer container, CardSession session) {
		super(container.getFileInfo().name, session);
		this.container = container;
	}
}
