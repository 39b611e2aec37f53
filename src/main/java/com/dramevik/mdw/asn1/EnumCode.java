package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerEnum;

/**
 * ENUMERATED password type (bcd, ascii-numeric, utf8, half-nibble-bcd, iso9564-1).
 */
public final class EnumCode extends BerEnum {
}
