package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerEnum;

/**
 * ENUMERATED with no behavior beyond BerEnum.
 */
public final class EnumValue extends BerEnum {

    // currently does not provide any methods or attributes beyond BerEnum
}
