package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Length;
import com.dramevik.mdw.icc.asn1.type.Tag;

//=============================================================================
// class PrimitiveElement
//
// A PrimitiveElement is used to encode the tag and the length of a
// primitive BER element (i.e. not constructed).
// The class extends BerElement class.
//=============================================================================
public final class PrimitiveElement extends BerElement
{
   private Length length;

   public PrimitiveElement(final Tag tag, final int length)
   {
      super(tag);

      // Constructed tags belong in ConstructedElement, so they are rejected here.
      if(tag.isConstructed())
      {
         throw new RuntimeException();
      }

      this.length = new Length(length);
   }

   @Override
   public final int encodedLength()
   {
      // Counts only the tag and the length bytes; the value itself is written by the caller after
      // encode.
      return this.tag.length() + this.length.size();
   }

   @Override
   public final int encode(byte[] data, int offset)
   {
      offset = this.tag.write(data, offset);
      offset = this.length.write(data, offset);

      return offset;
   }
}
