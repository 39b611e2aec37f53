/*
 * Lists the four password kinds, each holding its object identifier as a dotted string in oid.
 */
package com.dramevik.mdw.password;

public enum PasswordType {

    MRZ("0.4.0.127.0.7.2.2.12.1"),
    CAN("0.4.0.127.0.7.2.2.12.2"),
    PIN("0.4.0.127.0.7.2.2.12.3"),
    PUK("0.4.0.127.0.7.2.2.12.4"),
    ;

    public final String oid;

    PasswordType(String oid) {
        this.oid = oid;
    }
}
