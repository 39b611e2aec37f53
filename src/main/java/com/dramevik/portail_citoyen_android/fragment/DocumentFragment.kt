/*
 * Runs an MRZ read of a document in a fragment and reports the outcome to the hosting activity. In
 * onAttach, a capture handler is built from the timeout argument. In onResume, the preview starts,
 * and the preview listener's onStarted then starts the capture. The document listener collects the
 * MRZ text, then stops capture and preview on finish. It sends the text under "result", or sends
 * an error code, but only if the activity implements IFragmentListener. Cancel and pause stop a
 * running capture and report NOT_EXECUTED, and onDestroy releases the handler and the surface
 * view.
 */
package com.dramevik.portail_citoyen_android.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dramevik.plugin.core.features.configuration.document.DocumentCaptureMode
import com.dramevik.portail_citoyen_android.R
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugSettingsBuilder
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.DocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocumentCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMRZLine
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.results.DocumentImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import morpho.urt.msc.mscengine.MorphoSurfaceView
import timber.log.Timber

/**
 * [DocumentFragment] reads the MRZ of a document with the rear camera and reports the result to its activity.
 */
class DocumentFragment : Fragment() {

    /**
     * Held for onDestroy, where its own onDestroy is called after the handler is destroyed.
     */
    private var mCameraPreview: MorphoSurfaceView? = null
    private var mCancelButton: FloatingActionButton? = null

    /**
     * Null when construction threw in onAttach; every later use goes through a null check or safe
     * call.
     */
    private var mDocHandler: DocumentCaptureHandler? = null
    private var mMrzOverlay: ImageView? = null

    override fun onAttach(context: Context) {
        Timber.d("onAttach")
        super.onAttach(context)
        // The default of 30 applies both when there are no arguments and when the key is absent,
        // so a fragment made without newInstance gets a 30-second capture timeout.
        val timeoutSec = arguments?.getLong(ARG_TIMEOUT_SEC, 30) ?: 30 // 30 seconds as default
        // On an MSCException the activity gets MSC_ERR_INIT at once. The handler stays null, so
        // onResume then starts nothing and reports nothing further.
        mDocHandler = try {
            makeDocCaptureHandler(context, timeoutSec)
        } catch (exception: MSCException) {
            Timber.e(exception, "An exception occurred")
            onError(BioCaptureHandlerError.MSC_ERR_INIT)
            null
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.d("onCreateView")
        val view = inflater.inflate(R.layout.fragment_document, container, false)

        view.background = context?.getDrawable(R.drawable.ic_screen_bg)

        mCameraPreview = view.findViewById(R.id.morphoSurfaceView)
        mCancelButton = view.findViewById(R.id.cancel_button)
        mMrzOverlay = view.findViewById(R.id.mrzOverlay)

        // Cancel reports NOT_EXECUTED even when no capture was running; it only skips the stop
        // calls in that case.
        mCancelButton?.setOnClickListener {
            Timber.d("onClick")
            if (mDocHandler != null && mDocHandler!!.isStarted) {
                try {
                    // Capture is stopped before the preview, the same order used in onPause and
                    // onCaptureFinish.
                    mDocHandler?.stopCapture()
                    mDocHandler?.stopPreview()
                } catch (exception: MSCException) {
                    Timber.e(exception, "An exception occurred")
                }
            }
            onError(BioCaptureHandlerError.NOT_EXECUTED)
        }
        return view
    }


    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        // A handler that is already running at resume is treated as an init failure, and no second
        // preview is started.
        if (mDocHandler != null && mDocHandler!!.isStarted) {
            Timber.e("Document capture handler is already started")
            onError(BioCaptureHandlerError.MSC_ERR_INIT)
            return
        }

        try {
            // Capture is not started here; MyPreviewStatusListener.onStarted starts it once the
            // preview reports that it is running.
            mDocHandler?.startPreview(MyPreviewStatusListener())
        } catch (exception: MSCException) {
            Timber.e(exception, "An exception occurred")
            onError(BioCaptureHandlerError.MSC_ERR_INIT)
        }
    }

    override fun onPause() {
        Timber.d("onPause")
        // Unlike cancel, pause reports NOT_EXECUTED only when a capture was actually started.
        if (mDocHandler != null && mDocHandler?.isStarted == true) {
            try {
                mDocHandler?.stopCapture()
                mDocHandler?.stopPreview()
            } catch (exception: MSCException) {
                Timber.e(exception, "An exception occurred")
            }
            onError(BioCaptureHandlerError.NOT_EXECUTED)
        }
        super.onPause()
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        try {
            // Failures while destroying are only logged, so the surface view is still released and
            // super.onDestroy still runs.
            mDocHandler?.destroy()
        } catch (exception: MSCException) {
            Timber.e(exception, "An exception occurred")
        }
        mCameraPreview?.onDestroy()
        super.onDestroy()
    }

