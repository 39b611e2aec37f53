/*
 * Sets up process-wide services when the application process starts. It logs an app-open analytics
 * event, initializes LocaleManager, then passes the contents of the config_v4.json asset to
 * IDKSDK.init as a JSON string. The SDK reports its outcome through a callback, and only a failure
 * is handled: it is logged and shown to the user as a short toast.
 */
package com.dramevik.portail_citoyen_android

import android.app.Application
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.mivero.cardsdkandroid.IDKSDK
import com.dramevik.portail_citoyen_android.lang.LocaleManager
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber

/**
 *  Important du SDK à initialiser dans onCreate
 */


class AppPortail : Application() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate() {
        super.onCreate()
        firebaseAnalytics = Firebase.analytics
        // The item id and name are fixed strings, so every launch logs the same two parameter
        // values.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN) {
            param(FirebaseAnalytics.Param.ITEM_ID, "App")
            param(FirebaseAnalytics.Param.ITEM_NAME, "AppPortail")
        }
        Timber.d("On Appli Create")
        LocaleManager.init(this)

        IDKSDK.init(jsonConfig = Utils.getJsonObjectFromAsset(this, "config_v4.json")
            .toString()) { result ->
            result.onFailure { exception ->
                Timber.e(exception, "config.json not Found")
                Toast.makeText(applicationContext,getString(R.string.error_msg),  Toast.LENGTH_SHORT).show()
            }


        }
    }
}
