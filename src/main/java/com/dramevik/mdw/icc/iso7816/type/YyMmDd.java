/*
 * Holds a date as a two-digit year, month and day and writes it as three BCD bytes; the values can
 * be given directly, read from an array, or decoded from BCD.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

// ===========================================================================
// class YyMmDd
// ===========================================================================
public class YyMmDd extends DataElement
{
   private int year;
   private int month;
   private int day;

   public YyMmDd(final Tag tag, final int year,
      final int month, final int day)
   {
      super(tag);
      this.year = year;
      this.month = month;
      this.day = day;
   }

   public YyMmDd(final Tag tag, final byte[] array)
   {
      super(tag);
      // The three fields come from CrtTemplate.readShort at offsets 0, 2 and 4, not from BCD
      // bytes, and this constructor does not check the array length.
      this.year = CrtTemplate.readShort(array, 0);
      this.month = CrtTemplate.readShort(array, 2);
      this.day = CrtTemplate.readShort(array, 4);
   }

   // decodes three BCD bytes: year, month, day
   public YyMmDd(final Tag tag, final byte[] array, int offset,
      final int length)
   {
      super(tag);
      if (length != 3)
      {
         throw new RuntimeException("format");
      }
      // Each byte gives its high nibble times ten plus its low nibble, so 0x24 gives 24; nibbles
      // above 9 are not rejected, so 0x1A gives 20.
      this.year = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f);
      offset++;
      this.month = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f);
      offset++;
      this.day = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f);
   }

   @Override
   public int getBerValue(final byte[] buffer, int offset)
   {
      // Only the last two decimal digits are kept, so year 2024 becomes 0x24 and a four-digit year
      // does not survive a round trip.
      buffer[offset++] = (byte) (((year / 10) % 10 << 4) | (year % 10));
      buffer[offset++] = (byte) (((month / 10) % 10 << 4) | (month % 10));
      buffer[offset++] = (byte) (((day / 10) % 10 << 4) | (day % 10));
      return offset;
   }

   @Override
   public int getBerValueLength()
   {
      return 3;
   }

   public int getDay()
   {
      return day;
   }

   public int getMonth()
   {
      return month;
   }

   public int getYear()
   {
      return year;
   }

}
