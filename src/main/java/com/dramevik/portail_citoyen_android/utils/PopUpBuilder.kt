/*
 * Builds and shows the app's modal alert dialogs. Each companion factory resolves its title and
 * message strings and wraps each button's label resource and callback in a ButtonPopup. It then
 * passes these to the constructor and calls buildBasePopup, which creates the AlertDialog.Builder
 * kept in the instance. Callers can adjust that builder (addCheckBox, or setView as in pfcp) and
 * then call showPopup to display it on the main thread. The builder exists only after
 * buildBasePopup: touching it earlier through addCheckBox throws, while showPopup silently does
 * nothing.
 */
package com.dramevik.portail_citoyen_android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Title and message are held as already-resolved text, while each ButtonPopup keeps a string
 * resource id for its label plus the action run on click; a null negativeButton yields a
 * single-button dialog.
 */
class PopUpBuilder(var title:String, var message:String, private var positiveButton: com.dramevik.portail_citoyen_android.utils.ButtonPopup, private var negativeButton: com.dramevik.portail_citoyen_android.utils.ButtonPopup? = null) {
companion object{
    /**
     * RecycleOverlay
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun popUp(context:Context,title:Int,message:Int, button1:Int, button2:Int, layout: View?, action1: () -> Unit, action2: () -> Unit):PopUpBuilder{
        // The optional layout is made visible as soon as the popup is built, whether or not
        // showPopup is called later; a null layout is skipped.
        layout?.visibility = View.VISIBLE
        val title = context.getString(title)
        val message = context.getString(message)
        val popup1 = ButtonPopup(button1, action1)
        val popup2 = ButtonPopup(button2, action2)
        return PopUpBuilder(title,message,popup1,popup2).buildBasePopup(context)
    }

    /**
     * only offers going back to home or cancelling
     */
    fun backToHome(context:Context,title:Int, message:Int, action1: () -> Unit):PopUpBuilder{
        val title = context.getString(title)
        val message = context.getString(message)
        val button1 = ButtonPopup(R.string.back_home, action1)
        // The cancel action is empty because AlertDialog buttons dismiss the dialog by themselves
        // after their listener runs.
        val button2 = ButtonPopup(R.string.annuler) {}
        return PopUpBuilder(title,message,button1,button2).buildBasePopup(context)
    }

    /**
     * retry Overlay
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun popUpError(context:Context,message: Int, layout: View? = null, action1: () -> Unit):PopUpBuilder{
        layout?.visibility = View.VISIBLE
        val title = context.getString(R.string.not_CNIEV2_title)
        val message = context.getString(message)
        val button1 = ButtonPopup(R.string.retry, action1)
        // Returning home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is
        // already in the task, the activities above it are removed instead of stacking a new copy.
        val button2 = ButtonPopup(R.string.back_home) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }

        return PopUpBuilder(title,message,button1,button2).buildBasePopup(context)
    }
    /**
     * without a retry Overlay
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun popUpErrorWithoutRetry(context:Context,message: Int, layout: View?):PopUpBuilder {
        layout?.visibility = View.VISIBLE
        val title = context.getString(R.string.not_CNIEV2_title)
        val message = context.getString(message)
        val button1 = ButtonPopup(R.string.back_home) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
        // Passing null as the negative button makes buildBasePopup add only the back-home button.
        return PopUpBuilder(title, message, button1, null).buildBasePopup(context)
    }

    fun networkError(context: Context,retryAction: () -> Unit):PopUpBuilder{
        val title = context.getString(R.string.error_msg_title)
        val message = context.getString(R.string.error_msg_network)
        val button = ButtonPopup(R.string.recommencer, retryAction)
        // Because the dialog is not cancelable, this single retry button is the only way to close
        // it.
        return PopUpBuilder(title,message,button, null).buildBasePopup(context)
    }
    /**
     * OK goes back to home when returnHome is set, the other button retries
     */
    fun internalError(context: Context,returnHome:Boolean = true, retryAction: () -> Unit):PopUpBuilder{
        val title = context.getString(R.string.error_msg_title)
        val message = context.getString(R.string.error_msg)
        // With returnHome false, OK only dismisses the dialog; with true it also clears back to
        // MainActivity.
        val button1 = com.dramevik.portail_citoyen_android.utils.ButtonPopup(R.string.ok){
            if(returnHome)
            {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            }
        }
        val button2 = com.dramevik.portail_citoyen_android.utils.ButtonPopup(R.string.recommencer, retryAction)
        return PopUpBuilder(title,message,button1,button2).buildBasePopup(context)
    }

    fun badEmail(context: Context):PopUpBuilder{
        val title = context.getString(R.string.error_msg_title)
        val message = context.getString(R.string.bad_email_msg)
        val button = ButtonPopup(R.string.ok){}
        return PopUpBuilder(title,message,button, null).buildBasePopup(context)
    }

    fun badPhone(context: Context):PopUpBuilder{
        val title = context.getString(R.string.error_msg_title)
        val message = context.getString(R.string.bad_phone_msg)
        val button = ButtonPopup(R.string.ok){}
        return PopUpBuilder(title,message,button, null).buildBasePopup(context)
    }

    /**
     * No NFC
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun noNFC(activity: Activity, closeApp: Boolean):PopUpBuilder{
        val title = activity.getString(R.string.attention)
        val message = activity.getString(R.string.nfc_unavailable)
        // closeApp true finishes this activity and every activity below it with the same affinity,
        // while false returns to MainActivity instead.
        val button = ButtonPopup(R.string.ok) {
            if(!closeApp) { // if not go to MainActivity
                val intent = Intent(activity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
            }
            else ActivityCompat.finishAffinity(activity)
        }
        return PopUpBuilder(title,message,button, null).buildBasePopup(activity)
    }

    /**
     * NFC desactive
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun nfcDisabled(activity: Activity, retryAction: () -> Unit):PopUpBuilder{
        val title = activity.getString(R.string.attention)
        val message = activity.getString(R.string.enable_nfc)
        val button1 = ButtonPopup(R.string.go_to_settings) {
            // Opens the system NFC settings screen; the second button runs retryAction even though
            // it is labelled as a cancel.
            activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        }
        val button2 = ButtonPopup(R.string.annuler,retryAction)
        return PopUpBuilder(title,message,button1, button2).buildBasePopup(activity)
    }

    /**
     * Camera disabled
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun cameraDisabled(activity: Activity, retryAction: () -> Unit):PopUpBuilder{
        val title = activity.getString(R.string.attention)
        val message = activity.getString(R.string.perm_app)
        val button1 = ButtonPopup(R.string.go_to_settings) {
            // Targets this app's own details page in system settings through a "package" URI built
            // from packageName; assigning flags first replaces any existing flags, and the
            // following calls add to them.
            var intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        }
        val button2 = ButtonPopup(R.string.annuler, retryAction)
        return PopUpBuilder(title,message,button1, button2).buildBasePopup(activity)
    }

    fun goToHome(activity: Activity):PopUpBuilder{
        val title = activity.getString(R.string.attention)
        val message = activity.getString(R.string.quit_validation)
        // Quit sends the user back to MainActivity, while the continue button only dismisses the
        // dialog.
        val button1 = ButtonPopup(R.string.quit) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(intent)
        }
        val button2 = ButtonPopup(R.string.continu){}
        return PopUpBuilder(title,message,button1, button2).buildBasePopup(activity)
    }

    /**
     * Cache
     * return instance of PopUpBuilder with an alertDialog inside
     */
    fun removeCache(activity: Activity):PopUpBuilder{
        val title = activity.getString(R.string.attention)
        val message = activity.getString(R.string.remove_cache_desc)
        val button1 = ButtonPopup(R.string.yes){
            // Cookie removal is asynchronous, and the null callback means its completion and
            // result are not reported.
            CookieManager.getInstance().removeAllCookies(null)
        }
        val button2 = ButtonPopup(R.string.no){}
        return PopUpBuilder(title,message,button1, button2).buildBasePopup(activity)
    }

    /**
     * An error with a single OK button that only dismisses the dialog.
     */
    fun wrongOTP(activity: Activity):PopUpBuilder{
        val title = activity.getString(R.string.error_msg_title)
        val message = activity.getString(R.string.error_bad_otp)
        val button1 = ButtonPopup(R.string.ok){}
        return PopUpBuilder(title,message,button1, null).buildBasePopup(activity)
    }

    fun otpEmpty(activity: Activity):PopUpBuilder{
        val title = activity.getString(R.string.error_msg_title)
        val message = activity.getString(R.string.error_otp_empty)
        val button1 = ButtonPopup(R.string.ok){}
        return PopUpBuilder(title,message,button1, null).buildBasePopup(activity)
    }

    fun pfcp(context: Context, content: View):PopUpBuilder{
        val alert2 = context.getString(R.string.password_must_have)
        val button1 = ButtonPopup(R.string.ok){}
        // The password-rule text is used as the title, and the caller's content view is attached
        // to the builder afterwards. This works because the companion object can reach the private
        // builder field.
        val popupbuilder = PopUpBuilder(alert2,"",button1,null).buildBasePopup(context)
        popupbuilder.builder.setView(content)
        return popupbuilder
    }
    /**
     * Premier enrolement / sans enrolement
     */
    fun firstEnroll(activity: Activity):PopUpBuilder{
        val title = activity.getString(R.string.first_enroll_title)
        val message = activity.getString(R.string.first_enroll_desc)
        val button1 = ButtonPopup(R.string.ok){}
        return PopUpBuilder(title,message,button1, null).buildBasePopup(activity)
    }

    fun notFirstEnroll(activity: Activity):PopUpBuilder{
        val title = activity.getString(R.string.not_first_enroll_title)
        val message = activity.getString(R.string.not_first_enroll_desc)
        val button1 = ButtonPopup(R.string.ok){}
        return PopUpBuilder(title,message,button1, null).buildBasePopup(activity)
    }
}

