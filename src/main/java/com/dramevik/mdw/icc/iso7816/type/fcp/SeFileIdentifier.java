/*
 * Short-valued element under tag 0x8D, built from an int or decoded from a byte slice by
 * ImplicitShort.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class SeFileIdentifier extends ImplicitShort {
	private static Tag seFileIdentifierTag = new Tag(0x8D);

	public SeFileIdentifier(int value) {
		super(seFileIdentifierTag, value);
	}

	public SeFileIdentifier(byte[] bytes, int offset, int length) {
		super(seFileIdentifierTag, bytes, offset, length);
	}
}
