/*
 * Service exception for an invalid credential cache parameter, with caller-supplied text.
 */
package com.dramevik.mdw.exception;

public class CredentialCacheParamInvalid extends GenericServiceException {
    public CredentialCacheParamInvalid(String message) {
        super(message);
    }
}