    /**
     * Initialize SDK then set all needed callback information related to document capture handler instance.
     */
    private fun makeDocCaptureHandler(
        iContext: Context,
        iCaptureTimeout: Long
    ): DocumentCaptureHandler {
        Timber.d("makeDocCaptureHandler(iCaptureTimeout=$iCaptureTimeout)")

        // The READ_MRZ mode is passed to the constructor and set again inside apply below.
        val captureConfiguration = DocumentCaptureOptions(DocumentCaptureMode.READ_MRZ)
        captureConfiguration.apply {
            camera = Camera.REAR
            captureTimeout = iCaptureTimeout
            overlay = Overlay.OFF
            torch = Torch.OFF
            disableSingleShootCapture()
            setDocumentCaptureMode(DocumentCaptureMode.READ_MRZ)
            setDebugOptions(DebugSettingsBuilder().logLevel(LogLevel.DEBUG).build())
        }

        val docHandler = DocumentCaptureHandler(iContext, captureConfiguration)
        // The listener's fields hold state for one handler: the last error, a failure flag and the
        // accumulated MRZ text.
        docHandler.setDocumentCaptureListener(object : DocumentCaptureListener {

            private var mError: DocumentCaptureError = DocumentCaptureError.UNKNOWN
            private var mIsFailed = false
            private var mMrz = ""

            override fun onCaptureFieldImageDocument(image: DocumentImage, labelName: String) {
                Timber.d("onCaptureFieldImageDocument")
            }

            // Called by the SDK and also by onDocumentCaptureFailure, so both success and failure
            // go through this single stop-and-report path.
            override fun onCaptureFinish() {
                Timber.d("onCaptureFinish")
                try {
                    docHandler.stopCapture()
                    docHandler.stopPreview()
                } catch (exception: MSCException) {
                    Timber.e(exception, "An exception occurred")
                }

                // Success needs both no failure and a non-empty MRZ. A finish with no MRZ read and
                // no failure falls to the else branch and reports mError, which is still UNKNOWN.
                if (!mIsFailed && mMrz.isNotEmpty()) {
                    if (activity is IFragmentListener) {
                        val bundle = Bundle()
                        bundle.putString("result", mMrz)
                        (activity as IFragmentListener).onSuccessEvent(TAG, bundle)
                    }
                } else {
                    // Uses the DocumentCaptureError overload, so the code sent is that enum's
                    // ordinal.
                    onError(mError)
                }
            }

            override fun onCaptureImageDocument(image: DocumentImage) {
                Timber.d("onCaptureImageDocument")
            }

            // Records the error before delegating, so the finish path picks the error branch with
            // this exact error.
            override fun onDocumentCaptureFailure(captureError: DocumentCaptureError) {
                Timber.d("onDocumentCaptureFailure")
                mIsFailed = true
                mError = captureError
                onCaptureFinish()
            }

            override fun onMRZDocumentRead(mrzLines: List<IMRZLine>, mrzRecord: IMrzRecord?) {
                Timber.d("onMRZDocumentRead")
                // Each read replaces the earlier text rather than appending to it. The lines are
                // joined with no separator; for example, two 44-character lines give one
                // 88-character string.
                mMrz = ""
                for (line in mrzLines) {
                    mMrz += line.text
                }
                Timber.d("MRZ: $mMrz")
            }
        })
        return docHandler
    }

    /**
     * Sends mscValue as the code under "errorCode". Nothing is sent when the activity is not an
     * IFragmentListener.
     */
    private fun onError(iError: BioCaptureHandlerError) {
        Timber.d("onError ${iError.name}")
        if (activity is IFragmentListener) {
            val bundle = Bundle()
            bundle.putInt("errorCode", iError.mscValue)
            (activity as IFragmentListener).onErrorEvent(TAG, bundle)
        }
    }

    /**
     * Sends the enum ordinal under the same "errorCode" key, so the two overloads draw codes from
     * different enums.
     */
    private fun onError(iError: DocumentCaptureError) {
        Timber.d("onError ${iError.name}")
        if (activity is IFragmentListener) {
            val bundle = Bundle()
            bundle.putInt("errorCode", iError.ordinal)
            (activity as IFragmentListener).onErrorEvent(TAG, bundle)
        }
    }

    /**
     * An inner class so that it can reach mDocHandler and the fragment's onError overloads.
     */
    private inner class MyPreviewStatusListener : PreviewStatusListener {

        /**
         * Any preview failure is mapped to MSC_ERR_INIT.
         */
        override fun onError(exception: MSCException) {
            Timber.e(exception, "onError")
            onError(BioCaptureHandlerError.MSC_ERR_INIT)
        }

        /**
         * Starts the capture only after the preview is live, which completes the sequence begun in
         * onResume.
         */
        override fun onStarted() {
            Timber.d("onStarted")
            try {
                mDocHandler?.startCapture()
            } catch (exception: MSCException) {
                Timber.e(exception, "An exception occurred")
                onError(BioCaptureHandlerError.MSC_ERR_INIT)
            }
        }
    }


    companion object {
        /**
         * Passed as the sender identifier in every success and error callback to the activity.
         */
        const val TAG = "DocumentFragmentTag"
        private const val ARG_TIMEOUT_SEC = "timeout"

        @JvmStatic
        fun newInstance(iCaptureTimeout: Long): DocumentFragment {
            val fragment = DocumentFragment()
            Timber.d("newInstance")
            val args = Bundle()
            args.putLong(ARG_TIMEOUT_SEC, iCaptureTimeout)
            fragment.arguments = args
            return fragment
        }
    }
}
