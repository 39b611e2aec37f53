package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Tag;

//=============================================================================
// class BerElement
//
// A BerElement is used to encode a tag/length of an ASN.1 object.
//=============================================================================
public abstract class BerElement
{
   protected Tag tag;

   public BerElement(final Tag tag)
   {
      this.tag = tag;
   }

   // return the length of the BER tag and its length
   public abstract int encodedLength();

   // encode the BER tag and its length and return the new offset
   public abstract int encode(byte[] data, final int offset);
}
