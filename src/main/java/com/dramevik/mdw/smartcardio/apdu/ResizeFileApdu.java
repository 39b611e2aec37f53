/*
 * Builder preset with instruction byte 0x01; all other fields are left to the inherited setters.
 */
package com.dramevik.mdw.smartcardio.apdu;


/**
 * APDU builder whose instruction byte is set to {@code 0x01}.
 */
public final class ResizeFileApdu extends SetKeyReferenceApdu.ApduBuilder {


    /**
     * Instances are built only through create(), which fixes the instruction byte before any other
     * setter runs.
     */
    private ResizeFileApdu() {

        setIns((byte) 0x01);
    }

    /**
     * Each call returns a new builder, so separate commands share no state.
     */
    public static ResizeFileApdu create() {
        return new ResizeFileApdu();
    }

}
