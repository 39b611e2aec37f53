/*
 * Status-word exception for a failed data retrieval command.
 */
package com.dramevik.mdw.exception;

public class GetDataException extends GenericSWException {
    public GetDataException(int sw, byte[] data) {
        super(sw);
    }
}
