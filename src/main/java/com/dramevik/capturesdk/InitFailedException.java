/*
 * Signals a general initialisation failure as MSCException code -4, fixed message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class InitFailedException extends MSCException {
    public InitFailedException() {
        super(-4, "Init failed");
    }
}
