/*
 * Encodes an extended header entry whose constructed tag wraps a nested ExtendedHeaderList,
 * writing tag, length and the inner list's value in BER order.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;

/**
 * Extended header spec with a constructed tag whose value is an inner extended header list.
 * 
 */
public class RecursiveExtendedHeaderSpec extends ExtendedHeaderSpec {

	public ExtendedHeaderList innerList;

	public RecursiveExtendedHeaderSpec(BerTag tag, ExtendedHeaderList innerList) {

		super(tag);
		// Only a constructed tag may carry nested elements, so a primitive tag is rejected with a
		// RuntimeException.
		if (!tag.isConstructed())
			throw new RuntimeException();
		this.innerList = innerList;
	}

	@Override
	public int getBerBytes(byte[] buffer, int offset) {

		int valueLengthLength = innerList.getBerValueLength();
		offset = tag.getBytes(buffer, offset);
		offset = new BerLength(valueLengthLength).getBytes(buffer, offset);
		offset = innerList.getBerValue(buffer, offset);
		return offset;
	}

	@Override
	public int getBerLength() {

		int valueLengthLength = innerList.getBerValueLength();
		// The total matches what getBerBytes writes: tag bytes, the encoded length field for the
		// inner value length, and the inner value itself.
		int valueLength = BerLength.getLength(valueLengthLength);
		return tag.getLength() + valueLength + valueLengthLength;
	}
}
