package com.dramevik.mw.iso.iso19794_5;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class FormatOwner.
 */
public final class FormatOwner {
	
	/** Format owner identifier of ISO/IEC JTC 1 SC 37 */
    private static final byte[] VERSION = new byte[] { 0x01, 0x01 };
    
    /** Owners. */
    private static final Map<Short, String> OWNERS;

    static {
    	Map<Short, String> owners = new HashMap<Short, String>();
        // Read big-endian, the two bytes 0x01 0x01 give the key 0x0101 (257).
        ByteBuffer bb = ByteBuffer.wrap(VERSION);
        bb.order(ByteOrder.BIG_ENDIAN);
        owners.put(bb.getShort() , "ISO/IEC JTC 1 SC 37-Biometrics");
        OWNERS = Collections.unmodifiableMap(owners);
    }

    /**
     * To string.
     *
     * @param data the data
     * @return the string
     */
    public static String toString(byte[] data) {
        // Needs at least two bytes, or getShort throws; only the first two bytes are read.
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.BIG_ENDIAN);
        short version = bb.getShort();
        // Unknown owners map to an empty string rather than null.
        return OWNERS.containsKey(version) ? OWNERS.get(version) : "";
    }

    /**
     * Instantiates a new format owner.
     */
    private FormatOwner() {
    // empty block
    }
}
