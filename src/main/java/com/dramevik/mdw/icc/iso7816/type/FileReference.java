/*
 * Puts a file reference under tag 0x51, either built from an int fid or decoded from a buffer
 * slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

public class FileReference extends ImplicitFileReference {
    public static final Tag tag = new Tag(0x51);
    
    public FileReference(int fid) {
        super(tag, fid);
    }
    
    public FileReference(byte[] b, int o, int l) {
        super(tag, b, o, l);
    }
}
