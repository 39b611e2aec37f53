/*
 * Command with INS 0E, passed to ModifyBinaryApdu with a start index and a data field holding the
 * end index.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class EraseBinaryApdu extends ModifyBinaryApdu {
    public static final int INS = 0x0e;

    /**
     * Requires startIndex < endIndex <= 0xFFFF and then encodes endIndex as two big-endian bytes.
     * For example, start 0x10 and end 0x0200 give 02 00. startIndex is only checked here, not
     * encoded.
     */
    public static final byte[] cdata(int startIndex, int endIndex){
        if((endIndex <= startIndex) || (endIndex > 0xffff))
            throw new RuntimeException();

        return new byte[] {
          (byte) (endIndex >> 8), (byte) endIndex
        };
    }

    public EraseBinaryApdu(int startIndex, int endIndex){
        super(Cls.CLS_00, INS, startIndex, cdata(startIndex, endIndex));
    }

    public EraseBinaryApdu(Cls cls, Sfi sfi, int startIndex, int endIndex){
        super(cls, INS, sfi, startIndex, cdata(startIndex, endIndex));
    }

    /**
     * Passes an empty data field, so no end index is sent.
     */
    public EraseBinaryApdu(Sfi sfi, int startIndex){
        super(Cls.CLS_00, INS, sfi, startIndex, new byte[] {
        });
    }

    public EraseBinaryApdu(Sfi sfi, int startIndex, int endIndex){
        super(Cls.CLS_00, INS, sfi, startIndex, cdata(startIndex, endIndex));
    }
}
