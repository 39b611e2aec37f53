/*
 * Status-word exception with the inherited default message and hex suffix.
 */
package com.dramevik.mdw.exception;

public class RandomException extends GenericSWException {
    public RandomException(int sw) {
        super(sw);
    }
}
