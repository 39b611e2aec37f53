/*
 * A single constant; no option keeps data across several sessions.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings

/** Which sessions the debug data is kept for. */
enum class DataStoringType {
    LAST_SESSION_ONLY
}
