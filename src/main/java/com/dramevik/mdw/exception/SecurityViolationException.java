/*
 * Status-word exception for a security violation, with its own message format.
 */
package com.dramevik.mdw.exception;

public class SecurityViolationException extends GenericSWException{
    public SecurityViolationException(int sw) {
        super(sw, "Security violation exception");
    }
    public SecurityViolationException(int sw, String message) {
        super(sw,message);
    }

    @Override
    public String getMessage() {
        // Output depends only on sw, e.g. 0x6982 gives " Security violation. Error code : 0x6982"
        // with a leading space.
        return " Security violation. Error code : 0x" + Integer.toHexString(sw);
    }
}
