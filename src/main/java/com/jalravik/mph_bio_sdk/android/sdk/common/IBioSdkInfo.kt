/*
 * Exposes one read-only property, version, as a string.
 */
package com.jalravik.mph_bio_sdk.android.sdk.common

/** What the SDK tells of its build. */
interface IBioSdkInfo {
    val version: String
}
