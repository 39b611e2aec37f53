/*
 * Gives ObjectChoice another type name, adding only a no-argument constructor.
 */
package com.dramevik.mdw.asn1;

public final class PwdLengthRange extends ObjectChoice {

    public PwdLengthRange() {
    }
}
