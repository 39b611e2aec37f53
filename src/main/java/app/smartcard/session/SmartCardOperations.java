package app.smartcard.session;

/**
 * The card operations that the commands are given; the commands reach them through
 * {@link SmartCardService}.
 */
public interface SmartCardOperations extends SuiteParameters {
}
