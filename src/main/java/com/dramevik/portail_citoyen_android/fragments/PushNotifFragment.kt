package com.dramevik.portail_citoyen_android.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.Utils

// Argument key for the notification channel id
private const val CHANNEL_ID = "channel_id"

/**
 * A simple [Fragment] subclass.
 * Use the [PushNotifFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PushNotifFragment : Fragment() {
    /**
     * Stays null when no arguments are given; it is then passed as a null extra.
     */
    private var channelId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            channelId = it.getString(CHANNEL_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
// Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_push_notif, container, false)
        val enableBtn = root.findViewById<Button>(R.id.verify_notif_link)

        val forgetNotif = root.findViewById<TextView>(R.id.forget_notif)
        val pushNotifDesc = root.findViewById<TextView>(R.id.verify_notif_desc)

        val forget = getString(R.string.forget_notif)
        val desc = getString(R.string.verify_notif_desc)

        // With a context the two texts get a colored part and a font-styled part; otherwise plain
        // text.
        context?.let { context ->
            forgetNotif.text =
                Utils.spanColor(context, forget, getString(R.string.forget_notif_mask))
            pushNotifDesc.text =
                Utils.spanPolice(
                    context,
                    desc,
                    getString(R.string.verify_notif_desc_mask),
                    "roboto_black.ttf"
                )
        } ?: kotlin.run {
            forgetNotif.text = forget
            pushNotifDesc.text = desc
        }

        // The button opens the system notification settings for this app's channel.
        enableBtn.setOnClickListener {
            // Open the notification channel settings
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                // The app package and the channel id together tell the settings screen which
                // channel to show.
                putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }
            // Nothing is launched when the fragment is detached and context is null.
            context?.startActivity(intent)
        }

        return root
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param channelId Notification channel id.
         * @return A new instance of fragment PushNotifFragment.
         */
        @JvmStatic
        fun newInstance(channelId: String) =
            PushNotifFragment().apply {
                arguments = Bundle().apply {
                    // Read back in onCreate under the same key.
                    putString(CHANNEL_ID, channelId)
                }
            }
    }
}
