/*
 * Subclass of the library BerBitString adding no members beyond a constructor.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class BitStringType extends BerBitString {

    public BitStringType() {
        super();
    }

}
