/*
 * Holds a file reference under tag 0x81, using the encoding inherited from ImplicitFileReference,
 * from an int id or decoded bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.ImplicitFileReference;

public class FileReference extends ImplicitFileReference {
	public static final BerTag TAG = new BerTag(0x81);

	public FileReference(int id) {
		super(TAG, id);
	}

	public FileReference(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}
