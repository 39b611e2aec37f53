package com.dramevik.biometricsdkuiextensions.utils

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

/**
 * Gives the feedback text shown for a capture info.
 */
typealias BioCaptureInfoToStringMapping = (BioCaptureInfo) -> String
