/*
 * Groups stateless helpers for reading text, JSON and bitmaps from app assets, converting dp to
 * pixels, and checking that a transaction carries an asid. It also detects whether a native
 * library is mapped into the current process and collects device identifiers into a string map.
 */
package com.mivero.cardsdkandroid.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Process
import android.provider.Settings
import com.mivero.cardsdkandroid.exceptions.IDKAuthenticationTransactionNotFound
import com.mivero.cardsdkandroid.model.IDKTransaction
import java.io.File
import java.io.IOException
import java.util.HashMap
import org.json.JSONObject

object Utils {
    private const val TAG = "Utils"

   fun getJsonDataFromAsset(context: Context, fileName: String): String? {
            return context.assets.open(fileName).bufferedReader().use { it.readText() }
   }

   fun getJsonObjectFromAsset(context: Context, fileName: String): JSONObject {
      // Throws if the asset is missing or is not valid JSON.
      return JSONObject(getJsonDataFromAsset(context, fileName)!!)
   }

    fun getSizeInDP(context: Context, sizeValueInDp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.625 gives 26.25 + 0.5
        // = 26.75, which becomes 26.
        return (sizeValueInDp * scale + 0.5f).toInt()
    }

    private fun fail(reason: String): Nothing {
        throw IOException(reason)
    }

    fun checkASID(transaction: IDKTransaction) {
        // Null and empty both count as missing; otherwise the call returns normally.
        if (transaction.asid.isNullOrEmpty()) {
            throw IDKAuthenticationTransactionNotFound("asid not found")
        } else {
            return
        }
    }

    fun getBitmap(context: Context, path: String): Bitmap {
        return BitmapFactory.decodeStream(context.assets.open(path))
    }

    fun isLibsLoaded(libName: String): Boolean {
        // Uses a substring match on each line of the process memory map, so a short name can also
        // match a longer library path.
        return File("/proc/${Process.myPid()}/maps").bufferedReader().lineSequence().filter { it.contains(libName) }.count() > 0
    }

    fun getMapOfDeviceDatas(activity: Activity): HashMap<String,String> {

        val androidDevicesId: String = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)?: "" // The HashMap need string fallback
        // Falls back to the bluetooth_name secure setting when the global device name is unset.
        val deviceName = Settings.Global.getString(activity.contentResolver, Settings.Global.DEVICE_NAME) ?: Settings.Secure.getString(activity.contentResolver, "bluetooth_name")
        val deviceModel: String = Build.MODEL
        val deviceOsVersion: String = Build.VERSION.RELEASE

        // DeviceType is fixed; the other values come from system settings and Build.
        val mapOfDeviceDatas: HashMap<String,String> = hashMapOf(
            "DeviceType" to "DT_ANDROID",
            "DeviceId" to androidDevicesId,
            "DeviceModel" to deviceModel,
            "DeviceName" to deviceName,
            "DeviceOSVersion" to deviceOsVersion
        )
        return mapOfDeviceDatas
    }
}
