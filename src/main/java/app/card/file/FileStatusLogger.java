/*
 * Holds one shared SLF4J logger, named after this class, for callers to use.
 */
package app.card.file;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStatusLogger {
	public static final Logger LOG = LoggerFactory.getLogger(FileStatusLogger.class);
}
