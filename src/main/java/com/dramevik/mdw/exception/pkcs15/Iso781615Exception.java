package com.dramevik.mdw.exception.pkcs15;

import com.dramevik.mdw.exception.GenericException;

/**
 * This Exception is thrown in case of a generic problem
 */

public class Iso781615Exception extends GenericException {

    public Iso781615Exception() {
        // The message is "Generic Exception", taken from the parent's no-argument constructor.
        super();
    }

    /**
     * @param message (String) the message exception
     */
    public Iso781615Exception(String message) {
        super(message);
    }

    /**
     * @param message (String) the previous message exception
     * @param e       (Exception) the previous exception
     */
    public Iso781615Exception(String message, Exception e) {
        super(message, e);
    }
}
