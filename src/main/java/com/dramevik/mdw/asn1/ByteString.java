/*
 * Names a plain BER OCTET STRING with no added behaviour.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

public final class ByteString extends BerOctetString {
}
