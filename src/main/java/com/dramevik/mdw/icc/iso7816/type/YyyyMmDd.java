/*
 * Holds a date with a four-digit year and reads or writes it as four BCD bytes, two for the year
 * and then one each for the month and the day.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

// ===========================================================================
// class YyyyMmDd
// ===========================================================================
public class YyyyMmDd extends DataElement
{
   private int year;
   private int month;
   private int day;

   public YyyyMmDd(final Tag tag, final int year,
      final int month, final int day)
   {
      super(tag);
      this.year = year;
      this.month = month;
      this.day = day;
   }

   public YyyyMmDd(final Tag tag, final byte[] array, int offset,
      final int length)
   {
      super(tag);
      if (length != 4)
      {
         throw new RuntimeException("format");
      }
      // The first two bytes give the four digits of the year, so 0x20 0x24 yields 2000 + 0 + 20 +
      // 4 = 2024; the month and the day are each the high nibble times ten plus the low nibble.
      this.year =
         ((array[offset] & 0xf0) >> 4) * 1000 + (array[offset] & 0x0f) * 100;
      offset++;
      this.year +=
         ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f);
      offset++;
      this.month = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f);
      offset++;
      this.day = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f);
   }

   @Override
   public int getBerValue(final byte[] buffer, int offset)
   {
      // The year digits are split by division, so 2024 gives (2<<4)|0 = 0x20 and then (2<<4)|4 =
      // 0x24; only the last four digits survive, and exactly getBerValueLength() bytes are
      // written.
      buffer[offset++] =
         (byte) (((year / 1000) % 10 << 4) | ((year / 100) % 10));
      buffer[offset++] = (byte) (((year / 10) % 10 << 4) | (year % 10));
      buffer[offset++] = (byte) (((month / 10) % 10 << 4) | (month % 10));
      buffer[offset++] = (byte) (((day / 10) % 10 << 4) | (day % 10));
      return offset;
   }

   @Override
   public int getBerValueLength()
   {
      return 4;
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
