/*
 * Short-valued element under the fixed tag 0x80; both constructors delegate to ImplicitShort, one
 * from an int and one decoding a slice of a byte array.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class NumberOfBytesExcludingStructural extends ImplicitShort {
	public static final Tag excludingStructuralTag = new Tag(0x80);

	public NumberOfBytesExcludingStructural(int value) {
		super(excludingStructuralTag, value);
	}

	public NumberOfBytesExcludingStructural(byte[] bytes, int offset, int length) {
		super(excludingStructuralTag, bytes, offset, length);
	}
}
