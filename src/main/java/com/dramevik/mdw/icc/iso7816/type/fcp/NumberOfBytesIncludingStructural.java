/*
 * Short-valued element under tag 0x81, built from an int or decoded from a byte slice by
 * ImplicitShort; unlike the 0x80 tag of NumberOfBytesExcludingStructural, this tag is private.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class NumberOfBytesIncludingStructural extends ImplicitShort {
	private static Tag includingStructuralTag = new Tag(0x81);

	public NumberOfBytesIncludingStructural(int value) {
		super(includingStructuralTag, value);
	}

	public NumberOfBytesIncludingStructural(byte[] bytes, int offset, int length) {
		super(includingStructuralTag, bytes, offset, length);
	}
}
