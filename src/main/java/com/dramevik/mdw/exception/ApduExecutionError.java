/*
 * Signals a command failure keyed by a status word, which GenericSWException stores and appends in
 * hex.
 */
package com.dramevik.mdw.exception;

public class ApduExecutionError extends GenericSWException {
    public ApduExecutionError(int sw) {
        super(sw);
    }

    public ApduExecutionError(int sw, String message) {
        super(sw, message);
    }
}
