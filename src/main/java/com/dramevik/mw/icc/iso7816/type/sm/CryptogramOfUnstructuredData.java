package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.Arrays;

/**
 * CryptogramOfUnstructuredData ::= SEQUENCE {
            pci PaddingContentIndicatorByte,
            cipherText OCTET STRING }
    PaddingContentIndicatorByte ::= INTEGER (0..255)
 */
public class CryptogramOfUnstructuredData extends DataElement {

    /** PCI: padding indication unspecified. */
    public static final int PCI_UNSPECIFIED = 0;

    /** PCI: Padding Indicator value used when using ISO/IEC 9797-1 Method 2 padding. */
    public static final int PAD_ISO9797M2 = 1;

    /** PCI: Padding Indicator value used when no padding is applied. */
    public static final int PAD_NONE = 2;

    /**
     * Tag 134 is 0x86. Its command-chaining variant, 135, is 0x87.
     */
    public static final BerTag TAG = new BerTag(134);

    public static final BerTag TAG_CC = new BerTag(135);

    /** Represents the {@code pci} ASN.1 type. */
    public int pci;

    /** Represents the {@code cipherText} ASN.1 type. */
    public byte[] cryptogram;

    /**
     * Create instance.
     *
     * @param pci value of the PCI to set
     * @param value value of the data to set
     */
    public CryptogramOfUnstructuredData(int pci, byte[] value) {
        // The array is stored as given, not copied, so later changes to value show up in the
        // encoding.
        super(TAG);

        this.pci = pci;
        this.cryptogram = value;
    }

    /**
     * Create instance.
     *
     * @param tag tag of the value to set
     * @param value encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public CryptogramOfUnstructuredData(BerTag tag, byte[] value, int offset, int length) {
        super(tag);

        // The first value byte is the padding content indicator, read unsigned in the range
        // 0..255. offset is advanced past it here.
        this.pci = value[offset++] & 0xFF;

        // length includes the PCI byte, so the cipher text is length minus 1 bytes. For example,
        // length 17 gives 16 bytes of cipher text. A length of 0 makes the end index smaller than
        // the start, and copyOfRange throws.
        this.cryptogram = Arrays.copyOfRange(value, offset, offset + length - 1);
    }

    /**
     * Create instance.
     *
     * @param cc {@code true} if tag should match Command Chaining, {@code false} otherwise
     * @param pci value of the PCI to set
     * @param value value of the data to set
     */
    public CryptogramOfUnstructuredData(boolean cc, int pci, byte[] value) {
        super(cc ? TAG_CC : TAG);

        this.pci = pci;
        this.cryptogram = value;
    }


    /**
     * Get the padding indicator.
     *
     * @return the padding indicator value
     */
    public int getPaddingIndicator() {
        return this.pci;
    }

    /**
     * Get the cipher text.
     *
     * @return the cipher text
     */
    public byte[] getCipherText() {
        return this.cryptogram;
    }

    @Override
    public int getBerValueLength() {
        // One byte for the PCI, plus the cipher text.
        return 1 + this.cryptogram.length;
    }

    @Override
    public int getBerValue(byte[] value, int offset) {
        // Returns the offset just past the written bytes, so callers can continue writing after
        // it.
        int i = offset;

        // Only the low 8 bits of pci are written, so values above 255 are truncated.
        value[i++] = (byte) (this.pci & 0xFF);

        System.arraycopy(this.cryptogram, 0, value, i, this.cryptogram.length);
        i += this.cryptogram.length;

        return i;
    }
}
