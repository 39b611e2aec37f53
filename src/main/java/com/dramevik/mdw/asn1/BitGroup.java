/*
 * A BER octet string type that adds nothing to BerOctetString.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

public final class BitGroup extends BerOctetString {

};
