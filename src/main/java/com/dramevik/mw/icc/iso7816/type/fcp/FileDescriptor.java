/*
 * Models the descriptor element under tag 0x82 as one descriptor byte plus optional trailing
 * fields. That byte packs shareability, EF category and EF structure, or the DF marker, and is
 * followed by an optional data coding byte, record size and record count. The byte-slice
 * constructor decodes these fields, getBerValue re-encodes them, and getBerValueLength gives the
 * matching size of 1 to 6 bytes. Both writers choose the same one- or two-byte forms, so a decoded
 * value writes back at the same length. Null category and structure stand for a dedicated file,
 * and the static check bars a category on the two TLV structures.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.DataCodingByte;

public class FileDescriptor extends DataElement {
    /**
     * Bit 0x40 of the descriptor byte; its bits value is ORed straight into the encoded byte.
     */
    public enum Accessibility {
        NOT_SHAREABLE(0),
        SHAREABLE(0x40),
        ;

        Accessibility(int value) {
            this.bits = value;
        }

        public int bits;
    }

    /**
     * Bits 0x38 of the descriptor byte. The value 0x38 itself is DF_BITS, so no category uses it.
     */
    public enum EfCategory {
        WORKING_EF(0),
        INTERNAL_EF(8),
        PRO2(16),
        PRO3(24),
        PRO4(32),
        PRO5(40),
        PRO6(48),
        ;

        EfCategory(int value) {
            this.bits = value;
        }

        public int bits;
    }

    /**
     * The low three bits of the descriptor byte. The two TLV constants also carry DF_BITS (0x39
     * and 0x3a), so they encode with no category and decode through the DF branch.
     */
    public enum EfStructure {
        NO_INFO(0),
        TRANSPARENT(1),
        LINEAR_FIXED(2),
        LINEAR_FIXED_TLV(3),
        LINEAR_VARIABLE(4),
        LINEAR_VARIABLE_TLV(5),
        CYCLIC_FIXED(6),
        CYCLIC_FIXED_TLV(7),
        TLV_FOR_BER_TLV_DO(0x39),
        TLV_FOR_SIMPLE_TLV_DO(0x3a),
        ;

        EfStructure(int value) {
            this.bits = value;
        }

        public int bits;
    }

    public static final int DF_BITS = 0x38;
    /**
     * Throws when a category is paired with either TLV structure, because those structures already
     * fill the category bits 0x38.
     */
    public static void check(EfCategory category, EfStructure structure) {
        if(structure == EfStructure.TLV_FOR_BER_TLV_DO || structure == EfStructure.TLV_FOR_SIMPLE_TLV_DO) {
            if(category != null) {
                throw new RuntimeException();
            }
        }
    }

    /**
     *      Dedicated File
     */
    public FileDescriptor(Accessibility accessibility) {
        // Leaves dcb, category and structure null, so isDf is true and the encoding is the single
        // byte accessibility | 0x38, which is 0x38 or 0x78.
        super(TAG);
        this.accessibility = accessibility;
    }

    /**
     * EF constructors are not shareable. Those without a dcb parameter set WRITE_OR, so their
     * encoding is at least two bytes.
     */
    public FileDescriptor(EfCategory category, EfStructure structure) {
        super(TAG);
        check(category, structure);
        this.accessibility = Accessibility.NOT_SHAREABLE;
        this.category = category;
        this.structure = structure;
        this.dcb = DataCodingByte.WRITE_OR;
    }

    public FileDescriptor(EfStructure structure) {
        super(TAG);
        check(category, structure);
        this.accessibility = Accessibility.NOT_SHAREABLE;
        this.category = EfCategory.WORKING_EF;
        this.structure = structure;
        this.dcb = DataCodingByte.WRITE_OR;
    }

    public FileDescriptor(EfCategory category, EfStructure structure, DataCodingByte dcb) {
        super(TAG);
        check(category, structure);
        this.accessibility = Accessibility.NOT_SHAREABLE;
        this.category = category;
        this.structure = structure;
        this.dcb = dcb;
    }

    public FileDescriptor(EfCategory category, EfStructure structure, DataCodingByte dcb, int recordSize) {
        super(TAG);
        check(category, structure);
        this.accessibility = Accessibility.NOT_SHAREABLE;
        this.category = category;
        this.structure = structure;
        this.dcb = dcb;
        this.recordSize = recordSize;
    }

    public FileDescriptor(EfCategory category, EfStructure structure, DataCodingByte dcb, int recordSize, int numberOfRecord) {
        super(TAG);
        check(category, structure);
        this.accessibility = Accessibility.NOT_SHAREABLE;
        this.category = category;
        this.structure = structure;
        this.dcb = dcb;
        this.recordSize = recordSize;
        this.numberOfRecord = numberOfRecord;
    }

    /**
     * Decodes 1 to 6 bytes. For example, 02 21 00 14 0A gives a working EF with linear-fixed
     * structure, data coding byte 0x21, record size 20 and 10 records.
     */
    public FileDescriptor(byte[] bytes, int offset, int length) {
        super(TAG);
        if (length <= 0 || length > 6)
            throw new RuntimeException("length");

        int pos = offset;
        int contractEnd = offset + length;

        // The byte is sign-extended into b, but the tests only look at its low eight bits.
        int b = bytes[pos++];
        if ((b & RFU_BIT) != 0) throw new RuntimeException("RFU bit");
        this.accessibility = (b & Accessibility.SHAREABLE.bits) != 0x00 ? Accessibility.SHAREABLE : Accessibility.NOT_SHAREABLE;

        int bits = b & 0x3f;
        // When all three bits of 0x38 are set, low bits 0 give a plain DF and 1 or 2 give the two
        // TLV structures; any other low value throws.
        if ((bits & DF_BITS) == DF_BITS) {
            switch (bits & 7) {
                case 0:
                    this.category = null;
                    this.structure = null;
                    break;
                case 1:
                    this.category = null;
                    this.structure = EfStructure.TLV_FOR_BER_TLV_DO;
                    break;
                case 2:
                    this.category = null;
                    this.structure = EfStructure.TLV_FOR_SIMPLE_TLV_DO;
                    break;
                default:
                    throw new RuntimeException();
            }
        } else {
            // Each other value of bits & 0x38 (0 to 0x30) and of bits & 7 (0 to 7) matches exactly
            // one constant, so both fields are set on this path.
            for (EfCategory category : EfCategory.values()) {
                if ((bits & 0x38) == category.bits) {
                    this.category = category;
                    break;
                }
            }
            for (EfStructure structure : EfStructure.values()) {
                if ((bits & 7) == structure.bits) {
                    this.structure = structure;
                    break;
                }
            }
        }

        if (pos < contractEnd) {
            dcb = new DataCodingByte(bytes[pos++]);
            if (pos < contractEnd) {
                // With three or more bytes left, the record size takes two bytes and leaves one or
                // two bytes for the count. With one byte left, the size is that single byte. A
                // slice of length 4 therefore yields a two-byte size and no count.
                if ((contractEnd - pos) >= 2) {
                    recordSize = (bytes[pos] & 0xff) << 8 | bytes[pos + 1] & 0xff;
                    pos += 2;
                } else {
                    recordSize = bytes[pos++] & 0xff;
                }
                if (pos < contractEnd) {
                    // Only exactly two remaining bytes are read as a two-byte count; otherwise a
                    // single byte is read.
                    numberOfRecord = (contractEnd - pos) == 2
                            ? (bytes[pos] & 0xff) << 8 | bytes[pos + 1] & 0xff
                            : bytes[pos] & 0xff;
                }
            }
        }
    }

    @Override
    public int getBerValue(byte[] bytes, int offset) {

        // Rebuilds the descriptor byte, for example SHAREABLE with WORKING_EF and LINEAR_FIXED
        // gives 0x40 | 0 | 2 = 0x42.
        int contract = accessibility.bits;
        if (category != null) contract |= category.bits;
        if (structure != null) contract |= structure.bits;
        // TLV structures already include 0x38, so only the plain DF needs the marker added here.
        if (category == null && structure == null) contract |= DF_BITS;

        int pos = offset;
        bytes[pos++] = (byte) contract;
        // Record size and count are written only after a data coding byte, which matches
        // getBerValueLength and the decoder's order.
        if (dcb != null) {
            bytes[pos++] = (byte) dcb.getValue();
            if (recordSize != null) {
                // The size uses two bytes when it exceeds 255 or when a count follows, so the
                // decoder's three-or-more-left rule reads it back. For example, size 20 with count
                // 10 writes 00 14 0A.
                if (numberOfRecord != null || recordSize > 255) {
                    bytes[pos++] = (byte) (recordSize >> 8);
                    bytes[pos++] = (byte) recordSize.intValue();
                    if (numberOfRecord != null) {
                        if (numberOfRecord > 255) {
                            bytes[pos++] = (byte) (numberOfRecord >> 8);
                            bytes[pos++] = (byte) numberOfRecord.intValue();
                        } else {
                            bytes[pos++] = (byte) numberOfRecord.intValue();
                        }
                    }
                } else {
                    bytes[pos++] = (byte) recordSize.intValue();
                }
            }
        }
        return pos;
    }

    @Override
    public int getBerValueLength() {
        // Mirrors the branches of getBerValue: 1 byte for the descriptor, plus 1 for the dcb, plus
        // 1 or 2 for the size, plus 1 or 2 for the count.
        if (dcb == null) {
            // accessibility
            return 1;
        } else {
            if (recordSize == null) {
                return 2;
            } else if (recordSize <= 255 && numberOfRecord == null) {
                return 3;
            } else {
                if (numberOfRecord == null) {
                    return 4;
                } else {
                    return numberOfRecord <= 255 ? 5 : 6;
                }
            }
        }
    }

    public boolean isShareable() {
        return accessibility == Accessibility.SHAREABLE;
    }

   /**
    * Decoded TLV-structured forms report false here, because their structure is set even though
    * the DF bits are present.
    */
   public boolean isDf() {
        return category == null && structure == null;
   }

    public EfCategory getEfCategory() {
        return category;
    }

    public EfStructure getEfStructure() {
        return structure;
    }

    public Integer getRecordSize() {
        return recordSize;
    }

    public Integer getNumberOfRecord() {
        return numberOfRecord;
    }

    public DataCodingByte getDataCodingByte() {
        return dcb;
    }

    public Accessibility accessibility;
    public EfCategory category;
    public EfStructure structure;
    public Integer recordSize, numberOfRecord;
    public DataCodingByte dcb;

    public static final BerTag TAG = new BerTag(0x82);
    public final static int SHAREABLE_BIT = 0x40;
    public final static int RFU_BIT = 0x80;
    public final static FileDescriptor DF = new FileDescriptor(Accessibility.NOT_SHAREABLE);
    public final static FileDescriptor SHAREABLE_DF = new FileDescriptor(Accessibility.SHAREABLE);
}
