/*
 * Wraps a response from a card, its data bytes followed by the two status bytes SW1 and SW2. It
 * derives the data, the status bytes and the combined status word by indexing from the end of the
 * array. The constructor clones and checks its argument, so a new object always holds at least two
 * bytes, which every getter relies on. equals and hashCode both work on the whole array, so two
 * responses are equal exactly when their bytes match, status included. toString prints the same
 * bytes with the decoded status word.
 */
package app.smartcard.terminal;

import java.io.Serializable;
import java.util.Arrays;

import app.crypto.util.HexUtil;

/**
 * Class encapsulating an APDU response for communicating with a smart card according
 * to ISO 7816-4. 
 * 
 */
public class ResponseApdu implements Serializable {
	
	/**
	 * Holds the data bytes and then SW1 and SW2. The getters assume at least two bytes, which only
	 * the constructor checks.
	 */
	public byte[] bytes;

    /**
     * Constructs a new ResponseApdu object from its encoding as defined by ISO 7816-4
     *
     * @param apdu the APDU specified as specified above
     */
    public ResponseApdu(byte[] apdu) {
    	// The clone is checked before it is stored, so a rejected array never becomes the state.
    	byte[] b = apdu.clone();
    	checkLength(b);
    	bytes = b;
    }
    
    /**
     * Check that the specified apdu is properly formatted. This method throws
     * an IllegalArgumentException on error.
     */
    public static void checkLength(byte[] apdu) {
        // Two bytes is the minimum because SW1 and SW2 always close the response.
        if (apdu.length < 2) {
            // For example, a one-byte or empty array is rejected here.
            throw new IllegalArgumentException("apdu must be at least 2 bytes long");
        }
    }
    
    /**
     * Return the data (body) of this response APDU. The return value is
     * a newly allocated array.
     *
     * @return the data of this response APDU. The length of the array is
     *  0 if the APDU does not contain data bytes.
     */
    public byte[] getData() {
        // The data is everything before the last two bytes; a 2-byte response gives an empty
        // array.
        byte data[] = new byte[bytes.length - 2];
        // With a 5-byte response, data.length is 3 and positions 0 to 2 are copied, leaving SW1
        // and SW2 out.
        System.arraycopy(bytes, 0, data, 0, data.length);
        return data;
    }

    /**
     * Return the SW (status word) of this response APDU.
     * It is a combination of SW1 and SW2 as {@code SW = SW1 << 8 | SW2}.
     *
     * @return the SW of this response APDU
     */
    public int getSw() {
    	// SW1 0x6A and SW2 0x82 give 0x6A82; the masks in getSw1 and getSw2 stop sign extension.
    	return (getSw1() << 8) | getSw2();
    }

    /**
     * Return the SW1 (first status byte) of this response APDU.
     *
     * @return the SW1 of this response APDU
     */
    public int getSw1() {
        // Masking with 0xff turns a negative byte such as 0x90 into 144 instead of -112.
        return bytes[bytes.length - 2] & 0xff;
    }

    /**
     * Return the SW2 (second status byte) of this response APDU.
     *
     * @return the SW2 of this response APDU
     */
    public int getSw2() {
        // Uses the same masking as SW1, so the value always lies in 0 to 255.
        return bytes[bytes.length - 1] & 0xff;
    }

    /**
     * Only 90 00 and any 61 xx return true; for example, 90 01 or 6A 82 return false.
     */
    public boolean isSuccess() {
    	// Any SW1 0x61 counts as success whatever SW2 is, since SW2 gives the number of bytes
    	// still to read.
    	return  getSw1() == 0x61 || //0x61 means "there is n more bytes to read";
    			(getSw1() == 0x90 && getSw2() == 0x00);
    }
    /**
     * Compares this object with the specified object for equality. Returns
     * true if the other object is also a ResponseApdu and if the APDUs are
     * identical.
     *
     * @return true if the two ResponseApdu objects are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false here.
        if (obj instanceof ResponseApdu == false) {
            return false;
        }
        ResponseApdu other = (ResponseApdu)obj;
        return Arrays.equals(this.bytes, other.bytes);
    }

    /**
     * Return the hash code for this object. It is equal to the hash code
     * of the entire response APDU byte array.
     *
     * @return the hash code for this object
     */
    @Override
    public int hashCode() {
        // Hashing the same array that equals compares keeps equal responses at equal hash codes.
        return Arrays.hashCode(bytes);
    }
    
    /**
     * Return a human readable form of this response APDU. It consists of
     * the hex representation of the bytes, followed by the length
     * and the status word in parentheses.
     *
     * @return a human readable form of this response APDU
     */
    @Override
    public String toString() {
        // Integer.toHexString drops leading zeros, so an SW of 0x0000 is shown as 0.
        return HexUtil.bytesToSpacedHex(bytes, true) + " (" + bytes.length + " bytes, SW=" + Integer.toHexString(this.getSw()) + ")";
    }

}
