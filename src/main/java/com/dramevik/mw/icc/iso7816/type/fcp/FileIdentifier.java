/*
 * Carries a file identifier as an integer data element under tag 0x83. It names constants for the
 * master file, current DF, current EF and RFU identifiers, and ready-made instances for the first
 * three; EfIdentifier checks against all four constants.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitShort;

public class FileIdentifier extends ImplicitShort {
    public FileIdentifier(int value) {
        super(TAG, value);
    }

    public FileIdentifier(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public static final int FID_MF = 0x3f00;
    public static final int FID_CURRENT_DF = 0x3fff;
    public static final int FID_CURRENT_EF = 0x0000;
    public static final int FID_RFU = 0xffff;

    public static final BerTag TAG = new BerTag(0x83);
    public static final FileIdentifier MF = new FileIdentifier(FID_MF);
    public static final FileIdentifier CURRENT_DF = new FileIdentifier(FID_CURRENT_DF);
    public static final FileIdentifier CURRENT_EF = new FileIdentifier(FID_CURRENT_EF);
}
