package com.dramevik.mdw.smartcardio.apdu;


/**
 * APDU builder whose instruction byte is set to {@code 0x01}.
 */
public final class T1Protocol extends SetKeyReferenceApdu.ApduBuilder {


    /**
     * Instances are built only through create(), which fixes the instruction byte before any other
     * setter runs.
     */
    private T1Protocol() {

        setIns((byte) 0x01);
    }

    public static T1Protocol create() {
        return new T1Protocol();
    }

}
