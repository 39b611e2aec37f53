/*
 * Normalises raw single, double or triple DES key material into JCE-ready byte arrays with odd
 * parity in every byte. norm24 and norm8 copy the requested range into a new array, and
 * setParities then rewrites each byte through the precomputed adjusted table.
 */
package com.dramevik.mw.icc.util;

public class DesKeys
{
  // Returns a 24-byte normalized key
  //
  // keyBytes must have 8, 16 or 24 bytes.
  //
  // parity bytes are set to odd parity
  //
  // If keyBytes has 8 bytes then output contains a sequence of 3 equal keys
  // If keyBytes has 16 bytes then output contains a sequence of 2 keys where the first key repeats
  public static byte[] norm24(byte[] keyBytes)
  {
    return norm24(keyBytes, 0, keyBytes.length);
  }


  // Returns a 24-byte normalized key
  //
  // keyBytes must have 8, 16 or 24 bytes.
  //
  // parity bytes are set to odd parity
  //
  // If keyBytes has 8 bytes then output contains a sequence of 3 equal keys
  // If keyBytes has 16 bytes then output contains a sequence of 2 keys where the first key repeats
  public static byte[] norm24(byte[] keyBytes, int offset, int length)
  {
    if(length != 8 && length != 16 && length!= 24) throw new RuntimeException("length");
    byte[] key24= new byte[24];
    switch (length) {
      case 16:
        System.arraycopy(keyBytes, offset, key24, 0, 16);
        // Parity is fixed before the first 8 bytes are copied to the end, so K1K2 becomes K1K2K1
        // with every copy already adjusted.
        setParities(key24, 0, 16);
        System.arraycopy(key24, 0, key24, 16, 8);
        break;
      case  8:
        System.arraycopy(keyBytes, offset, key24, 0, 8);
        // One adjusted 8-byte key is copied twice, giving K1K1K1.
        setParities(key24, 0, 8);
        System.arraycopy(key24, 0, key24, 8, 8);
        System.arraycopy(key24, 0, key24, 16, 8);
        break;
      case 24:
        System.arraycopy(keyBytes, offset, key24, 0, 24);
        setParities(key24, 0, 24);
        break;
    }
    return key24;
  }


  // keyBytes must have 8 bytes.
  // Returns an 8-byte normalized key
  //
  // parity bytes are set to odd parity
  public static byte[] norm8(byte[] keyBytes)
  {
    return norm8(keyBytes, 0, keyBytes.length);
  }


  // keyBytes must have 8 bytes.
  // Returns an 8-byte normalized key
  //
  // parity bytes are set to odd parity
  public static byte[] norm8(byte[] keyBytes, int offset, int length)
  {
    if(length != 8) throw new RuntimeException("length");
    byte[] key8= new byte[8];
    System.arraycopy(keyBytes, offset, key8, 0, 8);
    setParities(key8, 0, 8);
    return key8;
  }


  /**
   * Maps each byte value to the same top 7 bits with the low bit chosen so the total number of 1
   * bits is odd. For example, 0x00 becomes 0x01 and 0x03 becomes 0x02. The table is public and
   * mutable, and setParities reads it directly.
   */
  public static byte[] adjusted= new byte[256];
  static {
    for(int i= 0; i <= 0xff; i++) {
      adjusted[i]= (byte)(
        (i & 0xfe) // Remove LSB, which is a parity bit
        | ((i >> 7) & 1) ^ ((i >> 6) & 1) ^ ((i >> 5) & 1) ^ ((i >> 4) & 1)
        ^ ((i >> 3) & 1) ^ ((i >> 2) & 1) ^ ((i >> 1) & 1) ^ 1);
    }
  }


  public final static void setParities(byte[] key, int offset, int length)
  {
    for(int i= 0; i < length; i++) {
      // Masking with 0xff turns a negative byte into an index from 0 to 255, and the key is
      // changed in place.
      key[offset+i]= adjusted[0xff & key[offset+i]];
    }
  }
}
