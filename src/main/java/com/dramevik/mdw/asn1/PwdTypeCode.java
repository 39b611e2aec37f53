package com.dramevik.mdw.asn1;

/**
 * Adds nothing to ObjectReference except its own type name.
 */
public final class PwdTypeCode extends ObjectReference {

    public PwdTypeCode() {
    }
}
