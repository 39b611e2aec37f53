package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.CoroutinesToServer
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.utils.ReqToServer
import com.dramevik.portail_citoyen_android.utils.RespFromServer
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager
import com.dramevik.portail_citoyen_android.utils.Utils

import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Page de Presplash
 */
class SplashActivity : AppCompatActivity() {
  var isPopupMAJfinish : Boolean = false
  var stepper = ParcoursStepChecker()
  private var versionName = "2.0.2"
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    supportActionBar?.hide()
    window.statusBarColor = getColor(R.color.splash_bg)
    val videoView = findViewById<VideoView>(R.id.myvideoview)
    val mediaController = MediaController(this)
    mediaController.setVisibility(View.GONE)
    videoView.setMediaController(mediaController)
    // Splash video in the user's language, or the default one if none exists
    val langue = Utils.getLangue(applicationContext)
    // getIdentifier returns 0 when no raw resource exists for this language, which selects the
    // default video below.
    var resId = resources.getIdentifier("splashscreen_mobile_$langue", "raw", packageName)
    if (resId == 0) resId = R.raw.splashscreen_mobile_default
    val path = "android.resource://$packageName/$resId"
    videoView.setVideoURI(Uri.parse(path))
    videoView.start()


    Timber.d("LAST_MAJ ${Utils.spmGetString(SharedPreferenceManager.LAST_MAJ, "", this)}")
    // LAST_MAJ is stored as "version,date", e.g. "2.0.2,01/02/2024" with the short French date
    // format; the same format is produced in both branches so the split on "," below always finds
    // two parts.
    if (Utils.spmGetString(SharedPreferenceManager.LAST_MAJ, "", this) == "") {
      Utils.spmSetString(SharedPreferenceManager.LAST_MAJ, "" + "${versionName},"+ DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE).format(Date()), this)
    }else{
      // Rewriting the entry when the stored version differs resets the date to today, so after an
      // app update the check is skipped on the update day.
      if(Utils.spmGetString(SharedPreferenceManager.LAST_MAJ,"", this).split(",")[0] != versionName){
        Utils.spmSetString(SharedPreferenceManager.LAST_MAJ,"${versionName},"+ DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE).format(Date()),this)
      }

    }


    // Index 1 is the date saved with the current version; the server version check runs only when
    // that date differs from today, so at most one check a day unless the version changes, which
    // rewrites the date to today and skips the check that day.
    if(DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE).format(Date()) != Utils.spmGetString(SharedPreferenceManager.LAST_MAJ,"", this).split(",")[1] ){
      // Appeler la fonction Version
      getVersion()
    }else{
      isPopupMAJfinish = true
    }

    // When getVersion() runs, the flag is still false here because it is set on a background
    // coroutine, so this path only handles the already-checked-today case; getVersion() schedules
    // its own redirect.
    if(isPopupMAJfinish) {
      thread { // Creating a new thread thanks to the object thread and giving it the function we want to execute
        // Keeps the splash video visible for 5 s before leaving; the same delay is used on every
        // non-popup path.
        Thread.sleep(5000) // Sleeping the current thread to set a 5s delay
        runOnUiThread { // Calling this function to indicate we want to execute on the UI thread
          // Redirection
          redirectIntent()
        }
      }

    }

  }

  /**
   * Creating the intent of the activity
   */
  fun redirectIntent() {
      Timber.d("redirectIntent")
    val pushAsid = intent.getStringExtra("ASID_EXTRA_KEY")
      Timber.d("pushAsid $pushAsid")
    // A stepper passed in by the caller replaces the default one, so its parcours decides which
    // screen follows.
    if (intent?.getSerializableExtra("stepper") != null) {
      stepper = intent?.getSerializableExtra("stepper") as ParcoursStepChecker
    }
    val appLinkData = intent.getStringExtra("data")
    // Launching the next Activity regarding the type of the parcours
    val i: Intent = if (pushAsid != null) {
        // The AUTHENT branch casts the extra again without a null check, so it relies on a stepper
        // having been passed in the intent.
        if (stepper.parcours == ParcoursType.AUTHENT) Intent(this, NotifResultActivity::class.java)
                .putExtra("ASID_EXTRA_KEY", pushAsid)
                .putExtra("stepper", intent?.getSerializableExtra("stepper") as ParcoursStepChecker)
        else Intent(this, NotifResultActivity::class.java).putExtra("ASID_EXTRA_KEY", pushAsid)
    } else if (appLinkData != null) {
        // App-link data always starts an authentication parcours, whatever stepper was received.
        stepper.parcours = ParcoursType.AUTHENT
      Timber.d("appLinkData $appLinkData")
        Intent(this, NotifResultActivity::class.java).apply {
        // CLEAR_TOP removes any existing instance of the result screen above the target so the
        // link opens on a fresh stack top.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        putExtra("data", appLinkData)
        putExtra("stepper", stepper)
      }
    } else if (stepper.parcours == ParcoursType.DEMANDE ){
          Intent(this,DemandeEnCoursActivity::class.java).putExtra("stepper", intent?.getSerializableExtra("stepper") as ParcoursStepChecker)
    }else if (Utils.spmGetBool("CLUF",false,applicationContext)) {
      Intent(this, MainActivity::class.java)
    } else {
      Intent(this, ClufActivity::class.java) }


    startActivity(i)
    // Finishing removes the splash from the back stack so Back does not return to it.
    finish()

  }


  @OptIn(DelicateCoroutinesApi::class)
  private fun getVersion(){
    Timber.d("getVersion")
    GlobalScope.launch(Dispatchers.IO) {
      // A check that fails (no network, no answer) becomes the status "0", which takes the delayed
      // redirect path below.
      val versionList = try {
        ReqToServer.checkVersion(applicationContext, contentResolver)
      } catch (e: Exception) {
        listOf(null, "0")
      }
      // The result is cast to List<String> unchecked; a different type fails with
      // ClassCastException.
      @Suppress("UNCHECKED_CAST") //throws ClassCastException
      val listRes: List<String> = CoroutinesToServer.tryCatchWithTimeoutCoroutine(versionList, 10000) as List<String>
      withContext(Dispatchers.IO) {
        // listRes holds the response body at index 0 and the status code as a string at index 1;
        // any code other than "200" falls through to the same delayed redirect, so a failed or
        // timed-out check never blocks startup.
        val code: String = listRes[1]
        when (code) {
          /* Server answered successfully */
          "200" -> {
            val result = listRes[0]
            val resultConv: RespFromServer = Gson().fromJson(result, RespFromServer::class.java)
            val version = resultConv.version
            when {
              // An empty published version is treated as "nothing to compare" and the app
              // continues as if up to date.
              version.published == ""-> {
                isPopupMAJfinish = true
                thread { // Creating a new thread thanks to the object thread and giving it the function we want to execute
                  Thread.sleep(5000) // Sleeping the current thread to set a 5s delay
                  runOnUiThread { // Calling this function to indicate we want to execute on the UI thread
                    // Redirection
                    redirectIntent()
                  }
                }
              }
              version.published != versionName -> {

                // A mandatory update offers only the store button; its dismiss action is empty, so
                // the user never reaches redirectIntent() from this popup.
                if(version.mandatory == true){
                  // Popup pour MAJ oblig
                  runOnUiThread {
                    PopUpBuilder.popUp(this@SplashActivity,
                      R.string.MAJ_title,
                      R.string.mandatory_maj,
                      R.string.MAJ_button,
                      R.string.vide,
                      null,
                      {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=ma.gov.dgsn.eid&hl=en&gl=US")
                        // Restricting the intent to the Play Store package makes the link open in
                        // the store app rather than a browser.
                        marketIntent.setPackage("com.android.vending")
                        startActivity(marketIntent)
                      },
                      {},
                    ).showPopup()

                  }

                }else{
                  // Popup pour MAJ facultative
                  runOnUiThread {
                    PopUpBuilder.popUp(this@SplashActivity,
                      R.string.MAJ_title,
                      R.string.available_maj,
                      R.string.MAJ_button,
                      R.string.no_MAJ_button,
                      null,
                      {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=ma.gov.dgsn.eid&hl=en&gl=US")
                        marketIntent.setPackage("com.android.vending")
                        startActivity(marketIntent)
                      },
                      {
                        // Declining the optional update redirects immediately, without the 5 s
                        // delay used elsewhere.
                        isPopupMAJfinish = true
                        runOnUiThread {
                          redirectIntent()
                        }
                      }
                    ).showPopup()

                  }
                }

              }
              else -> {
                Timber.d("L'application est à jour")
                isPopupMAJfinish = true
                thread { // Creating a new thread thanks to the object thread and giving it the function we want to execute
                  Thread.sleep(5000) // Sleeping the current thread to set a 5s delay
                  runOnUiThread { // Calling this function to indicate we want to execute on the UI thread
                    // Redirection
                    redirectIntent()
                  }
                }
              }

            }
          }
          else -> {
            isPopupMAJfinish = true
            thread { // Creating a new thread thanks to the object thread and giving it the function we want to execute
              Thread.sleep(5000) // Sleeping the current thread to set a 5s delay
              runOnUiThread { // Calling this function to indicate we want to execute on the UI thread
                // Redirection
                redirectIntent()
              }
            }
          }
        }
      }
    }
  }


}
