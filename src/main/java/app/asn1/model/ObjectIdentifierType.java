/*
 * Names the library object identifier type in this package, adding no behaviour.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerObjectIdentifier;

public class ObjectIdentifierType extends BerObjectIdentifier {
}
