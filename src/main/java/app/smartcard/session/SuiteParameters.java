/*
 * Declares an empty interface, so implementing types need no methods.
 */
package app.smartcard.session;

public interface SuiteParameters {
}
