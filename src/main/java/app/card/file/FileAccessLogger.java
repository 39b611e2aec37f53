/*
 * Holds one shared SLF4J logger, named after this class, for callers to use.
 */
package app.card.file;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAccessLogger {
	public static final Logger LOG = LoggerFactory.getLogger(FileAccessLogger.class);
}
