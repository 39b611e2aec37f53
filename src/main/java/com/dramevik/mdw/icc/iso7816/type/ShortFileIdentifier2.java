package com.dramevik.mdw.icc.iso7816.type;

// ===========================================================================
// enum ShortFileIdentifier2
// ===========================================================================
/**
 * ShortFileIdentifier2 provides constants for the
 * short references used to easily select any of the ISO2 elementary files.
 */
public enum ShortFileIdentifier2
{
      EF1, EF2, EF3, EF4, EF5, EF6, EF7, EF8, EF9, EF10, EF11, EF12,  EF13, EF14,
      EF15, EF16, EF17, EF18, EF19, EF20, EF21, EF22, EF23, EF24, EF25, EF26,
      EF27, EF28, EF29, EF30;

   public static ShortFileIdentifier2 fromSfi(final int value) {
      // Only SFIs 1 to 30 are valid; 0 and 31 are rejected, and EF1 is at index 0, so fromSfi(5)
      // returns EF5.
      if ((value > 0) && (value <= 30)) {
         return values()[value - 1];
      } else {
         throw new RuntimeException("sfi");
      }
   }


}
