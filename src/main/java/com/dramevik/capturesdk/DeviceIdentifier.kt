/*
 * Reads the Android id for the app and labels it for sending.
 */
package com.dramevik.capturesdk

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/** The device's id (Android's id for the app), sent encrypted under [label] to the remote capture server. */
class DeviceIdentifier(context: Context) {
    @SuppressLint("HardwareIds")
    val id: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    val label: String = "deviceId"
}
