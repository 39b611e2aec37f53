/*
 * Two values, ENABLED and DISABLED, and no default is set here.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings

/** Whether a debug option is on. */
enum class DebugOption {
    ENABLED,
    DISABLED
}
