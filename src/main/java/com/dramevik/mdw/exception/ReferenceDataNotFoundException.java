/*
 * Status-word exception for missing reference data, with its own message format.
 */
package com.dramevik.mdw.exception;

public class ReferenceDataNotFoundException extends GenericSWException {
    public ReferenceDataNotFoundException(int sw) {
        super(sw);
    }

    @Override
    public String getMessage() {
        // Ignores the inherited text; sw 0x6a88 prints as "...Error code : 6a88" without 0x.
        return "Reference Data Not Found. Error code : " + Integer.toHexString(sw);
    }
}
