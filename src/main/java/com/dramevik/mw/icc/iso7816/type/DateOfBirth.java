/*
 * Date element under BER tag 0x5F2B, built through YyyyMmDd either from encoded bytes or from
 * year, month and day.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;

public class DateOfBirth extends YyyyMmDd {

  public static final BerTag TAG = new BerTag(0x5F2B);

  public DateOfBirth(byte[] bytes, int offset, int length) { super(TAG, bytes, offset, length); }

  public DateOfBirth(int year, int month, int day) { super(TAG, year, month, day); }
}
