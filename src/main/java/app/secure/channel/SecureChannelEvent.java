/*
 * Lists the event kinds for credential verification, credential invalidation and closing two
 * secure channel types.
 */
package app.secure.channel;

public enum SecureChannelEvent {
    CredentialIdToBeVerified,
    CredentialIDtobeInvalidated,
    CloseGPSecureChannel,
    CloseSMASecureChannel,

}
