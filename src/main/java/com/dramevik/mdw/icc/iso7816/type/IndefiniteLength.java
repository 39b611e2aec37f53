/*
 * Encodes the header of a constructed BER element with indefinite length: the tag followed by the
 * single byte 0x80, so encodedLength is the tag size plus one.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

//=============================================================================
// class IndefiniteLength
//
// Such length can be used only for constructed objects.
//=============================================================================
public final class IndefiniteLength extends BerElement
{
   public IndefiniteLength(final Tag tag)
   {
      super(tag);

      if (!tag.isConstructed())
      {
         throw new RuntimeException();
      }
   }

   @Override
   public final int encodedLength()
   {
      return this.tag.length() + 1;
   }

   @Override
   public final int encode(byte[] data, final int offset)
   {
      int offsetAux = this.tag.write(data, offset);
      // Only the 0x80 marker is written here, with no content and no end-of-contents bytes.
      data[offsetAux] = (byte) 0x80;
      return offsetAux + 1;
   }
}
