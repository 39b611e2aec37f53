/*
 * Base for octet-string elements that carry file identifiers; subclasses choose the tag and supply
 * the value as an int FID, as raw bytes or as a buffer range.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.util.ByteArrays;

public abstract class ImplicitFileReference extends ImplicitOctetString {

    public static final int FID_MF = 0x3F00;
    public static final int FID_CURRENT_EF = 0x0000;
    public static final int FID_CURRENT_DF = 0x3FFF;
    public static final int FID_RFU = 0xFFFF;

    public ImplicitFileReference(BerTag berTag, int fid) {
        // The FID is formatted as at least four hex digits, so leading zeros are kept and it gives
        // at least two bytes.
        super(berTag, ByteArrays.fromHexString(String.format("%04x", fid)));
    }

    public ImplicitFileReference(BerTag berTag, byte[] moreData) {
        super(berTag, moreData);
    }

    public ImplicitFileReference(BerTag berTag, byte[] buffer, int valueOffset, int valueLength) {
        super(berTag, buffer, valueOffset, valueLength);
    }

    public byte[] getAbsolutePath() {
        byte[] buffer = new byte[getBerValueLength()];

        getBerValue(buffer, getLength() - getBerValueLength());

        return buffer;
    }

    /**
     * Copies the value out and reads the short from its last two bytes, so a four-byte path yields
     * its final FID; the value needs at least two bytes, or the index goes negative.
     */
    public int getFid() {
        byte[] buffer = new byte[getBerValueLength()];

        getBerValue(buffer, 0);

        return ByteArrays.getShort(buffer, buffer.length - 2);
    }
}
