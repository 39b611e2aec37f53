/*
 * Reuses the library's BER ANY type unchanged under this package's name.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerAny;

public class AnyValue extends BerAny {

}
