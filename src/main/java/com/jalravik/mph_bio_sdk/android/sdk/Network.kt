/*
 * Two choices only; there is no mobile-data-only option.
 */
package com.jalravik.mph_bio_sdk.android.sdk

/** The network the analytics are sent over: Wi-Fi only, or any. */
enum class Network {
    WIFI,
    DEFAULT
}