    /**
     * Assigned by buildBasePopup; calling it again replaces the builder, and any view added
     * earlier is lost.
     */
    private lateinit var builder: AlertDialog.Builder

    /**
     * Builds the alertDialog with title, message and buttons
     * return this instance of PopUpBuilder
     */
    fun buildBasePopup(context:Context): PopUpBuilder {
        Utils.getLangue(context)

        builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        // Not cancelable, so the back key and outside touches are ignored and only a button closes
        // the dialog.
        builder.setCancelable(false)
        // The listener ignores the dialog and button-index arguments and just runs the stored
        // action, after which AlertDialog dismisses itself.
        builder.setPositiveButton(positiveButton.title_id) { _, _ ->
            positiveButton.action()
        }
        // The negative button is added only when one was supplied.
        negativeButton?.let {
            builder.setNegativeButton(it.title_id) { _, _ ->
                it.action()
            }
        }
        return this
    }

    /**
     * Checkbox with no NFC alertdialog
     */
    fun addCheckBox(context: Context):PopUpBuilder{
        // Must run after buildBasePopup, otherwise the lateinit builder throws; setView here
        // replaces any custom view set before.
        val addToView = View.inflate(context, R.layout.checkbox, null)
        val checkbox = addToView.findViewById<CheckBox>(R.id.checkbox)
        // Every toggle writes the current state under "got_it", so unchecking again stores false.
        checkbox.setOnCheckedChangeListener{_,isChecked ->
            Utils.spmSetBool("got_it", isChecked, context)
        }
        checkbox.text = context.getString(R.string.no_nfc_ack)
        builder.setView(addToView)
        return this
    }

    fun showPopup(){
        // Showing is posted to the main dispatcher, so showPopup can be called from any thread and
        // returns before the dialog appears. Each call builds and shows a new dialog, so calling
        // twice shows two.
        GlobalScope.launch(Dispatchers.Main) {
            // An instance whose buildBasePopup never ran shows nothing instead of throwing.
            if (this@PopUpBuilder::builder.isInitialized) {
                builder.show()
            }
        }
    }



}
