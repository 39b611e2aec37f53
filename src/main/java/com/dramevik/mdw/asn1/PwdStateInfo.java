package com.dramevik.mdw.asn1;

/**
 * Adds nothing to ObjectLocator except its own type name.
 */
public final class PwdStateInfo extends ObjectLocator {

    public PwdStateInfo() {
    }
}
