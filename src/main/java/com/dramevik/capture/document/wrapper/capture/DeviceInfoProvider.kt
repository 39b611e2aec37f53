/*
 * Gathers device and app details from Android: a device id kept in private shared preferences, a
 * readable device name, the OS release, and the package's label, name and version codes.
 */
package com.dramevik.capture.document.wrapper.capture

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import java.util.UUID

class DeviceInfoProvider(private val context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("DEVICE_PREFERENCES", Context.MODE_PRIVATE)
    private val packageManager: PackageManager = context.packageManager
    private val applicationInfo: ApplicationInfo = context.applicationContext.applicationInfo

    fun getDeviceInfo(): DeviceInfo {
        // A new UUID is built on every call as the default, but it is written only while DEVICE_ID
        // is absent, so later calls return the first stored id; apply() saves asynchronously.
        val id = preferences.getString("DEVICE_ID", UUID.randomUUID().toString())!!.also {
            if (!preferences.contains("DEVICE_ID")) {
                preferences.edit().putString("DEVICE_ID", it).apply()
            }
        }
        val deviceName = getDeviceName()

        val osVersion = Build.VERSION.RELEASE

        return DeviceInfo(id, deviceName, "Android", osVersion)
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER.capitalize()
        val model = Build.MODEL.capitalize()
        // Avoids repeating the maker: manufacturer "Maker" with model "Maker X1" gives "Maker X1",
        // and with model "X1" it also gives "Maker X1".
        return if (model.startsWith(manufacturer)) model else "$manufacturer $model"
    }

    fun getAppInfo(): AppInformation {
        val name = applicationInfo.loadLabel(packageManager).toString()
        val id = context.applicationContext.packageName
        val packageInfo = packageManager.getPackageInfo(id, 0)
        // longVersionCode exists only from API 28 (P) onward; older releases fall back to the int
        // versionCode.
        val build =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION") packageInfo.versionCode.toString()
            }
        val version = packageInfo.versionName!!
        return AppInformation(id, name, version, build)
    }
}
