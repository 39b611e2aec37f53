/*
 * Signals a memory allocation error as MSCException code -3, fixed message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class MemoryAllocationException extends MSCException {
    public MemoryAllocationException() {
        super(-3, "Memory allocation error");
    }
}
