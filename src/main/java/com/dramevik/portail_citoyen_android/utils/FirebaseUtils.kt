/*
 * Fetches the Firebase Cloud Messaging registration token and reports it through a callback as a
 * Result. On success it first registers a high-importance notification channel with the default
 * notification sound and public lock-screen visibility. Only then does it hand over the token, so
 * the channel exists by the time the caller receives it. Failures are logged and passed on as a
 * failure Result.
 */
package com.dramevik.portail_citoyen_android.utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context.NOTIFICATION_SERVICE
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber

class FirebaseUtils {

    companion object{
        /**
         * Id of the notification channel that createChannel registers.
         */
        const val channelId = "default_channelid"
    }

    fun generateToken(activity: Activity, completionHandler: (Result<String>) -> Unit){
        // The app is initialized before the token request, because FirebaseMessaging.getInstance
        // needs a default app.
        FirebaseApp.initializeApp(activity.applicationContext)
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.w(task.exception, "FirebaseMessaging.getInstanceId failed")
                // If the task failed without an exception, the handler is not called at all.
                task.exception?.let { completionHandler(Result.failure(it)) }
                return@addOnCompleteListener
            }

            createChannel(activity = activity)

            // Get new FCM registration token
            val token = task.result as String

            completionHandler(Result.success(token))

            // Log
            val msg = task.result
            Timber.d("FirebaseMessaging.getInstanceId success $msg")
        }
    }

    private fun createChannel(activity: Activity) {
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        val mChannel = NotificationChannel(
            channelId,
            "Authentification Notification Channel",
            NotificationManager.IMPORTANCE_HIGH
        )

        mChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        mChannel.setSound(sound, attributes)

        val notificationManager = activity.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }
}
