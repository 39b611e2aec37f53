/*
 * Wraps the bytes of an answer-to-reset in a value object. The constructor copies the input and
 * then runs parseHistoricalBytes over the copy. equals and hashCode both read the same array
 * through Arrays, so they agree with each other, and toString reports only the length.
 */
package app.smartcard.terminal;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds a copy of the ATR bytes; equality and hash code depend only on their content, so changing
 * the public array after use as a map key breaks lookups.
 */
public final class Atr implements Serializable {

	public byte[] bytes;

    /**
     * Construit un objet Atr à partir d'un tableau d'octets.
     *
     * @param atrBytes the bytes of the new object
     */
    public Atr(byte[] atrBytes)
    {
        // Cloning keeps later changes to the caller's array out of this object; a null array
        // throws here.
        bytes = atrBytes.clone();
        // This runs after the field is assigned because the method reads the field, not a
        // parameter.
        parseHistoricalBytes();
    }

    /**
     * Walks the TS, T0 and interface bytes of the ATR. Malformed input is
     * silently accepted.
     */
    public final void parseHistoricalBytes() {
        // Starts at 2 because TS and T0 are skipped; each TDi then moves the index past the
        // interface bytes it announces.
        int i = 2; // index in bytes, skip TS and T0

        int length = bytes.length;
        // Arrays of 0 or 1 byte stop here, before bytes[0] or bytes[1] is read.
        if (length < 2) {
            // missing TS
            return;
        }

        // Comparing the signed byte with 0x3B and 0x3F works because both constants are below
        // 0x80, so sign extension cannot make them differ.
        if (bytes[0] != 0x3B && bytes[0] != 0x3F) {
            // invalid TS
            return;
        }

        // The high nibble of T0 flags which of TA1..TD1 follow, and the low nibble K is the
        // historical byte count, so T0 = 0x92 gives td 9 and k 2.
        int td = (bytes[1] & 0xF0) >> 4;
        int k =  (bytes[1] & 0x0F);

        // iterate over (optional) interface and global information bytes
        while (true) {
            // if no TDi, we are done
            if (td == 0)
                break;
            // if less than i bytes, something is wrong
            if (i >= length)
                return;
            // check TAi, TBi, TCi, advance i
            if ((td & 0x01) != 0)
                i++;
            // Each set bit adds one byte, so td 0x7 skips TA, TB and TC.
            if ((td & 0x02) != 0)
                i++;

            // Bit 0x04 flags TCi and bit 0x08 flags TDi.
            if ((td & 0x04) != 0)
                i++;
            // check TDi, advance i
            if ((td & 0x08) != 0) {
                // TDi sits just after the TAi..TCi bytes skipped above, so the bound is checked
                // again before indexing. For T0 = 0x92, td 9 skips TA1 at index 2 and reads TD1 at
                // index 3.
                if (i >= length)
                    return;
                // Only the high nibble of TDi is kept; its low nibble, the protocol, is not used
                // here.
                td = (bytes[i] & 0xF0) >> 4;
                i++;
            } else {
                // Without TDi no further interface bytes are announced, so td 0 ends the loop on
                // its next check.
                td = 0;
            }
        }
        // After the interface bytes, K historical bytes are expected; any TCK is not counted in i.
        i += k;
        if (i != length) {
            // a length that differs from the expected one is tolerated
        }
    }
    
    /**
     * Compare two ATRs for equality. ATRs are equal if they are byte-by-byte identical.
     *
     * @param obj the object to compare this Atr with
     * @return true if the two ATRs are equal; false otherwise
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false here.
        if ((obj instanceof Atr) == false)
            return false;

        Atr results = (Atr) obj;
        // Compared by content, so two instances holding the same bytes are equal.
        return Arrays.equals(this.bytes, results.bytes);
    }

   /**
     * Obtain a hash code for ATR. The hash code is calculated using
     * {@link Arrays#hashCode(byte[]) Arrays.hashCode} on the byte
     * array of this ATR.
     *
     * @return a hash code for this ATR
     */
    @Override
    public final int hashCode()
    {
        // This hashes the same array that equals compares, so equal ATRs get equal hash codes.
        return Arrays.hashCode(bytes);
    }

    /**
     * Returns a short description of this ATR giving its length in bytes.
     *
     * @return a String describing the ATR
     */
    @Override
    public final String toString()
    {
        // Gives only the length, not the byte values.
        return "ATR: " + bytes.length + " bytes";
    }

}
