/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications that open an
 * activity when tapped. onMessageReceived first clears the app's notifications. A message with a
 * data payload goes to sendNotification, which builds an IDKTransaction from the map and picks the
 * target screen. A message without data goes to sendNotificationV1, which opens
 * DemandeEnCoursActivity. Both paths post under id 0 on the same channel, with a private full
 * version and a public version that hides the body.
 */
package com.dramevik.portail_citoyen_android

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mivero.cardsdkandroid.model.IDKTransaction
import com.mivero.cardsdkandroid.model.IDKTransactionType
import com.dramevik.portail_citoyen_android.activities.DemandeEnCoursActivity
import com.dramevik.portail_citoyen_android.activities.PrintOTPActivity
import com.dramevik.portail_citoyen_android.activities.SplashActivity
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.Utils
import timber.log.Timber

class NotificationService : FirebaseMessagingService() {
    private var count = 0
    /**
     * Kept across messages handled by this instance; its parcours is overwritten in each non-OTP
     * data message before it is attached as an extra.
     */
    var stepper = ParcoursStepChecker()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Timber.tag("NotificationService")
        Timber.d("From:  " + remoteMessage.from)
        // Cancelling everything first leaves at most the one notification posted below.
        val system_service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        system_service.cancelAll()

        val mapNotif = remoteMessage.data
        // When data is present, the notification part of the message is only logged further down
        // and never displayed by this method.
        if (mapNotif.isNotEmpty()) {
            Timber.d("Message data payload: %s", remoteMessage.data)
            sendNotification(mapNotif)
        } else {
            // For messages without data, a notification is posted only when the string read here
            // is not empty; otherwise nothing is shown.
            val inscriptionId = Utils.spmGetString( "", "",this)
            if (inscriptionId != "") {
                sendNotificationV1(remoteMessage)
            }
        }
        val notification = remoteMessage.notification

        if (notification != null) {
            Timber.d( "Message Notification Body: " + notification.body)
        }
    }

    /**
     * The refreshed token is only logged; this method neither stores nor sends it.
     */
    override fun onNewToken(token: String) {
        Timber.d("Refreshed token: $token")

    }

    private fun sendNotification(mapNotif: Map<String, String>) {
        count++
        val transaction = IDKTransaction.Builder().fromMap(mapNotif).build()
        Timber.d("sendNotification : ${transaction.notificationType}" )


        val intent: Intent
        val title: String
        val body: String
        // There are three cases. An OTP notification opens PrintOTPActivity with the code.
        // Otherwise a non-null asid selects the AUTHENT parcours and a null asid the DEMANDE
        // parcours, and both of those open SplashActivity.
        if (transaction.notificationType == IDKTransactionType.NOTIFICATION_OTP){
            intent = Intent(this, PrintOTPActivity::class.java)
            intent.putExtra( "OTP_RECEIVED_KEY_EXTRA", transaction.otp)
            // NEW_TASK together with CLEAR_TASK starts PrintOTPActivity in a fresh task and
            // discards the activities already in it.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // A missing title or body falls back to the string resources.
            title =transaction.title ?: getString(R.string.required_authent)
            body = transaction.body ?: getString(R.string.required_authent_desc)
        }else {
            Timber.d( "transaction.asid " + transaction.asid)
            if (transaction.asid != null ) {
                stepper.parcours = ParcoursType.AUTHENT
                title = (transaction.title ?: getString(R.string.required_authent))
                body = transaction.body ?: getString(R.string.required_authent_desc)
                intent = Intent(
                    this,
                    SplashActivity::class.java
                )
                intent.putExtra(
                    "ASID_EXTRA_KEY",
                    transaction.asid ?: "notif inscription"
                )
                // putExtra only accepts this object if ParcoursStepChecker is Serializable or
                // Parcelable.
                intent.putExtra("stepper",stepper)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }else{
                stepper.parcours = ParcoursType.DEMANDE
                Timber.d( stepper.parcours.toString())
                title = transaction.title.toString()
                body = transaction.body.toString()

                intent =
                    Intent(this, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("stepper",stepper)
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity and
        // replaces its extras with this intent's. FLAG_IMMUTABLE stops the receiving side from
        // filling in or changing it.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0 /* Request code */,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val channelId = "default_channelid"
        // The public version is shown where private content is hidden, such as a secure lock
        // screen. It keeps the title but replaces the body with a generic resource text.
        val builderPublic = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.blazon_picture)
            .setContentTitle(title)
            .setContentText(getString(R.string.required_authent_public_desc))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent).build()

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.blazon_picture)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(pendingIntent)
            .setPublicVersion(builderPublic)

        val notificationManager = NotificationManagerCompat.from(this)
        // The fixed id 0 means each new post replaces the notification shown before it.
        notificationManager.notify(0, notificationBuilder.build())
    }
    // Notification sans données : ouvre DemandeEnCoursActivity
    private fun sendNotificationV1(remoteMessage: RemoteMessage) {
        // No extras are put on this intent, so DemandeEnCoursActivity gets only the launch itself.
        val intent = Intent(
            this, DemandeEnCoursActivity::class.java
        )
        Timber.d("intent " + intent)
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = "default_channelid"

        // This public version has a title but no content text, so the body stays hidden on a
        // secure lock screen.
        val builderPublic = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.blazon_picture)
            .setContentTitle(remoteMessage.notification?.title)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent).build()

        // This builder uses the same channel id as the public version above.
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.blazon_picture)
            .setSound(defaultSoundUri)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(pendingIntent)
            .setPublicVersion(builderPublic)

        val notificationManager = NotificationManagerCompat.from(this)
        // It uses the same id 0 as sendNotification, so this notification and a data-driven one
        // replace each other.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
