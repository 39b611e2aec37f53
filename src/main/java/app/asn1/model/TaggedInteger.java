/*
 * Subclass of BerInteger that adds nothing beyond a no-argument constructor.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

public class TaggedInteger extends BerInteger {


    public TaggedInteger() {
        super();
    }

}
