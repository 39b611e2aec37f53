/*
 * Builds the home screen: a four-page info carousel that moves on by itself every 10 seconds, a
 * bell icon that opens a notification card, and a set of cards that each open another screen.
 * Which cards show and which bell image is used are worked out in onCreate, and again in onStart,
 * from booleans and one string read through the spm helpers, with numberNotif as the shared
 * counter. Every card follows the same path: a device network check, then an HTTPS request run by
 * checkConnection on a worker thread, then, on success, an Intent carrying the Serializable
 * stepper. The isBusy flag makes taps on any card do nothing while a check started by a card tap
 * is still running.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.fragments_accueil.InfoFragment1
import com.dramevik.portail_citoyen_android.fragments_accueil.InfoFragment2
import com.dramevik.portail_citoyen_android.fragments_accueil.InfoFragment3
import com.dramevik.portail_citoyen_android.fragments_accueil.InfoFragmentPin
import com.dramevik.portail_citoyen_android.utils.ParcoursCnie
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.ParcoursType
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager.Companion.DONT_SHOW_INFO
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager.Companion.DONT_SHOW_INFO_QRCODE
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager.Companion.DO_TUTO
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager.Companion.IS_ENROLLED_KEY
import com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager.Companion.ONE_PIN
import com.dramevik.portail_citoyen_android.utils.Utils.getFieldFromAssetJSONFile
import com.dramevik.portail_citoyen_android.utils.Utils.showGones
import com.dramevik.portail_citoyen_android.utils.Utils.showInvisibles
import com.dramevik.portail_citoyen_android.utils.Utils.showVisibles
import com.dramevik.portail_citoyen_android.utils.Utils.spmGetBool
import com.dramevik.portail_citoyen_android.utils.Utils.spmGetString
import com.dramevik.portail_citoyen_android.utils.Utils.spmSetBool
import com.dramevik.portail_citoyen_android.utils.ViewPagerAdapter
import com.dramevik.portail_citoyen_android.views.PortailBottomBar
import timber.log.Timber
import java.io.IOException
import java.io.Serializable
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException

/**
 * Each new instance starts again with numberNotif at 3 and a fresh stepper, including the one that
 * updateMethod starts in a new task.
 */
class MainActivity : AppCompatActivity() {

    /**
     * pagerInfo and tabInfo are lateinit and assigned in onCreate; the runnable reads pagerInfo,
     * so it must not run before onCreate has set it.
     */
    private lateinit var pagerInfo : ViewPager2
    private lateinit var tabInfo : TabLayout

    /**
     * A single mutable journey state for the whole screen. Each card handler changes its parcours
     * in place and sends this same object as the "stepper" extra, so values set during one tap are
     * still there when another handler runs.
     */
    var stepper = ParcoursStepChecker()

    /**
     * True only during the 2-second window after a first back press; a back press that arrives
     * while it is set closes the screen.
     */
    private var doubleBackExit = false
    /**
     * Set before a card's connection check starts, and cleared when the check reports back, or at
     * once when the device has no network. While it is true, taps on every card except the bell do
     * nothing.
     */
    var isBusy = false
    /**
     * Count shown on the bell. It starts at 3, each stored condition checked in onCreate and
     * onStart takes one off, and a non-empty stored string forces it to 1. Values 1 to 4 pick a
     * numbered bell image; any other value picks the plain one.
     */
    private var numberNotif = 3

    /**
     * Handler() with no Looper binds to the thread that builds the activity, which is the main
     * thread. It carries the carousel runnable, and onPause and onDestroy remove the runnable from
     * it.
     */
    val handler = Handler()

    /** Advances the carousel, going back to the first page after the last one **/
    val runnable = Runnable {
        // Index 3 is the last of the four fragments built in onCreate, so changing fragmentList
        // means changing this index too. Example: from page 2 the carousel goes to 3; from page 3
        // it wraps back to 0.
        pagerInfo.setCurrentItem(
            if(pagerInfo.currentItem == 3){
                0 } else {
                pagerInfo.setCurrentItem(pagerInfo.currentItem + 1)
                pagerInfo.currentItem
            }
        )
    }

