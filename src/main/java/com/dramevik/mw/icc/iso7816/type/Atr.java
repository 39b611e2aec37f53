/*
 * Holds answer-to-reset bytes, copying the array when built from bytes and on every getBytes call,
 * so changes to caller arrays don't reach the stored bytes.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.util.ByteArrays;

public class Atr
{
    public byte[] data;

    public Atr( byte[] atr )
    {
        this.data = atr.clone();
    }

    public Atr( String atr )
    {
        this.data = ByteArrays.fromHexString( atr );
    }

    public byte[] getBytes()
    {
        return this.data.clone();
    }
}
