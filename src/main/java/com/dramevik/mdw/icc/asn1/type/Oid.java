/*
 * Models an object identifier as a list of integer arcs, built from a dotted string, a caller's
 * list or BER value bytes. The byte constructor splits base-128 groups and unfolds the first value
 * into two arcs, and getBerValue and getBerValueLength fold them back and must agree on the byte
 * count.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.ArrayList;
import java.util.List;

public class Oid extends DataElement {

  public static final Tag TAG = new Tag(0x06);
  private List<Integer> ids;

  public Oid(final String str) {
    super(Oid.TAG);
    // Accepts only digit groups joined by single dots, so "1.2.840" passes while "1..2" or ".1"
    // throws; parseInt still throws for an arc beyond int range.
    if (!str.matches("(\\d+\\.)*\\d+")) {
      throw new RuntimeException("format");
    }
    this.ids = new ArrayList<Integer>();
    String[] substrs = str.split("\\.");
    for (String substr : substrs) {
      this.ids.add(Integer.parseInt(substr));
    }
  }

  public Oid(final List<Integer> ids) {
    super(Oid.TAG);
    // The list is kept as given, so later changes the caller makes to it show through this element
    // and getIdList.
    this.ids = ids;
  }

  public Oid(final byte[] buf, final int offset, final int len) {
    super(Oid.TAG);
    // Some bytes must be subtracted from child arc if "too big".
    int toSub = 0;
    int val = 0;
    boolean first = true;
    boolean zero = true;
    int end = offset + len - 1;
    // The last byte must have its high bit clear, so that the final arc is terminated.
    if (buf[end] < 0) {
      throw new RuntimeException("invalid last");
    }
    this.ids = new ArrayList<Integer>();
    for (int i = offset; i < len + offset; i++) {
      if (buf[i] >= 0) {
        if (first) {
          // Decode the first two identifiers.
          val = (val << 7) | (buf[i] & 0x7F);
          // The first value splits as 40 times the root plus the second arc: 0x2A (42) gives root
          // 1 and arc 2.
          toSub = val % 40;
          val = (val - toSub) / 40;
          // In case we come up with too big a root identifier (should be at most 2).
          if (val > 2) {
            // A root above 2 moves its surplus into the second arc: first value 128 gives 3 and 8,
            // which becomes 2 and 48.
            toSub += 40 * (val - 2);
            val = 2;
          }
          this.ids.add(val);
          this.ids.add(toSub);
          first = false;
        } else {
          this.ids.add((val << 7) | (buf[i] & 0x7F));
        }
        if (i < end) {
          val = 0;
          zero = true;
        }
      } else {
        // Rejects 0x80 as the first byte of an arc, because it would add a leading zero group.
        if (zero && buf[i] == (byte) 0x80) {
          throw new RuntimeException("invalid byte @" + i);
        }
        // Each continuation byte shifts in 7 bits: 0x86 0x48 gives 6*128 + 72 = 840.
        val = (val << 7) | (buf[i] & 0x7F);
        zero = false;
      }
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (o != null && o instanceof Oid) {
      return this.ids.equals(((Oid) o).ids);
    } else {
      return false;
    }
  }

  @Override
  public int getBerValue(final byte[] dst, int offset) {
    // First byte is the combination of first two identifiers.
    List<Integer> oids = this.ids;
    int root = oids.get(0);
    int ident = oids.get(1);
    int first = root * 40 + ident;
    if (first <= 0x7F) {
      dst[offset++] = (byte) (first & 0x7F);
    } else if (first <= 0x3FFF) {
      // Uses the two-byte form for 0x80 to 0x3FFF: 840 writes 0x86 then 0x48.
      dst[offset++] = (byte) ((first >> 7) | 0x80);
      dst[offset++] = (byte) (first & 0x7F);
    } else if (first <= 0x1FFFFF) {
      dst[offset++] = (byte) ((first >> 14) | 0x80);
      dst[offset++] = (byte) (((first >> 7) & 0x7F) | 0x80);
      dst[offset++] = (byte) (first & 0x7F);
    }

    // All other bytes.
    for (int i = 2; i < this.ids.size(); i++) {
      int val = oids.get(i);
      if (val <= 0x7F) {
        dst[offset++] = (byte) (val & 0x7F);
      } else if (val <= 0x3FFF) {
        dst[offset++] = (byte) ((val >> 7) | 0x80);
        dst[offset++] = (byte) (val & 0x7F);
      } else if (val <= 0x1FFFFF) {
        dst[offset++] = (byte) ((val >> 14) | 0x80);
        dst[offset++] = (byte) (((val >> 7) & 0x7F) | 0x80);
        dst[offset++] = (byte) (val & 0x7F);
      }
    }
    return offset;
  }

  @Override
  public int getBerValueLength() {
    // A first pair encoding to 0 (0.0) still takes one byte, as getBerValue writes it.
    int v = this.ids.get(0) * 40 + this.ids.get(1);
    int n = 0;
    // Counts the 7-bit groups of each value: 840 shifts to 6 and then to 0, so it takes two bytes.
    do {
      v >>= 7;
      n++;
    } while (v != 0);
    List<Integer> oids = this.ids;
    for (int i : oids.subList(2, oids.size())) {
      v = i;
      // A zero identifier still takes one byte.
      boolean pending = (v == 0);
      while (pending || v != 0) {
        v >>= 7;
        n++;
        pending = false;
      }
    }
    return n;
  }

  public List<Integer> getIdList() {
    return this.ids;
  }

  @Override
  public int hashCode() {
    return this.ids.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Joins the arcs with dots and appends the last arc without a trailing dot.
    int last = this.ids.size() - 1;
    for (int i = 0; i < last; i++) {
      sb.append(this.ids.get(i));
      sb.append('.');
    }
    sb.append(this.ids.get(last));
    return sb.toString();
  }
}
