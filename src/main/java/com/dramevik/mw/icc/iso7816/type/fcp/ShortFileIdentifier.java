package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.Sfi;

/**
 * ISO Data Object {@code <IOPUT: Short file identifier, Tag='88'>}.
 */
public class ShortFileIdentifier extends DataElement {
    /**
     * Tag '88' is the short file identifier inside the FCP.
     */
    public static final BerTag TAG = new BerTag(0x88);

    public Sfi sfi;

    /**
     * A body of one byte holds the SFI in bits b8 to b4. An empty body leaves sfi null, meaning
     * the default EF. Longer bodies are rejected.
     */
    public ShortFileIdentifier(byte[] array, int start, int length) {
        super(TAG);
        if (length > 1) {
            throw new RuntimeException("length");
        }
        if (length == 1) {
            // The mask turns a negative byte into 0 to 255 before shifting; for example 0xF8 gives
            // 248 and SFI 31.
            int sfiByteValue = array[start] & 0x00FF;
            if ((sfiByteValue & 0x07) != 0) {
                // b3--b1 must be zero.
                // Using Sfi directly would ignore these bits.
                throw new RuntimeException("low bits");
            }
            // For example, byte 0x28 gives SFI 5.
            sfi = Sfi.get(sfiByteValue >> 3);
        } // else it's empty -> sfi == null.
    }

    /**
     * Constructs object from a Sfi instance.
     * @param sfi The file identifier, or null for a default file.
     */
    public ShortFileIdentifier(Sfi sfi) {
        super(TAG);
        this.sfi = sfi;
    }

    /**
     * Constructs object from a byte (that is, an unsigned integer value).
     */
    public ShortFileIdentifier(int sfiValue) {
        super(TAG);
        sfi = Sfi.get(sfiValue);
    }

    @Override
    public int getBerValue(byte[] array, int start) {
        if (sfi != null) {
            // This shifts the SFI back into bits b8 to b4 and leaves b3 to b1 zero, matching the
            // check in the decoding constructor.
            array[start] = (byte)(sfi.getValue() << 3);
            ++start;
        }
        return start;
    }

    @Override
    public int getBerValueLength() {
        // Must agree with getBerValue: one byte when an SFI is present, none for the default-EF
        // form.
        return sfi == null ? 0 : 1;
    }

    /**
     * Returns the SFI.
     * @return The {@link Sfi} value, or null for empty body (representing "the
     * default EF for the selected application").
     */
    public Sfi getSfi() {
        return sfi;
    }
}
