/*
 * Service exception for an invalid credential value: a fixed default message, a wrapped cause, or
 * custom text.
 */
package com.dramevik.mdw.exception;

public class CredentialValueException extends GenericServiceException {

    public CredentialValueException() {
        super("Credential value invalid");
    }

    public CredentialValueException(Exception e) {
        super("Credential value invalid ", e);
    }

    public CredentialValueException(String e) {
        super(e);
    }

}
