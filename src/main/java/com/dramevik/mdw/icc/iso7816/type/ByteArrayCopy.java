package com.dramevik.mdw.icc.iso7816.type;

//=============================================================================
// class ByteArrayCopy
//
// Keeps a private copy of an array and hands out copies of it.
//=============================================================================
public final class ByteArrayCopy
{
   private byte[] data;

   /**
    * The source is cloned here and on every read, so neither the caller's array nor a returned
    * array can change the stored bytes.
    */
   public ByteArrayCopy(final byte[] source)
   {
      this.data = source.clone();
   }

   public final byte[] getData()
   {
      return data.clone();
   }
}