    /**
     * Lays out the screen and wires every listener. The visibility and bell setup below is
     * repeated in onStart, which runs right after onCreate, so a change to one block must be
     * copied to the other.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")

        setContentView(R.layout.activity_main)

        supportActionBar?.hide()

        // The journey starts uninitialised at the home step. Each card handler sets parcours
        // before it asks the stepper for the next screen.
        stepper.cnie = ParcoursCnie.NOT_INITIALISED
        stepper.parcours = ParcoursType.NOT_INITIALISED
        stepper.step = ParcoursStep.ACCUEIL

        pagerInfo = findViewById(R.id.pager_info)
        tabInfo = findViewById(R.id.tab_info)

        // This list sets the order of the carousel pages and of the tab dots; the runnable assumes
        // there are exactly four pages.
        val fragmentList = mutableListOf<Fragment>(
            InfoFragment1.newInstance(),
            InfoFragmentPin.newInstance(),
            InfoFragment2.newInstance(),
            InfoFragment3.newInstance()
        )

        val adapter = ViewPagerAdapter(supportFragmentManager,
            fragmentList, lifecycle)

        pagerInfo.adapter = adapter

        // The empty configure lambda leaves the tabs without text, so they serve only as page dots
        // tied to pagerInfo.
        TabLayoutMediator(tabInfo, pagerInfo){_, _ ->}.attach()

        // Restarts this screen as the root of a new task. CLEAR_TASK together with NEW_TASK
        // removes the current back stack before MainActivity starts, so onCreate runs again and
        // rebuilds everything from storage.
        val updateMethod = {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        }
        // Passed to the bottom bar as a plain lambda; the bar decides when it runs.
        findViewById<PortailBottomBar>(R.id.portail_bottom_bar).updateMethod = updateMethod

        /** Demarre le carousel **/
        pagerInfo.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            // Each page change, from a swipe or from the runnable itself, clears the handler's
            // pending what-0 messages and schedules the next move 10 000 ms later. The carousel
            // therefore runs as a chain that renews itself, and a manual swipe restarts the wait.
            override fun onPageSelected(position: Int) {
                handler.removeMessages(0)
                handler.postDelayed(runnable, 10000)
            }
        })

        // Default layout before storage is read. go_asso is shown. The notification card and
        // profile button are hidden but keep their space. The request cards and go_asso_other are
        // removed from the layout.
        showVisibles(arrayOf(findViewById(R.id.go_asso)))
        showInvisibles(arrayOf(findViewById(R.id.notif_menu),
            findViewById(R.id.maj_profil_button)))
        showGones(arrayOf(findViewById(R.id.go_demande),
            findViewById(R.id.go_asso_other),
            findViewById(R.id.demande_button)))

        // An enrolled user loses one count, and one more when ONE_PIN is false. The profile button
        // and go_asso_other take the place of go_asso. Example: enrolled, with ONE_PIN and DO_TUTO
        // both false, gives 3 - 1 - 1 = 1, so ic_bell_1.
        if (spmGetBool(IS_ENROLLED_KEY, false, this)) {
            numberNotif--
            if (!spmGetBool(ONE_PIN, false, this)) numberNotif--
            showVisibles(arrayOf(findViewById(R.id.maj_profil_button),
                findViewById(R.id.go_asso_other)))
            showGones(arrayOf(findViewById(R.id.go_asso),
                findViewById(R.id.img_go_reset)))
            findViewById<TextView>(R.id.txt_go_reset).typeface =
                ResourcesCompat.getFont(this, R.font.roboto_regular)
        }

        // ONE_PIN takes one count off on its own. So enrolled with ONE_PIN true also gives 3 - 1 -
        // 1 = 1, this time through this block rather than the one above. The reset icon is hidden
        // and its label switches to the regular font.
        if (spmGetBool(ONE_PIN, false, this)) {
            numberNotif--
            findViewById<ImageView>(R.id.img_go_reset).visibility = View.GONE
            findViewById<TextView>(R.id.txt_go_reset).typeface =
                ResourcesCompat.getFont(this, R.font.roboto_regular)
        }

        // DO_TUTO takes off one more count. With enrolment, ONE_PIN and DO_TUTO all true, the
        // count is 3 - 1 - 1 - 1 = 0, which falls to the else branch and the plain bell.
        if (spmGetBool(DO_TUTO, false, this)) {
            numberNotif--
            findViewById<ImageView>(R.id.img_go_tuto).visibility = View.GONE
            findViewById<TextView>(R.id.txt_go_tuto).typeface =
                ResourcesCompat.getFont(this, R.font.roboto_regular)
        }

        // A non-empty value from spmGetString switches to the pending-request layout. It replaces
        // any count from the blocks above with 1, shows both request entries and removes every
        // other journey card.
        if (spmGetString("", "", this) != "") {
            numberNotif = 1
            showVisibles(arrayOf(findViewById(R.id.demande_button),
                findViewById(R.id.go_demande)))
            showGones(arrayOf(findViewById(R.id.go_reset),
                findViewById(R.id.go_tutoriel),
                findViewById(R.id.go_asso_other),
                findViewById(R.id.go_opcode),
                findViewById(R.id.go_asso)))
        }

        // Only the final count is used here. The decrements above can run in any order, as long as
        // the assignment to 1 comes after them.
        when (numberNotif) {
            1 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_1)
            2 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_2)
            3 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_3)
            4 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_4)
            else -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell)
        }

        // The card handlers below, all except the bell, share one shape: do nothing if isBusy,
        // check device connectivity, set isBusy, run checkConnection, act on the result, clear
        // isBusy. They differ in what they set on stepper and in which activity they open.
        findViewById<TextView>(R.id.demande_button).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    // The callback runs on checkConnection's worker thread, not the main thread.
                    // The failure toast is therefore posted through runOnUiThread, while
                    // startActivity is called directly.
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            val intent = Intent(this, DemandeEnCoursActivity::class.java)
                                .putExtra("stepper", stepper as Serializable)
                            // This entry opens DemandeEnCoursActivity directly, without asking the
                            // stepper, and finishes MainActivity so that going back does not
                            // return here.
                            startActivity(intent)
                            finish()
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        // Cleared after both outcomes, once the next activity has been started or
                        // the failure toast has been posted. It is written from the worker thread.
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    // With no network no thread is started, so on this path the flag is cleared
                    // within the same call.
                    isBusy = false
                }
            }
        }

        // Opens or closes the notification card. Opening swaps in the filled bell for the same
        // count and tilts it 30 degrees. Closing restores the outline bell and zero rotation, the
        // same reset that dispatchTouchEvent applies.
        findViewById<ImageView>(R.id.notif_button).setOnClickListener{
            if (findViewById<CardView>(R.id.notif_menu).visibility != View.VISIBLE) {
                findViewById<CardView>(R.id.notif_menu).visibility = View.VISIBLE
                when (numberNotif) {
                    1 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_full_1)
                    2 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_full_2)
                    3 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_full_3)
                    4 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_full_4)
                    else -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_full)
                }
                findViewById<ImageView>(R.id.notif_button).rotation = 30F
            }
            else {
                findViewById<CardView>(R.id.notif_menu).visibility = View.INVISIBLE
                when (numberNotif) {
                    1 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_1)
                    2 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_2)
                    3 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_3)
                    4 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_4)
                    else -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell)
                }
                findViewById<ImageView>(R.id.notif_button).rotation = 0F
            }
        }

        // Starts the AUTHENT journey.
        findViewById<CardView>(R.id.scan_code_button).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            stepper.parcours = ParcoursType.AUTHENT
                            // When DONT_SHOW_INFO_QRCODE is stored as true, updateStep runs on the
                            // AUTHENT journey before the intent is built, so goToNextStep starts
                            // from the updated step.
                            if (spmGetBool(
                                    DONT_SHOW_INFO_QRCODE,
                                    false,
                                    this@MainActivity
                                )
                            ) {
                                stepper.updateStep(stepper.parcours, stepper.cnie)
                            }
                            // goToNextStep returns the Intent for the next screen. MainActivity is
                            // not finished on this path and stays in the back stack, unlike the
                            // two request entries.
                            val intent = stepper.goToNextStep(stepper, this)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        // Opens ParametersActivity with the current stepper. No journey type is set here, so
        // parcours keeps whatever onCreate or the last card tap left in it.
        findViewById<CardView>(R.id.maj_profil_button).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            val intent = Intent(this, ParametersActivity::class.java)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        findViewById<CardView>(R.id.go_reset).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            stepper.parcours = ParcoursType.CREATE_PIN
                            // This is the only handler that passes applicationContext to
                            // goToNextStep; the others pass the activity.
                            val intent = stepper.goToNextStep(stepper, applicationContext)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        // Same flow as the other cards, with the TUTO journey.
        findViewById<CardView>(R.id.go_tutoriel).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            stepper.parcours = ParcoursType.TUTO
                            val intent = stepper.goToNextStep(stepper, this)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        // Sets the INSCRIPTION journey, running updateStep first when DONT_SHOW_INFO is stored as
        // true. go_asso is shown to users who are not enrolled.
        findViewById<CardView>(R.id.go_asso).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            stepper.parcours = ParcoursType.INSCRIPTION
                            if (spmGetBool(DONT_SHOW_INFO, false, this@MainActivity)){
                                stepper.updateStep(stepper.parcours, stepper.cnie)
                            }
                            val intent = stepper.goToNextStep(stepper, this)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        // Body is the same as the go_asso handler; go_asso_other is the card shown instead of
        // go_asso once the user is enrolled, so a change to one handler should be copied to the
        // other.
        findViewById<CardView>(R.id.go_asso_other).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            stepper.parcours = ParcoursType.INSCRIPTION
                            if (spmGetBool(DONT_SHOW_INFO, false, this@MainActivity)){
                                stepper.updateStep(stepper.parcours, stepper.cnie)
                            }
                            val intent = stepper.goToNextStep(stepper, this)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        // Second entry point to DemandeEnCoursActivity. It is shown, together with demande_button,
        // only in the pending-request layout, and it also finishes this screen.
        findViewById<CardView>(R.id.go_demande).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            val intent = Intent(this, DemandeEnCoursActivity::class.java)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                            finish()
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        // CODE_OPERATION journey. No info flag is read, so goToNextStep starts from whatever step
        // the stepper already holds.
        findViewById<CardView>(R.id.go_opcode).setOnClickListener{
            if (!isBusy) {
                if (isConnected()) {
                    isBusy = true
                    checkConnection { connected ->
                        if (connected) {
                            /**
                             * SSL PINNING success
                             */
                            stepper.parcours = ParcoursType.CODE_OPERATION
                            val intent = stepper.goToNextStep(stepper, this)
                                .putExtra("stepper", stepper as Serializable)
                            startActivity(intent)
                        } else {
                            /**
                             * SSL PINNING failed
                             */
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    getString(R.string.TOAST_SSL_PINNING_ERROR),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        isBusy = false
                    }
                } else {
                    /**
                     * No internet connection
                     */
                    Toast.makeText(
                        this,
                        getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                        Toast.LENGTH_LONG
                    ).show()
                    Timber.d("No internet connection.")
                    isBusy = false
                }
            }
        }

        /**
         * SSL PINNING
         */
        if (isConnected()){
            // Runs the same HTTPS check once at startup, only to warn the user. A success does
            // nothing and isBusy is not set, so a card tapped meanwhile starts a second check that
            // runs alongside this one.
            checkConnection { connected ->
                if (!connected) {
                    /**
                     * SSL PINNING failed
                     */
                    runOnUiThread {
                        Toast.makeText(
                            this,
                            getString(R.string.TOAST_SSL_PINNING_ERROR),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        } else {
            /**
             * No internet connection
             */
            Toast.makeText(
                this,
                getString(R.string.TOAST_NO_INTERNET_CONNECTION),
                Toast.LENGTH_LONG
            ).show()
            Timber.d("No internet connection.")
        }
    }

    /**
     * Runs for every touch before the views receive it, and hides the notification card when the
     * position test below fails.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The test runs only for ACTION_UP and ACTION_MOVE, and only when both views are found, so
        // an ACTION_DOWN alone never hides the card.
        if (findViewById<CardView>(R.id.notif_menu) != null &&
            findViewById<ImageView>(R.id.notif_button) != null &&
            (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE)
            && !findViewById<CardView>(R.id.notif_menu).javaClass.name.startsWith("android.webkit.")) {
            // Each view's test point is the raw touch position plus that view's left or top, minus
            // the screen offset held in coordinates. The point is then compared with the same
            // view's left, right, top and bottom.
            val coordinates = IntArray(2)
            findViewById<CardView>(R.id.notif_menu).getLocationOnScreen(coordinates)
            findViewById<ImageView>(R.id.notif_button).getLocationOnScreen(coordinates)

            val x = ev.rawX + findViewById<CardView>(R.id.notif_menu).left - coordinates[0]
            val y = ev.rawY + findViewById<CardView>(R.id.notif_menu).top - coordinates[1]

            val x2 = ev.rawX + findViewById<ImageView>(R.id.notif_button).left - coordinates[0]
            val y2 = ev.rawY + findViewById<ImageView>(R.id.notif_button).top - coordinates[1]

            // The tests are joined with OR, so the card is hidden unless the point lies inside
            // both the menu rectangle and the bell rectangle. This also runs when the card is
            // already hidden, and then it only reapplies the outline bell at zero rotation.
            if (x < findViewById<CardView>(R.id.notif_menu).left
                || x > findViewById<CardView>(R.id.notif_menu).right
                || y < findViewById<CardView>(R.id.notif_menu).top
                || y > findViewById<CardView>(R.id.notif_menu).bottom
                || x2 < findViewById<ImageView>(R.id.notif_button).left
                || x2 > findViewById<ImageView>(R.id.notif_button).right
                || y2 < findViewById<ImageView>(R.id.notif_button).top
                || y2 > findViewById<ImageView>(R.id.notif_button).bottom){
                findViewById<CardView>(R.id.notif_menu).visibility = View.INVISIBLE
                when (numberNotif) {
                    1 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_1)
                    2 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_2)
                    3 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_3)
                    4 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_4)
                    else -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell)
                }
                findViewById<ImageView>(R.id.notif_button).rotation = 0F
            }
        }
        // The event is always passed on, so hiding the card never swallows the touch that caused
        // it.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Removing the runnable stops a pending carousel move from running after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.d("-> onDestroy")

        handler.removeCallbacks(runnable)
    }

    /**
     * Removing the pending runnable stops the carousel from moving on while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("-> onPause")

        handler.removeCallbacks(runnable)
    }

    /**
     * Recomputes the card layout and the bell each time the screen becomes visible, so stored
     * values that changed while another screen was in front show on return.
     */
    override fun onStart() {
        super.onStart()
        Timber.d("-> onStart")

        // The key named LAUNCHED_BY_INTENT_KEY is written false every time this screen starts.
        spmSetBool("LAUNCHED_BY_INTENT_KEY", false, this)

        // The counter is only ever decremented below, so it must be reset first. Without the
        // reset, each return to this screen would subtract again from the previous result.
        numberNotif = 3
        // The visibilities are reset first for the same reason: a view changed on an earlier
        // start, such as go_asso after enrolment, goes back to its default before the stored
        // values are applied again.
        showVisibles(arrayOf(findViewById(R.id.go_asso)))
        showInvisibles(arrayOf(findViewById(R.id.notif_menu),
            findViewById(R.id.maj_profil_button)))
        showGones(arrayOf(findViewById(R.id.go_demande),
            findViewById(R.id.go_asso_other),
            findViewById(R.id.demande_button)))

        if (spmGetBool(IS_ENROLLED_KEY, false, this)) {
            numberNotif--
            if (!spmGetBool(ONE_PIN, false, this)) numberNotif--
            showVisibles(arrayOf(findViewById(R.id.maj_profil_button),
                findViewById(R.id.go_asso_other)))
            showGones(arrayOf(findViewById(R.id.go_asso),
                findViewById(R.id.img_go_reset)))
            findViewById<TextView>(R.id.txt_go_reset).typeface =
                ResourcesCompat.getFont(this, R.font.roboto_regular)
        }

        if (spmGetBool(ONE_PIN, false, this)) {
            numberNotif--
            findViewById<ImageView>(R.id.img_go_reset).visibility = View.GONE
            findViewById<TextView>(R.id.txt_go_reset).typeface =
                ResourcesCompat.getFont(this, R.font.roboto_regular)
        }

        if (spmGetBool(DO_TUTO, false, this)) {
            numberNotif--
            findViewById<ImageView>(R.id.img_go_tuto).visibility = View.GONE
            findViewById<TextView>(R.id.txt_go_tuto).typeface =
                ResourcesCompat.getFont(this, R.font.roboto_regular)
        }

        if (spmGetString("", "", this) != "") {
            numberNotif = 1
            showVisibles(arrayOf(findViewById(R.id.demande_button),
                findViewById(R.id.go_demande)))
            showGones(arrayOf(findViewById(R.id.go_reset),
                findViewById(R.id.go_tutoriel),
                findViewById(R.id.go_asso_other),
                findViewById(R.id.go_opcode),
                findViewById(R.id.go_asso)))
        }

        when (numberNotif) {
            1 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_1)
            2 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_2)
            3 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_3)
            4 -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell_4)
            else -> findViewById<ImageView>(R.id.notif_button).setImageResource(R.drawable.ic_bell)
        }
    }

    /**
     * Two presses within 2000 ms close the screen; the first press only sets the flag and shows
     * the back_exit toast.
     */
    override fun onBackPressed() {
        Timber.d("-> onBackPressed")

        if (doubleBackExit) {
            super.onBackPressed()
            return
        }

        this.doubleBackExit = true
        Toast.makeText(this, getString(R.string.back_exit), Toast.LENGTH_SHORT).show()
        // A separate main-looper Handler clears the flag after 2 seconds. It is not the carousel
        // handler, so onPause and onDestroy do not cancel it.
        Handler(Looper.getMainLooper()).postDelayed({ doubleBackExit = false }, 2000)
    }

    /**
     * Check the network connectivity
     */
    private fun isConnected(): Boolean {
        // Reports only whether the device has a connected active network, using the older
        // NetworkInfo API. A null activeNetworkInfo gives false. No server is contacted here;
        // checkConnection does that.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected ?: false
    }

    /**
     * SSL Pinning function
     */
    private fun checkConnection(callback: (Boolean) -> Unit) {
        // Each call starts a new thread and returns nothing. The result reaches the caller only
        // through callback, which runs on that new thread.
        val checkThread = Thread {
            try {
                Timber.d("SSL Pinning...")
                // The URL is the help_url field of the bundled config_v4.json asset, read again on
                // every check.
                val url = URL(
                    getFieldFromAssetJSONFile(
                        applicationContext,
                        "config_v4.json",
                        "help_url"
                    )
                )
                // openConnection only prepares the request; the network work happens when the
                // stream is read below.
                val con = url.openConnection() as HttpsURLConnection
                // Reading the stream forces the TLS handshake, so a rejected certificate shows up
                // here as SSLHandshakeException. Any other IOException, including a
                // MalformedURLException, is also reported to the callback as a failure.
                con.inputStream

                Timber.d("SSL Pinning Success")
                // Reaching here means the handshake completed and getInputStream accepted the
                // response. HttpURLConnection throws an IOException for a status of 400 or above,
                // so such a response is reported as false by the IOException branch. The body is
                // never read.
                callback(true)
            } catch (e: SSLHandshakeException) {
                Timber.d("SSL Pinning Failed")
                callback(false)
            } catch (e: IOException) {
                Timber.d("SSL Pinning Failed")
                callback(false)
            }
        }
        // The thread is started and the method returns at once, so callers go on before the result
        // is known.
        checkThread.start()
    }
}
