package com.dramevik.mdw.icc.iso7816.type;

//=============================================================================
// class ControlTag
//
// A control tag packs a tag kind, a data format and a number into one byte.
//=============================================================================
public final class ControlTag
{
   private TagKind kind;
   private DataFormat format;
   private int number;
   private boolean constructed;

   public static final ControlTag OR_TAG;

   static
   {
      // These two instances are built and discarded; only OR_TAG is kept.
      new ControlTag(TagKind.ONCE);
      OR_TAG = new ControlTag(TagKind.OR);
      new ControlTag(TagKind.AND);
   }

   //--------------------------------------------------------------------------
   // for an optional putative tag and empty tag lists
   //--------------------------------------------------------------------------
   public ControlTag()
   {
      this.kind = TagKind.ONCE;
      this.format = DataFormat.INVALID;
      this.number = 1;
   }

   private ControlTag(final TagKind kind)
   {
      this.kind = kind;
      this.format = DataFormat.INVALID;
      this.number = 1;
   }

   // value is expected to be in the range 0x00 --> 0xFF, otherwise a
   // RuntimeException is thrown
   public ControlTag(final int value)
   {
      if (value < 0 || value > 255)
      {
         throw new RuntimeException("range");
      }

      // Bit 0x80 marks the tag as constructed; getValue puts it back unchanged.
      if ((value & 0x80) != 0)
      {
         this.constructed = true;
      }

      // Bits 0x60 select the kind, and all four values are covered, so kind is never left null.
      switch (value & 0x60)
      {
         case 0x00:
            this.kind = TagKind.ONCE;
            break;
         case 0x20:
            this.kind = TagKind.PROPRIETARY;
            break;
         case 0x40:
            this.kind = TagKind.OR;
            break;
         case 0x60:
            this.kind = TagKind.AND;
            break;
      }

      // Bit 0x10 is the only format bit; any other value of it falls back to INVALID.
      this.format = (value & 0x10) != 0
         ? DataFormat.LONG_PRIVATE_CONSTRUCTED
         : DataFormat.INVALID;

      // The low nibble gives a number from 0 to 15.
      this.number = (value & 0x0F);
   }

   //--------------------------------------------------------------------------
   // return the integer version of the control tag
   //--------------------------------------------------------------------------
   public final int getValue()
   {
      // Rebuilds the byte from the same bit fields as the int constructor, so new
      // ControlTag(v).getValue() returns v for any v in 0..255.
      return (this.constructed ? 0x80 : 0x00)
         | this.kind.bits
         | this.format.bits
         | this.number;
   }

   //--------------------------------------------------------------------------
   // kind of the tag: a simple optional putative tag, a proprietary tag or
   // an "or" / "and" combination
   //--------------------------------------------------------------------------
   public enum TagKind
   {
      ONCE(0x00),         // ONCE = 0b00000000 = 0x00
      PROPRIETARY(0x20),  // PROPRIETARY = 0b00100000 = 0x20
      OR(0x40),           // OR = 0b01000000 = 0x40
      AND(0x60);          // AND = 0b01100000 = 0x60

      /**
       * These bit masks must not overlap the 0x80, 0x10 and 0x0F fields, or getValue would mix the
       * fields.
       */
      public int bits;

      TagKind(final int bits)
      {
         this.bits = bits;
      }
   }

   //--------------------------------------------------------------------------
   // format of the tag (the only form supported here is long private format)
   //--------------------------------------------------------------------------
   public enum DataFormat
   {
      INVALID(0x00),                    // INVALID = 0b00000000 = 0x00
      LONG_PRIVATE_CONSTRUCTED(0x10);   // LONG_PRIVATE_CONSTRUCTED
                                        // = 0b00010000 = 0x10
      public int bits;

      DataFormat(final int bits)
      {
         this.bits = bits;
      }
   }
}
