/*
 * Container built from an ElementaryFile, passing that file's description and the card session to
 * BaseContainerFile.
 */
package app.card.container.session;

import app.card.aid.CardSession;
import app.card.container.BaseContainerFile;
import passport.file.ElementaryFile;

import org.slf4j.LoggerFactory;

public class SessionContainer extends BaseContainerFile {

	static {
		LoggerFactory.getLogger(SessionContainer.class);
	}

	public SessionContainer(ElementaryFile cffile, CardSession cs)
	{
		super(cffile.description, cs);
	}
	
}
