/*
 * The levels rise from DISABLE to DEBUG, and each level code equals the constant's ordinal.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The engine's log levels, with the engine's code of each. */
enum class MscLogLevel(val level: Int) {
    DISABLE(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4)
}
