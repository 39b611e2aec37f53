/*
 * Output forms a command result can be requested in; CaptureBioHandler answers only JSON.
 */
package session;

public enum OutputFormat {
	JSON,
	INTENT,
}
