/*
 * Encodes a constructed BER element as its tag, then a definite length taken from the nested
 * content list, then that content itself; encodedLength predicts the byte count that encode
 * writes.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.Length;
import com.dramevik.mdw.icc.asn1.type.Tag;

//=============================================================================
// class ConstructedElement
//
// A ConstructedElement is used to encode the tag and the length of a
// constructed BER element (i.e. not primitive).
// The class extends BerElement class.
//=============================================================================
public final class ConstructedElement extends BerElement
{
   private ExtendedHeaderList content;

   public ConstructedElement(final Tag tag, final ExtendedHeaderList content)
   {
      super(tag);
      if(!tag.isConstructed())
      {
         throw new RuntimeException();
      }
      this.content = content;

   }

   @Override
   public final int encodedLength()
   {
      int length;
      int contentLength = this.content.getBerValueLength();

      // The length octets follow the BER definite form: up to 127 fits in one byte, up to 255
      // needs 0x81 plus one byte, and up to 0xFFFF needs 0x82 plus two, so 300 content bytes gives
      // 3.
      if (contentLength <= 127)
      {
         length = 1;
      }
      else if (contentLength <= 255)
      {
         length = 2;
      }
      else if (contentLength <= 0xFFFF)
      {
         length = 3;
      }
      else
      {
         throw new RuntimeException();
      }

      return this.tag.length() + length + contentLength;
   }

   @Override
   public final int encode(byte[] data, int offset)
   {
      int contentLength = this.content.getBerValueLength();
      int offsetAux = tag.write(data, offset);

      offsetAux = new Length(contentLength).write(data, offsetAux);

      // The content writes its own value bytes and returns the offset after them, which becomes
      // the result.
      offsetAux = this.content.getBerValue(data, offsetAux);

      return offsetAux;
   }
}
