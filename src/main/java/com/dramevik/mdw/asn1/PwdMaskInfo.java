/*
 * Gives ObjectKeyReference another type name, adding only a no-argument constructor.
 */
package com.dramevik.mdw.asn1;

public final class PwdMaskInfo extends ObjectKeyReference {

    public PwdMaskInfo() {
    }
}
