/*
 * Subclass of KeyUsageFlags that adds no members beyond its constructor.
 */
package app.asn1.model;

public class KeyInfoChoice extends KeyUsageFlags {

    public KeyInfoChoice() {
        super();
    }

}
