/*
 * Enumerates four password kinds, each declared with a dotted object identifier string.
 */
package app.secure.messaging;

public enum PasswordType {

    MRZ("0.4.0.127.0.7.2.2.12.1"),

    CAN("0.4.0.127.0.7.2.2.12.2"),

    PIN("0.4.0.127.0.7.2.2.12.3"),

    PUK("0.4.0.127.0.7.2.2.12.4");

    private PasswordType(String data_element_id) 
    {
    }

}
