package com.dramevik.mw.icc.iso7816.apdu;

/**
 * The Class ApduException.
 */
public class ApduException extends RuntimeException {

    /** The Constant serialVersionUID. */
    public static final long serialVersionUID = -137003588689262487L;

    /**
     * Instantiates a new apdu exception.
     */
    public ApduException() {
        // This is unchecked, so callers need not declare it when building or parsing commands.
        super();
    }

    /**
     * Instantiates a new apdu exception.
     *
     * @param msg the msg
     */
    public ApduException(String msg) {
        super(msg);
    }
}
