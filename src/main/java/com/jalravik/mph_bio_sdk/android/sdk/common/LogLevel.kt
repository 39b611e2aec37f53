package com.jalravik.mph_bio_sdk.android.sdk.common

/** The SDK's log levels. */
enum class LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    DISABLE
}
