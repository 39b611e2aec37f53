/*
 * Constructed public-key template under tag 7F49, decoded from a buffer slice or assembled from
 * given elements; RsaPublicKeyTemplate narrows the accepted child tags.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class PublicKeyTemplate extends Template {
	private static Tag TAG=new Tag(0x7f49);

	public PublicKeyTemplate(byte[] data,int offset,int length) {
		super(TAG, data, offset, length);
	}

	public PublicKeyTemplate(DataElement[] elems) {
		super(TAG, elems);
	}
}
