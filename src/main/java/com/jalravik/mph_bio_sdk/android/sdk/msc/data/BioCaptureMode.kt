/*
 * The aliases are the same instances, not extra constants. As a result, valueOf("FINGERS") throws,
 * and when blocks see only three cases.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/**
 * How fingers are captured: tracked (AUTO, also named FINGERS), the thumb alone, or a single
 * snapshot (SNAPSHOT, also named AUTHENTICATION).
 */
enum class BioCaptureMode {
    AUTO,
    THUMB,
    SNAPSHOT;

    companion object {
        @JvmField
        val FINGERS = AUTO

        @JvmField
        val AUTHENTICATION = SNAPSHOT
    }
}
