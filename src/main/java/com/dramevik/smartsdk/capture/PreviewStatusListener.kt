/*
 * Callback interface reporting that a preview started or failed with an MSCException.
 */
package com.dramevik.smartsdk.capture

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException

public interface PreviewStatusListener {
    public fun onStarted()
    public fun onError(exception: MSCException)
}
