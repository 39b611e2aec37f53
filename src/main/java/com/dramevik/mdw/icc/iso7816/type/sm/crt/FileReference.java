/*
 * Holds a file reference under tag 0x81. It is built from an int or by decoding vlen bytes of
 * value from voffset.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.ImplicitFileReference;

public class FileReference extends ImplicitFileReference {
	public static final Tag tag = new Tag(0x81);

	public FileReference(int value) {
		super(tag, value);
	}

	public FileReference(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}
