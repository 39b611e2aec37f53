/*
 * Card-layer exception for SD card failures, extending CardException rather than the service
 * exception tree.
 */
package com.dramevik.mdw.exception;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.androidadapter.microsd.SdErrorCode;

public class SDCardException extends CardException {
    public SDCardException(String message) {
        super(message);
    }

    public SDCardException(String message, char errorCode) {
        // The char code is turned into text by SdErrorCode.describe and wrapped in a plain
        // Throwable, so that text is reached through getCause, not getMessage.
        super(message, new Throwable(SdErrorCode.describe(errorCode)));
    }


    public SDCardException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDCardException(Throwable cause) {
        super(cause);
    }
}
