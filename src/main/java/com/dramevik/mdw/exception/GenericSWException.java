/*
 * Base for status-word exceptions: the word kept in sw is appended in hex to the message unless a
 * subclass overrides getMessage.
 */
package com.dramevik.mdw.exception;

public class GenericSWException extends GenericServiceException {
    protected int sw;

    public GenericSWException(int sw) {
        super();
        this.sw = sw;
    }

    public GenericSWException(int sw, String message) {
        super(message);
        this.sw = sw;
    }

    @Override
    public String getMessage() {
        // With the no-message constructor and sw 0x6a82 this gives "Default Exception - SW
        // returned : 0x6a82".
        return super.getMessage() + " - SW returned : 0x" + Integer.toHexString(sw);
    }

    public int getSW() {
        return sw;
    }
}
