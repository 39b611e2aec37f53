/*
 * Models the file descriptor value tagged 0x82 and its optional trailing bytes: a data coding
 * byte, a record size and a record count. The first byte packs shareability (bit 0x40), EF
 * category (bits 0x38) and EF structure (bits 0x07). A category pattern of 0x38 marks either a DF
 * or one of the two TLV structures. The buffer constructor unpacks these fields, getBerValue packs
 * them back, and getBerValueLength must predict exactly the byte count that getBerValue writes,
 * using the same null checks.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.ControlTag;

public class FileDescriptor extends DataElement {

    public static final Tag TAG = new Tag(0x82);

    static {
        new FileDescriptor(Shareability.NOT_SHAREABLE);
        new FileDescriptor(Shareability.SHAREABLE);
    }

    private Shareability shareability;

    /**
     * A null field means the item is absent. A DF has neither category nor structure, and each
     * trailing byte is written only when it and every earlier trailing field are set.
     */
    private EfCategory efCategory;
    private EfStructure efStructure;
    private ControlTag dataCodingByte;
    private Integer recordSize;
    private Integer numberOfRecord;

    /**
     * Leaves category, structure and data coding byte null, so isDf is true and the encoded value
     * is the single byte shareability | 0x38.
     */
    public FileDescriptor(Shareability sharability) {
        // DF
        super(TAG);

        this.shareability = sharability;
    }

    /**
     * Defaults the data coding byte to ControlTag.OR_TAG, so the encoded value is two bytes long.
     */
    public FileDescriptor(EfCategory efCategory, EfStructure efStructure) {
        super(TAG);

        checkTlvCategory(efCategory, efStructure);

        this.shareability = Shareability.NOT_SHAREABLE;
        this.efCategory = efCategory;
        this.efStructure = efStructure;
        this.dataCodingByte = ControlTag.OR_TAG;
    }

    public FileDescriptor(EfCategory efCategory, EfStructure efStructure, ControlTag dataCodingByte) {
        super(TAG);

        checkTlvCategory(efCategory, efStructure);

        this.shareability = Shareability.NOT_SHAREABLE;
        this.efCategory = efCategory;
        this.efStructure = efStructure;
        this.dataCodingByte = dataCodingByte;
    }

    /**
     * The record size is encoded in one byte when it is 255 or less and in two bytes otherwise.
     */
    public FileDescriptor(EfCategory efCategory, EfStructure efStructure, ControlTag dataCodingByte,
            int recordSize) {
        super(TAG);

        checkTlvCategory(efCategory, efStructure);

        this.shareability = Shareability.NOT_SHAREABLE;
        this.efCategory = efCategory;
        this.efStructure = efStructure;
        this.dataCodingByte = dataCodingByte;
        this.recordSize = recordSize;
    }

    /**
     * Setting a record count forces a two-byte record size when encoding, followed by a one-byte
     * count up to 255 or a two-byte count above that.
     */
    public FileDescriptor(EfCategory efCategory, EfStructure efStructure, ControlTag dataCodingByte,
            int recordSize, int numberOfRecord) {
        super(TAG);

        checkTlvCategory(efCategory, efStructure);

        this.shareability = Shareability.NOT_SHAREABLE;
        this.efCategory = efCategory;
        this.efStructure = efStructure;
        this.dataCodingByte = dataCodingByte;
        this.recordSize = recordSize;
        this.numberOfRecord = numberOfRecord;
    }

    /**
     * Sets the category to WORKING_EF and the data coding byte to ControlTag.OR_TAG.
     */
    public FileDescriptor(EfStructure efStructure) {
        // working EF
        super(TAG);

        checkTlvCategory(efCategory, efStructure);

        this.shareability = Shareability.NOT_SHAREABLE;
        this.efCategory = EfCategory.WORKING_EF;
        this.efStructure = efStructure;
        this.dataCodingByte = ControlTag.OR_TAG;
    }


    public FileDescriptor(byte[] buffer, int offset, int limit) {
        super(TAG);

        // The value length must be 1 to 6 bytes: the descriptor byte plus up to five trailing
        // bytes.
        if (limit <= 0 || limit > 6) {
            throw new RuntimeException("length");
        }

        // From here on, limit is an absolute end index into buffer.
        limit += offset;

        byte b = buffer[offset++];

        if ((b & 0x80) != 0) { throw new RuntimeException("RFU bit"); }

        shareability = (b & 0x40) != 0 ? Shareability.SHAREABLE : Shareability.NOT_SHAREABLE;

        // Clears the shareability bit, leaving category and structure in the low six bits.
        b = (byte) (b & 0x3f);

        // Any category pattern other than 0x38 means an EF. For example, 0x0A gives INTERNAL_EF
        // (0x08) and LINEAR_FIXED (0x02). Every possible category pattern except 0x38 and every
        // 3-bit structure value has a matching constant, so both fields are set.
        if ((b & 0x38) != 0x38) {
            for (EfCategory value : EfCategory.values()) {
                if ((b & 0x38) == value.bits) efCategory = value;
            }

            for (EfStructure value : EfStructure.values()) {
                if ((b & 0x07) == value.bits) efStructure = value;
            }
        } else {
            // With category bits 0x38, low bits 0 mean a DF, while 1 and 2 mean the two TLV
            // structures with no category. Any other value throws.
            switch (b & 0x07) {
                case 0:
                    efCategory = null;
                    efStructure = null;
                    break;
                case 1:
                    efCategory = null;
                    efStructure = EfStructure.TLV_FOR_BER_TLV_DO;
                    break;
                case 2:
                    efCategory = null;
                    efStructure = EfStructure.TLV_FOR_SIMPLE_TLV_DO;
                    break;
                default:
                    throw new RuntimeException();
            }
        }

        if (offset < limit) {
            dataCodingByte = new ControlTag(buffer[offset++]);

            if (offset < limit) {
                // Two or more bytes left means a two-byte record size. After it, one remaining
                // byte is a one-byte count and two are a two-byte count. Example: value length 5
                // reads the descriptor, the coding byte, a 2-byte size and a 1-byte count.
                if (limit - offset >= 2) {
                    recordSize = (buffer[offset++] & 0xff) << 8 | (buffer[offset++] & 0xff);

                    if (offset < limit) {
                        if (limit - offset == 2) {
                            numberOfRecord = (buffer[offset++] & 0xff) << 8 | (buffer[offset++] & 0xff);
                        } else {
                            numberOfRecord = buffer[offset++] & 0xff;
                        }
                    }
                } else {
                    // A single remaining byte is a one-byte record size, with no record count.
                    recordSize = buffer[offset++] & 0xff;
                }
            }
        }
    }

    private static void checkTlvCategory(EfCategory efCategory, EfStructure efStructure) {
        // The bits of both TLV constants already include 0x38, which would overlap any category
        // bits when ORed together in getBerValue.
        if ((efStructure == EfStructure.TLV_FOR_BER_TLV_DO || efStructure == EfStructure.TLV_FOR_SIMPLE_TLV_DO)) {
            if (efCategory != null) {
                // TLV structures carry no EF category
                throw new RuntimeException();
            }
        }
    }

    @Override
    public int getBerValue(byte[] buffer, int offset) {
        // ORs shareability, category and structure bits together. For example, SHAREABLE,
        // INTERNAL_EF and LINEAR_FIXED give 0x40|0x08|0x02 = 0x4A.
        int b = shareability.bits;

        if (efCategory != null) b |= efCategory.bits;
        if (efStructure != null) b |= efStructure.bits;
        // for DF
        if (efCategory == null && efStructure == null) b = shareability.bits | 0x38;

        buffer[offset++] = (byte) b;

        if (dataCodingByte != null) {
            buffer[offset++] = (byte) dataCodingByte.getValue();

            if (recordSize != null) {
                // A record count forces a two-byte size so the buffer constructor reads it back
                // the same way. Example: size 300 with count 10 writes 01 2C 0A.
                if (numberOfRecord != null || recordSize > 255) {
                    buffer[offset++] = (byte) (recordSize >> 8);
                    buffer[offset++] = (byte) (int) recordSize;

                    if (numberOfRecord != null) {
                        if (numberOfRecord > 255) {
                            buffer[offset++] = (byte) (numberOfRecord >> 8);
                            buffer[offset++] = (byte) (int) numberOfRecord;
                        } else {
                            buffer[offset++] = (byte) (int) numberOfRecord;
                        }
                    }
                } else {
                    buffer[offset++] = (byte) (int) recordSize;
                }
            }
        }

        return offset;
    }

    @Override
    public int getBerValueLength() {
        // Must match getBerValue byte for byte: 1 for the descriptor alone, 2 with a coding byte,
        // 3 with a one-byte size, 4 with a two-byte size, and 5 or 6 with a one- or two-byte
        // count.
        if (dataCodingByte == null) {
            return 1;
        } else if (recordSize == null) {
            return 2;
        } else if (recordSize > 255 || numberOfRecord != null) {
            return numberOfRecord != null ? (numberOfRecord > 255 ? 6 : 5) : 4;
        } else {
            return 3;
        }
    }

    public ControlTag getDataCodingByte() {
        return dataCodingByte;
    }

    public EfCategory getEfCategory() {
        return efCategory;
    }

    public EfStructure getEfStructure() {
        return efStructure;
    }

    public Integer getNumberOfRecord() {
        return numberOfRecord;
    }

    public Integer getRecordSize() {
        return recordSize;
    }

    /**
     * True for the DF constructor, and for a decoded descriptor whose category bits are 0x38 with
     * low bits 0.
     */
    public boolean isDf() {
        return efCategory == null && efStructure == null;
    }

    public boolean isShareable() {
        return shareability == Shareability.SHAREABLE;
    }

    /**
     * Values 0x00 to 0x07 fill the low three bits. The two TLV values also set 0x38, so they can
     * be ORed straight into the descriptor byte.
     */
    public enum EfStructure {
        NO_INFO(0x00),                      // bit 1 ~ 3 are binary 000
        TRANSPARENT(0x01),                  // bit 1 ~ 3 are binary 001
        LINEAR_FIXED(0x02),                 // bit 1 ~ 3 are binary 010
        LINEAR_FIXED_TLV(0x03),             // bit 1 ~ 3 are binary 011
        LINEAR_VARIABLE(0x04),              // bit 1 ~ 3 are binary 100
        LINEAR_VARIABLE_TLV(0x05),          // bit 1 ~ 3 are binary 101
        CYCLIC_FIXED(0x06),                 // bit 1 ~ 3 are binary 110
        CYCLIC_FIXED_TLV(0x07),             // bit 1 ~ 3 are binary 111
        TLV_FOR_BER_TLV_DO(0x39),           // bit 1 ~ 3 are binary 001; bit 4 ~ 6 are binary 111
        TLV_FOR_SIMPLE_TLV_DO(0x3a);        // bit 1 ~ 3 are binary 010; bit 4 ~ 6 are binary 111

        EfStructure(int bits) {
            this.bits = bits;
        }

        public int bits;
    }

    /**
     * Each constant is one pattern of bits 0x38 in the descriptor byte. 0x38 itself is absent
     * because it marks DFs and TLV structures.
     */
    public enum EfCategory {
        WORKING_EF(0x00),       // bit 4 ~ 6 are binary 000
        INTERNAL_EF(0x08),      // bit 4 ~ 6 are binary 001
        PRO2(0x10),             // bit 4 ~ 6 are binary 010
        PRO3(0x18),             // bit 4 ~ 6 are binary 011
        PRO4(0x20),             // bit 4 ~ 6 are binary 100
        PRO5(0x28),             // bit 4 ~ 6 are binary 101
        PRO6(0x30);             // bit 4 ~ 6 are binary 110

        EfCategory(int bits) {
            this.bits = bits;
        }

        public int bits;
    }

    /**
     * Bit 0x40 of the descriptor byte selects SHAREABLE.
     */
    public enum Shareability {
        NOT_SHAREABLE(0),
        SHAREABLE(0x40);

        Shareability(int bits) {
            this.bits = bits;
        }

        public int bits;
    }
}
