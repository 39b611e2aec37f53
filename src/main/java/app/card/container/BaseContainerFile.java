/*
 * Abstract base for container files, constructed from a label and a card session.
 */
package app.card.container;

import app.card.aid.CardSession;

public abstract class BaseContainerFile 
{
	
	public BaseContainerFile(final String label, final CardSession cs)
	{

	}
}
