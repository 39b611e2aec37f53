/*
 * Signals, as MSCException code -1002, that preview texture mode was used with no context set.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class PreviewTextureContextException extends MSCException {
    public PreviewTextureContextException() {
        super(-1002, "No context set for preview texture mode");
    }
}
