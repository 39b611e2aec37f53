/*
 * Service exception with a fixed message for an expired credential cache.
 */
package com.dramevik.mdw.exception;

public class CredentialCacheExpirated extends GenericServiceException {
    public CredentialCacheExpirated() {
        super("Credential cache expirated");
    }

}
