package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** Whether a captured document image is rectified (straightened). */
enum class Rectification {
    DISABLE,
    ENABLE
}
