/*
 * Supplies the attributes and the device session that each analytics batch carries. App details
 * are read from the package manager on every call, while the license and extra info are replaced
 * wholesale by the setters. The device id is a random UUID stored in private shared preferences on
 * first read, so later calls return the same value.
 */
package com.dramevik.logging.session

import android.content.Context
import android.os.Build
import com.dramevik.logging.model.AppInfo
import com.dramevik.logging.model.DeviceInfo
import com.dramevik.logging.model.LicenseInfo
import java.util.UUID

internal class DeviceEnvironment(
    additionalReportInfo: Map<String, Any>,
    private val context: Context,
    private var licenseInfo: LicenseInfo
) : LogContext {

    private var additionalInfo = additionalReportInfo

    private val preferences = context.getSharedPreferences(
        "DEVICE_PREFERENCES",
        Context.MODE_PRIVATE
    )

    /**
     * capitalize uppercases only the first character. For example, maker "abc" with model "Abc 5"
     * gives "Abc 5", and with model "Z9" gives "Abc Z9".
     */
    private val deviceName get() =
        with(Build.MANUFACTURER.capitalize()) {
            Build.MODEL.capitalize().let {model ->
                if (!model.startsWith(this)) "$this $model" else model
            }
        }

    /**
     * The default UUID is generated on every read but is stored only while the key is absent, so
     * after the first write the stored id is always returned.
     */
    private val deviceId get() =
        preferences.getString(
            "DEVICE_ID", UUID.randomUUID().toString()
        )!!.also {
            if (!preferences.contains("DEVICE_ID")) {
                preferences.edit().putString("DEVICE_ID", it).apply()
            }
        }

    private val osName: String get() =
        "Android"

    private val osVersion: String get() =
        Build.VERSION.RELEASE

    private val packageManager = context.packageManager

    private val applicationInfo = context.applicationContext.applicationInfo

    /**
     * The extra entries are spread after "app" and "license", and mapOf keeps the last value for a
     * duplicate key. An extra entry named "license" therefore overrides licenseInfo.
     */
    override fun getAttributes(): Map<String, Any> {
        val applicationName = applicationInfo.loadLabel(packageManager).toString()
        val packageName = context.applicationContext.packageName
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionCode = packageInfo.versionCode
        val versionName = packageInfo.versionName ?: ""

        return mapOf(
            "app" to AppInfo(packageName, applicationName, versionName, "$versionCode"),
            "license" to licenseInfo,
            *additionalInfo.toList().toTypedArray()
        )
    }

    override fun getSession(): DeviceInfo = DeviceInfo(deviceName, osVersion, osName, deviceId)

    override fun setLicenseInfo(licenseInfo: LicenseInfo) {
        this.licenseInfo = licenseInfo
    }

    /**
     * The map is replaced, not merged, so keys missing from info disappear from later batches.
     */
    override fun putAttributes(info: Map<String, Any>) {
        this.additionalInfo = info
    }
}
