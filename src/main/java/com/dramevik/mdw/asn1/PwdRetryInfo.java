package com.dramevik.mdw.asn1;

/**
 * Adds nothing to CertPathChoice except its own type name.
 */
public final class PwdRetryInfo extends CertPathChoice {

    public PwdRetryInfo() {
    }
}
