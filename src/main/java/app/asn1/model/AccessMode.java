/*
 * Subclass of BerBitString that adds only a no-argument constructor.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class AccessMode extends BerBitString {

    public AccessMode() {
    }
}
