/*
 * Gathers device and app metadata for analytics. This covers a device id kept per install in
 * private preferences, a readable device name, and a map of app, license and plugin details.
 * buildAnalyticsInfo lists the plugin files, turns their names into plugin names through
 * buildPluginInfoMap, and combines them with package data read from PackageManager.
 */
package com.dramevik.capturesdk

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.dramevik.plugin.core.features.Assets
import com.dramevik.smartsdk.analytics.Info
import com.dramevik.smartsdk.analytics.LicenseInfo
import com.dramevik.smartsdk.analytics.SmartSdkInfo
import java.util.UUID

class DeviceInfoProvider(
  private val context: Context,
  private val licenseInfo: LicenseInfo
) {
  private val preferences: SharedPreferences = context.getSharedPreferences(DEVICE_PREFERENCES, Context.MODE_PRIVATE)
  private val packageManager: PackageManager = context.packageManager
  private val applicationInfo: ApplicationInfo = context.applicationContext.applicationInfo



  fun buildDeviceInfo(): DeviceInfo {
    // A fresh UUID is made on every call, but it is only a default. It is stored only when the key
    // is absent, so the first call persists it and later calls return the stored id. The cast is
    // needed because getString returns a nullable String.
    val deviceId = preferences.getString(DEVICE_ID, UUID.randomUUID().toString()) as String
    if (!preferences.contains(DEVICE_ID)) {
      preferences.edit().putString(DEVICE_ID, deviceId).apply()
    }
    return DeviceInfo(deviceId, deviceName(), "Android", Build.VERSION.RELEASE)
  }

  /**
   * If the model already starts with the manufacturer, the model is returned alone. For example,
   * Google and Pixel 7 give "Google Pixel 7", while Samsung and Samsung X give "Samsung X".
   */
  fun deviceName(): String {
    // capitalize upper-cases only the first character and leaves the rest as it is.
    val manufacturer = Build.MANUFACTURER.capitalize()
    val model = Build.MODEL.capitalize()
    return if (model.startsWith(manufacturer)) {
      model
    } else {
      "$manufacturer $model"
    }
  }

  /**
   * Every plugin gets the same fixed version Info. Names that map to the same plugin collapse into
   * one entry, and the last one wins.
   */
  fun buildPluginInfoMap(datFiles: List<String>): Map<String, Info> {
    return datFiles
        .map { file -> Assets.datFileNameToPluginName(file) }
        .map { it to Info("4.34.1") }
        .toMap()
  }

  fun buildAnalyticsInfo(): Map<String, Any> {
    val plugins = PluginLister(context).listAvailablePlugins("feature_configuration")
    val appName = applicationInfo.loadLabel(packageManager).toString()
    val packageName = context.getApplicationContext().packageName
    val packageInfo = packageManager.getPackageInfo(packageName, 0)
    val versionName = packageInfo.versionName
    val versionCode = packageInfo.versionCode.toString()
    val sdkInfo = buildPluginInfoMap(plugins)
    val appMetadata = AppInformation(id = packageName, name = appName, version = versionName, build = versionCode)
    return mapOf(
        "app" to appMetadata,
        "license" to licenseInfo,
        "smartSdk" to SmartSdkInfo("4.34.1",sdkInfo)
    )
  }

  companion object {
    private const val DEVICE_PREFERENCES = "DEVICE_PREFERENCES"
    private const val DEVICE_ID = "DEVICE_ID"
  }
}
