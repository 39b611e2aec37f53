package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public abstract class ImplicitFileReference extends ImplicitOctetString {
    
    public ImplicitFileReference(Tag tag, int fid) {
        // The fid is turned into at least four hex digits, so it gives at least two bytes: 0x3F00
        // gives 3F 00.
        super(tag, CrtTemplate.fromHex(String.format("%04x", fid)));
    }
    
    public ImplicitFileReference(Tag tag, byte[] path) {
        super(tag, path);
    }

    public ImplicitFileReference(Tag tag, byte[] b, int o, int l) {
        super(tag, b, o, l);
    }
    
    /**
     * Copies the value into a buffer sized to the value; getLength() is the value length here, so
     * the offset is zero.
     */
    public byte[] getAbsolutePath() {
        byte[] ret = new byte[getBerValueLength()];
        int offset = getLength() - getBerValueLength();
        getBerValue(ret, offset);
        return ret;
    }

    /**
     * Takes the last two bytes of the value as the file identifier, so a value shorter than two
     * bytes cannot yield one.
     */
    public int getFid() {
        byte[] buf = new byte[getBerValueLength()];
        getBerValue(buf, 0);
        return CrtTemplate.readShort(buf, buf.length - 2);
    }
}
