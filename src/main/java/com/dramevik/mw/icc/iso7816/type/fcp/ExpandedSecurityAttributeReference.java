/*
 * Holds a tag 0x8b value in one of three shapes and converts it to and from raw value bytes: a
 * lone record number, a file identifier plus a record number, or a file identifier plus a list of
 * byte pairs. Which of fid and data are non-null decides both the layout getBerValue writes and
 * the size getBerValueLength reports.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.ArrayList;
import java.util.List;

public class ExpandedSecurityAttributeReference extends DataElement {
    public ExpandedSecurityAttributeReference(int recno) {
        super(TAG);
        this.recno = recno;
    }

    public ExpandedSecurityAttributeReference(int fid, int recno) {
        super(TAG);
        this.fid = fid;
        this.recno = recno;
    }

    public ExpandedSecurityAttributeReference(int fid, List<Pair> data) {
        super(TAG);
        this.fid = fid;
        this.data = data;
    }

    /**
     * The slice length picks the shape. One byte is a record number, and three bytes are a
     * big-endian fid followed by a record number. Any other even length is a fid followed by
     * (seid, arrByte) pairs, so 01 02 03 04 05 06 gives fid 0x0102 and pairs (3,4),(5,6).
     */
    public ExpandedSecurityAttributeReference(byte[] bytes, int offset, int length) {
        super(TAG);
        Integer recno = null;
        switch (length) {
            case 1:
                recno = Byte.toUnsignedInt(bytes[offset]);
                break;
            case 3:
                fid = (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
                recno = Byte.toUnsignedInt(bytes[offset + 2]);
                break;
            default:
                // Odd lengths other than 1 and 3 cannot split into a two-byte fid plus whole
                // pairs.
                if ((length & 1) != 0) {
                    throw new RuntimeException("length");
                }
                fid = (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
                List<Pair> data = new ArrayList<>();
                for (int pos = 2; pos < length; pos += 2) {
                    data.add(new Pair(Byte.toUnsignedInt(bytes[offset + pos]),
                            Byte.toUnsignedInt(bytes[offset + pos + 1])));
                }
                this.data = data;
                break;
        }
        this.recno = recno;
    }

    @Override
    public int getBerValue(byte[] bytes, int offset) {
        if (fid != null) {
            bytes[offset++] = (byte) (fid >> 8);
            bytes[offset++] = fid.byteValue();
        }
        // With no pair list, the single record-number byte follows the optional fid, so recno must
        // be set on this path.
        if (data == null) {
            bytes[offset++] = (byte) (int) recno;
        } else {
            for (Pair pair : data) {
                bytes[offset++] = (byte) pair.seid;
                bytes[offset++] = (byte) pair.arrByte;
            }
        }
        return offset;
    }

    @Override
    public int getBerValueLength() {
        return fid == null && data == null ? 1 :
                fid != null && data == null ? 3 :
                        2 + 2 * data.size();
    }

    public class Pair {
        public Pair(int seid, int arrByte) {
            this.seid = seid;
            this.arrByte = arrByte;
        }

        public int seid;
        public int arrByte;
    }

    public static final BerTag TAG = new BerTag(0x8b);
    public Integer fid, recno;
    public List<Pair> data;
}
