/*
 * Represents an ASN.1 object identifier as a list of integer arcs, built from dotted text or from
 * BER value bytes. The byte constructor decodes base-128 subidentifiers and splits the first one
 * into two arcs. getBerValue and getBerValueLength reverse this: they merge the first two arcs as
 * first*40+second and emit seven bits per byte. equals and hashCode depend only on the arc list,
 * so instances with the same arcs are equal however they were built.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.ArrayList;
import java.util.List;

public class Oid extends DataElement {
    
    /**
     * Universal tag number 6; UniversalDataElementFactory registers Oid under it.
     */
    public static final BerTag TAG = new BerTag(6);

    /**
     * Arcs in order; getBerValue and getBerValueLength read elements 0 and 1, so encoding needs at
     * least two arcs.
     */
    public List<Integer> idList;

    public Oid(List<Integer> idList) {
        super(TAG);

        this.idList = idList;
    }

    public Oid(byte[] b, int off, int len) {
        super(TAG);

        // A set high bit on the final byte means the last subidentifier never terminates, so the
        // value is rejected before any parsing.
        if (b[off + len - 1] < 0)   // check the last character of the OID
            throw new RuntimeException("invalid last");

        idList = new ArrayList<>();

        boolean first = true;
        // True when the next byte begins a new subidentifier; a leading 0x80 there is an empty
        // seven-bit group and is refused.
        boolean start = true;   // validation of high-order groups of 7 bits
        int tmpId = 0;

        for (int p = off ; p < off + len ; ++p) {
            if (b[p] < 0) {
                if (start && b[p] == (byte)0x80)
                    throw new RuntimeException("invalid byte @" + p);
                // Continuation byte: shift the running value and append this byte's low seven
                // bits.
                tmpId = (tmpId << 7) | (b[p] & 0x7F);
                start = false;
            }
            else {
                if (first) {
                    first = false;

                    // first sub-identifier contains the first TWO object identifier elements
                    tmpId = (tmpId << 7) | (b[p] & 0x7F);

                    // Example: a first subidentifier of 85 gives y=5, x=2, so arcs 2.5; 180 gives
                    // y=20, x=4, which the next step turns into 2.100.
                    int y = tmpId % 40;
                    int x = (tmpId - y) / 40;

                    // The first arc can only be 0, 1 or 2, so any quotient above 2 is folded back
                    // into the second arc.
                    if (x > 2) {
                        y += (x - 2) * 40;
                        x = 2;
                    }

                    idList.add(x);
                    idList.add(y);
                }
                else
                    idList.add((tmpId << 7) | (b[p] & 0x7F));

                // The subidentifier is complete; restart accumulation for the next one.
                tmpId = 0;

                if (p < off + len - 1)
                    start = true;
            }
        }
    }

    public Oid(String oid) {
        super(TAG);

        // Accepts only digits separated by single dots, such as 1.2.840; Integer.parseInt still
        // throws NumberFormatException for an arc beyond int range.
        if (!oid.matches("(\\d+\\.)*\\d+"))
            throw new RuntimeException("format");

        idList = new ArrayList<>();
        for (String s : oid.split("\\."))
            idList.add(Integer.parseInt(s));
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Oid))
            return false;

        return idList.equals(((Oid)o).idList);
    }

    @Override
    public int getBerValue(byte[] b, int off) {
        // first identifier
        int tmpId = idList.get(0) * 40 + idList.get(1);
        // The branch sets the byte count: up to 7 bits take one byte, 14 bits two and 21 bits
        // three, and every byte except the last carries the 0x80 continuation flag.
        if (tmpId <= 0x0000007F)
            b[off++] = (byte)(tmpId & 0x7F);
        else if (tmpId <= 0x00003FFF) {
            // Example: 840 = 6*128 + 72 is written as 0x86 then 0x48; the byte cast drops the
            // higher bits of each group.
            b[off++] = (byte)(0x80 | (tmpId >> 7));
            b[off++] = (byte)(0x7F & tmpId);
        }
        else if (tmpId <= 0x001FFFFF) {
            b[off++] = (byte)(0x80 | (tmpId >> 14));
            b[off++] = (byte)(0x80 | (tmpId >> 7));
            b[off++] = (byte)(0x7F & tmpId);
        }

        // other identifiers
        for (int id: idList.subList(2, idList.size())) {
            tmpId = id;

            if (tmpId <= 0x0000007F)
                b[off++] = (byte)(tmpId & 0x7F);
            else if (tmpId <= 0x00003FFF) {
                b[off++] = (byte)(0x80 | (tmpId >> 7));
                b[off++] = (byte)(0x7F & tmpId);
            }
            else if (tmpId <= 0x001FFFFF) {
                b[off++] = (byte)(0x80 | (tmpId >> 14));
                b[off++] = (byte)(0x80 | (tmpId >> 7));
                b[off++] = (byte)(0x7F & tmpId);
            }
        }

        // Offset just past the last byte written.
        return off;
    }

    @Override
    public int getBerValueLength() {
        int len = 0;

        // first identifier
        int tmpId = idList.get(0) * 40 + idList.get(1);
        // A combined first value of zero still takes one byte.
        do {
            // Counts seven-bit groups: 840 shifts to 6 and then to 0, giving two bytes, which
            // matches getBerValue.
            tmpId >>= 7;
            ++len;
        } while (tmpId != 0);

        // other identifiers (a zero identifier still takes one byte)
        for (int id: idList.subList(2, idList.size())) {
            boolean counted = false;
            tmpId = id;

            // counted forces at least one pass, so an arc of zero still adds one byte.
            while (!counted || tmpId != 0) {
                counted = true;

                tmpId >>= 7;
                ++len;
            }
        }

        return len;
    }

    public List<Integer> getIdList() {
        return idList;
    }

    @Override
    public int hashCode() {
        return idList.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int maxIdx = idList.size() - 1;

        // Joins the arcs with dots, so [1, 2, 840] gives "1.2.840"; the last arc is appended
        // without a trailing dot.
        for (int i = 0 ; i < maxIdx ; ++i)
            sb.append(idList.get(i)).append('.');

        sb.append(idList.get(maxIdx));

        return sb.toString();
    }

}
