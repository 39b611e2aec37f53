/*
 * Runs a front-camera face capture with a liveness check, either passive or join-the-points
 * (CR2D), and can compare the captured face against reference faces built from bitmaps passed in
 * the fragment arguments. onAttach reads the arguments and creates the matcher, the capture
 * handler and the reference. onCreateView builds the scene controller and routes the handler's
 * feedback, tracking and CR2D events into it. onResume starts the scene controller, which in turn
 * starts the capture, and the result listener then stops everything, authenticates if required and
 * reports to the hosting activity. The mIsSceneControllerStarted flag decides whether the preview
 * is stopped directly or left to the scene controller. Errors reach the activity as an int under
 * "errorCode" through the two onError overloads.
 */
package com.dramevik.portail_citoyen_android.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.scene
import com.dramevik.biometricsdkuiextensions.scene.face.FaceCaptureSceneController
import com.dramevik.biometricsdkuiextensions.scene.face.jointhepoints.JoinThePointsSceneController
import com.dramevik.biometricsdkuiextensions.scene.face.passivecapture.PassiveCaptureSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.joinThePointsChallengeSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.passiveCaptureSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.activities.LivenessActivity
import com.dramevik.portail_citoyen_android.lang.Constants
import com.dramevik.smartsdk.capture.FaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.BioSdk
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugSettingsBuilder
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.BioMatcherSettings
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherSettings
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.AuthenticationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.BiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.DetectBiometricsOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IAuthenticationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.AuthenticationStatus
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IAuthenticationResult
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfigurationPath
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureCR2DListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener
import com.jalravik.mph_bio_sdk.android.sdk.utils.image.ImageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.UUID

/**
 * The fields set in onAttach are read later by onCreateView, onResume and the result listener, so
 * those steps depend on onAttach having run first; without arguments from newInstance, every
 * setting falls back to its Constants default.
 */
class FaceFragment: Fragment(){
    /**
     * Starts as an empty reference with no templates and is replaced in onAttach only when a
     * comparison is needed, so the template check in onCaptureSuccess sees this empty default
     * otherwise.
     */
    private var mBiometricReference = BiometricReference(UUID.randomUUID(), BiometricModality.FACE)
    /**
     * Main-thread scope used to start capture from onResume; it is cancelled in onDestroy, so no
     * capture start runs after the fragment is destroyed.
     */
    private val mCoroutineUiScope = CoroutineScope(Dispatchers.Main)
    private var mMatcher: IBioMatcherHandler? = null
    private var mFaceHandler: FaceCaptureHandler? = null
    private var mCancelButton: FloatingActionButton? = null
    /**
     * Number of join-the-points targets, used both for the capture options and for the scene
     * controller so the two stay consistent.
     */
    private var mCr2dPointNb: Int = Constants.CR2D_POINTS
    /**
     * Chooses between the passive scene controller and the join-the-points scene controller, and
     * decides whether the CR2D listener is registered.
     */
    private var mIsPassive: Boolean = true
    private var mSceneController: FaceCaptureSceneController? = null
    private var mSceneView: SceneView? = null
    /**
     * True only between the scene controller's start callback and the next stop; while true, the
     * scene controller is left to stop the preview.
     */
    internal var mIsSceneControllerStarted: Boolean = false
    /**
     * When the host is a LivenessActivity, this decides whether the captured face is also
     * authenticated against the reference or only passed through the liveness check.
     */
    private var comparaison = false


    override fun onAttach(context: Context) {
        Timber.d("onAttach")
        super.onAttach(context)
        // A null arguments bundle or a missing key falls back to the Constants value, e.g. a
        // passive fragment without a timeout key gets Constants.CAPTURE_TIMEOUT_SEC.
        val captureTimeout: Long = arguments?.getLong(ARG_TIMEOUT_SEC, Constants.CAPTURE_TIMEOUT_SEC) ?: Constants.CAPTURE_TIMEOUT_SEC
        val threshold: Long = arguments?.getLong(ARG_THRESHOLD, Constants.FACE_AUTH_THRESHOLD) ?: Constants.FACE_AUTH_THRESHOLD
        // The reference bitmaps; a missing list becomes an empty list, which makes
        // makeBiometricReference throw if a reference is later needed.
        val iImageList: ArrayList<Bitmap> = arguments?.getParcelableArrayList<Bitmap>(ARG_BITMAP_LIST)
            ?: arrayListOf<Bitmap>()
        mCr2dPointNb = arguments?.getInt(ARG_CR2D_POINT_NB, Constants.CR2D_POINTS) ?: Constants.CR2D_POINTS
        mIsPassive = arguments?.getBoolean(ARG_IS_PASSIVE, true) ?: true
        comparaison = arguments?.getBoolean(COMPARAISON, false) ?: false
        Timber.d("comparaison liveness $comparaison")
        // Create a biometric matcher
        val settings: IBioMatcherSettings = BioMatcherSettings()
        // Matcher debug data is logged at DEBUG level, the same level set on the capture options.
        settings.setDebugDataSettings(DebugSettingsBuilder()
            .logLevel(LogLevel.DEBUG)
            .build())
        // On failure the error is reported and onAttach returns with both handlers still null, so
        // the safe calls in the later lifecycle methods do nothing.
        try {
            mMatcher = BioSdk.createBioMatcherHandler(context, settings)
        } catch (e: Exception) {
            Timber.e(e, "An exception occurred while creating biometric matcher")
            this.onError(BioCaptureHandlerError.MSC_ERR_INIT)
            return
        }

        // Invalid threshold or point counts surface here as MSCException and are reported as
        // MSC_ERR_INIT.
        try {
            mFaceHandler = this.makeFaceCaptureHandler(context, mIsPassive, captureTimeout,
                threshold, mCr2dPointNb)
        } catch (e: MSCException) {
            Timber.e(e, "An exception occurred while creating face capture handler")
            this.onError(BioCaptureHandlerError.MSC_ERR_INIT)
            return
        }
        // A LivenessActivity without comparison needs no reference, so the bitmaps are never
        // converted and mBiometricReference keeps its empty default.
        if(activity is LivenessActivity && !comparaison){
            return
        }
        try {

            Timber.d("mBiometricReference")
            // If mMatcher is null, the elvis return leaves the default reference in place.
            mMatcher?.let {
                // Each bitmap is converted with ImageUtils.toMorphoImage before template
                // detection, e.g. two bitmaps give a list of two images for
                // makeBiometricReference.
                mBiometricReference = this.makeBiometricReference(it, iImageList.map {
                    ImageUtils.toMorphoImage(it)
                })
            } ?: return
        } catch (e: MSCException) {
            Timber.e(e, "An exception occurred while creating face capture handler")
            this.onError(BioCaptureHandlerError.MSC_ERR_INIT)
            return
        }
    }

    override fun onCreateView(iLayoutInflater: LayoutInflater, iViewGroup: ViewGroup?, iBundle: Bundle?): View? {
        Timber.d("onCreateView")
        val inflatedView = iLayoutInflater.inflate(R.layout.fragment_face, iViewGroup, false)
        // The background is set after inflation from R.drawable.ic_screen_bg; with no context, the
        // safe call leaves the inflated background unchanged.
        inflatedView.background = context?.getDrawable(R.drawable.ic_screen_bg)

        // Create view for scene controller
        mSceneView = inflatedView.findViewById(R.id.sceneSurfaceView)

        // Create cancel button
        mCancelButton = inflatedView.findViewById(R.id.cancel_button)
        // Uses the same stop sequence as onPause, but reports NOT_EXECUTED on every click, whether
        // or not a capture was running.
        mCancelButton?.setOnClickListener {
            Timber.d("onClick")
            if (mFaceHandler?.isStarted == true) {
                try {
                    // Stop face capture
                    mFaceHandler?.stopCapture()

                    // Stop preview
                    if (!mIsSceneControllerStarted) {
                        // Once the scene controller has started, stopping it also covers the
                        // preview, so the preview is stopped directly only before that point.
                        mFaceHandler?.stopPreview() // only if not stopped by scene controller
                    }
                } catch (e: MSCException) {
                    Timber.e(e, "An exception occurred")
                }

                if (mIsSceneControllerStarted) {
                    // Stop scene controller
                    mSceneController?.stop()
                    mIsSceneControllerStarted = false
                }
            }

            // The cancel is signalled to the activity as an error code, not through a separate
            // callback.
            onError(BioCaptureHandlerError.NOT_EXECUTED)
        }

        // Create scene controller
        mSceneController = if (mIsPassive) {
            // If the layout lacks sceneSurfaceView, onCreateView returns null before any listener
            // is wired, and the fragment shows no view.
            mSceneView?.let {
                this.makePassiveCaptureSceneController(it)
            } ?: return null
        } else {
            mSceneView?.let {
                this.makeJoinThePointsSceneController(it, mCr2dPointNb)
            } ?: return null
        }

        // Capture feedback and face tracking are forwarded to the scene controller so it can draw
        // them; if the handler failed to initialise, nothing is wired.
        mFaceHandler?.setBioCaptureFeedbackListener(mSceneController?.bioCaptureFeedbackListener)
        mFaceHandler?.setFaceTrackingListener(object : FaceCaptureTrackingListener {
            override fun onTracking(iTracking: List<FaceTracking>) {
                mSceneController?.onTracking(iTracking)
            }
        })

        if (!mIsPassive) {
            // Registered only in join-the-points mode, which is why the casts to
            // JoinThePointsSceneController below match the controller built above.
            mFaceHandler?.setBioCaptureCR2DListener(object : BioCaptureCR2DListener {
                override fun onCurrentUpdated(iCurrent: Cr2dCurrentPoint) {
                    (mSceneController as JoinThePointsSceneController).update(iCurrent)
                }

                override fun onTargetsConditionUpdated(iValidated: Int, iTotal: Int) {
                    (mSceneController as JoinThePointsSceneController).update(iValidated, iTotal)
                }

                override fun onTargetUpdated(iTarget: Cr2dTargetPoint) {
                    (mSceneController as JoinThePointsSceneController).update(iTarget)
                }
            })
        }

        return inflatedView
    }



    /**
     * Stops an active capture when the fragment leaves the foreground, in the same order as the
     * cancel button: capture, then preview or scene controller.
     */
    override fun onPause() {
        Timber.d("onPause")
        if (mFaceHandler?.isStarted == true) {
            try {
                // Stop face capture
                mFaceHandler?.stopCapture()

                // Stop preview
                if (!mIsSceneControllerStarted) {
                    mFaceHandler?.stopPreview() // only if not stopped by scene controller
                }
            } catch (e: MSCException) {
                Timber.e(e, "An exception occurred")
            }

            if (mIsSceneControllerStarted) {
                // Stop scene controller
                mSceneController?.stop()
                mIsSceneControllerStarted = false
            }

            // Unlike the cancel button, this reports NOT_EXECUTED only when a capture was actually
            // running.
            this.onError(BioCaptureHandlerError.NOT_EXECUTED)
        }

        super.onPause()
    }

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        // A handler that is still started at this point is reported as an initialisation error
        // instead of being started a second time.
        if (mFaceHandler?.isStarted == true) {
            Timber.e("Face capture handler is already started")
            this.onError(BioCaptureHandlerError.MSC_ERR_INIT)
            return
        }

        // The capture is started from a coroutine on the main dispatcher; an MSCException raised
        // inside it is caught here and reported.
        mCoroutineUiScope.launch {
            try {
                mFaceHandler?.let {
                    // Start the capture once the scene controller is ready
                    mSceneController?.start(it) {
                        mIsSceneControllerStarted = true
                        it.startCapture()
                    }
                }
            } catch (e: MSCException) {
                Timber.e(e, "An exception occurred")
                this@FaceFragment.onError(BioCaptureHandlerError.MSC_ERR_INIT)
            }
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Cancelling first prevents a capture-start coroutine that has not yet run from touching
        // the handler destroyed below.
        mCoroutineUiScope.coroutineContext.cancel()
        try {
            // Destruction errors are only logged, so the scene controller and view are still
            // released.
            mFaceHandler?.destroy()
        } catch (e: MSCException) {
            Timber.e(e, "An exception occurred")
        }
        mSceneController?.destroy()
        mSceneView?.release()
        super.onDestroy()
    }


// - TOOLS ---------------------------------------------------------------------

    private fun makeBiometricCandidate(iMatcher: IBioMatcherHandler, iImage: FaceImage): IBiometricCandidate {
        // Builds the candidate side of a comparison by detecting face templates in the captured
        // image and adding them to a new FACE candidate.
        Timber.d("makeBiometricCandidate")
        val biometricCandidate: IBiometricCandidate = BiometricCandidate(BiometricModality.FACE)
        // Detection uses the location and modality reported by the captured image itself, not
        // fixed values.
        val detectOptions = DetectBiometricsOptions()
        detectOptions.setBiometricLocation(iImage.biometricLocation)
        detectOptions.setBiometricModality(iImage.biometricModality)
        try {
            // Any exception from detection is rethrown as MSCException with the MSC_ERR_INIT code
            // and the original cause dropped; the authenticate callers catch it as a generic
            // Exception.
            biometricCandidate.addTemplates(iMatcher.detectBiometric(detectOptions, iImage))
        } catch (e: Exception) {
            throw MSCException(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, "Failed to create biometric candidate")
        }
        return biometricCandidate
    }

    /**
     * Builds the reference side of a comparison from the given images with frontal-face detection
     * options, keeping every template that can be detected.
     */
    private fun makeBiometricReference(
        iMatcher: IBioMatcherHandler,
        iList: List<IImage>
    ): BiometricReference {
        Timber.d("makeBiometricReference")
        val biometricReference = BiometricReference(UUID.randomUUID(), BiometricModality.FACE)
        val detectOptions = DetectBiometricsOptions()
        detectOptions.setBiometricLocation(BiometricLocation.FACE_FRONTAL)
        detectOptions.setBiometricModality(BiometricModality.FACE)
        // An empty input list is rejected before any detection is attempted.
        if (iList.isEmpty()) {
            throw MSCException(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, "No biometric reference")
        }

        // A failure on one image is logged and skipped, e.g. three images with one failing give a
        // reference holding the templates of the other two.
        iList.forEach {
            try {
                biometricReference.addTemplates(iMatcher.detectBiometric(detectOptions, it))
            } catch (e: Exception) {
                Timber.e(e, "An exception occurred while converting biometric references")
            }
        }

        // Throws only when every image failed, since a reference without templates cannot match.
        if (biometricReference.templates.isEmpty()) {
            throw MSCException(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, "No biometric reference")
        }

        return biometricReference
    }

    /**
     * Builds the capture options for the chosen mode, creates the handler and attaches the result
     * listener that stops the capture and evaluates the result.
     */
    private fun makeFaceCaptureHandler(
        iContext: Context, // Android context
        iPassive: Boolean,
        iCaptureTimeout: Long,
        iThreshold: Long,
        iCr2dPoints: Int
    ): FaceCaptureHandler {
        Timber.d("makeFaceCaptureHandler(isPassiveFaceCapture=$iPassive, iCaptureTimeout=$iCaptureTimeout, iThreshold=$iThreshold, iCr2dPoints=$iCr2dPoints)")
        // Only the threshold and point count are checked, e.g. a threshold of -1 throws here and
        // onAttach reports MSC_ERR_INIT.
        if (iThreshold < 0 || iCr2dPoints < 0) {
            throw MSCException(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, "Invalid arguments to create face capture handler")
        }

        // Passive mode uses FaceLiveness.PASSIVE, while join-the-points builds a
        // Cr2dConfigurationPath with the requested number of targets.
        val captureOptions: FaceCaptureOptions = if (iPassive) {
             // Passive capture mode
            FaceCaptureOptions(FaceLiveness.PASSIVE)
        }else {
             // CR2D configuration path with iCr2dPoints target points
            val cr2dConfiguration = Cr2dConfigurationPath(iCr2dPoints)
            FaceCaptureOptions(cr2dConfiguration)
        }
        // Shared options for both modes: front camera, the given timeout, HIGH liveness security,
        // no SDK overlay and torch off.
        captureOptions.setCamera(Camera.FRONT)
        captureOptions.setCaptureTimeout(iCaptureTimeout)
        captureOptions.setFaceLivenessSecurityLevel(FACE_LIVENESS_SECURITY_LEVEL)
        captureOptions.setOverlay(Overlay.OFF)
        captureOptions.setTorch(Torch.OFF) // disable flashlight
        captureOptions.setDebugOptions(DebugSettingsBuilder()
            .logLevel(LogLevel.DEBUG)
            .build())

        // Create a face capture handler
        val faceHandler = FaceCaptureHandler(iContext, captureOptions)
        // The listener closes over iThreshold and faceHandler, so authentication uses the
        // threshold given at creation time.
        faceHandler.setFaceCaptureResultListener(object : FaceCaptureResultListener {
            override fun onCaptureSuccess(image: FaceImage) {
                Timber.d("onCaptureSuccess")
                // Capture, preview and scene controller are stopped before any matching, so a
                // failed comparison leaves nothing running.
                onCaptureFinish()
                // Check the result (no match if there is not any challenge template)
                if(activity !is LivenessActivity){
                    if (mBiometricReference.templates.isEmpty()) {
                        Timber.e("No challenge template")
                        this@FaceFragment.onError(BioCaptureHandlerError.MSC_ERR_INIT)
                        return
                    }
                }
                // Stays null when no comparison runs or when mMatcher is null.
                var authenticationResult: IAuthenticationResult? = null
                if(activity is LivenessActivity){
                    // In a LivenessActivity, authentication runs only when comparison was
                    // requested; otherwise the image is reported straight away.
                    if(comparaison){
                        try {
                            // If mMatcher is null, the let block is skipped and the null result
                            // below is reported as MSC_ERR_UNKNOWN.
                            mMatcher?.let {
                                val options = AuthenticationOptions()
                                options.setThreshold(iThreshold)
                                val aOptions: IAuthenticationOptions = options

                                // This return exits onCaptureSuccess itself, because let is
                                // inline, and no event is sent to the activity.
                                mMatcher ?: return
                                // The candidate is built from the captured image and compared with
                                // the reference at iThreshold.
                                authenticationResult = it.authenticate(aOptions, mMatcher?.let {
                                    makeBiometricCandidate(it, image)
                                }, mBiometricReference as IBiometricReference)
                            }
                        } catch (e: Exception) {
                            Timber.e(e, "An exception occurred while authenticating image")
                            this@FaceFragment.onError(BioCaptureHandlerError.MSC_ERR_INIT)
                            return
                        }
                        // A missing result and any status other than SUCCESS are both reported as
                        // MSC_ERR_UNKNOWN.
                        if (authenticationResult == null || authenticationResult!!.status != AuthenticationStatus.SUCCESS) {
                            Timber.d("aResult $authenticationResult")
                            this@FaceFragment.onError(BioCaptureHandlerError.MSC_ERR_UNKNOWN)
                            return
                        }
                    }
                    // The authentication score is passed on when a comparison ran, otherwise 0,
                    // e.g. liveness without comparison always reports score 0.
                    if(authenticationResult != null)
                        (activity as LivenessActivity).onSuccessEvent(image as IImage, (authenticationResult as IAuthenticationResult).score)
                    else
                        (activity as LivenessActivity).onSuccessEvent(image as IImage, 0)
                } else {
                    // Same authentication as the comparison branch above, but mandatory for every
                    // host that is not a LivenessActivity.
                    try {
                        mMatcher?.let {
                            val options = AuthenticationOptions()
                            options.setThreshold(iThreshold)
                            val aOptions: IAuthenticationOptions = options

                            mMatcher ?: return
                            authenticationResult = it.authenticate(aOptions, mMatcher?.let {
                                makeBiometricCandidate(it, image)
                            }, mBiometricReference as IBiometricReference)
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "An exception occurred while authenticating image")
                        this@FaceFragment.onError(BioCaptureHandlerError.MSC_ERR_INIT)
                        return
                    }

                    if (authenticationResult == null || authenticationResult!!.status != AuthenticationStatus.SUCCESS) {
                        this@FaceFragment.onError(BioCaptureHandlerError.MSC_ERR_UNKNOWN)
                        return
                    }
                    // Only an IFragmentListener host is told of the success; the score is sent as
                    // a string under "result", tagged with TAG.
                    if(activity is IFragmentListener) {
                        val bundle = Bundle()
                        Timber.d("score Facefragment "+authenticationResult!!.score)
                        bundle.putString("result", (authenticationResult as IAuthenticationResult).score.toString())
                        (activity as IFragmentListener).onSuccessEvent(TAG, bundle, image as IImage)
                    }
                }

            }

            override fun onCaptureFailure(
                error: CaptureError,
                iBiometricInfo: IBiometricInfo,
                iExtraInfo: Bundle
            ) {
                // Logs the error name, the biometric info and the extra bundle before stopping.
                Timber.e("onCaptureFailure: %s", error.name)
                Timber.e("onCaptureFailure: $iBiometricInfo")
                Timber.e("onCaptureFailure: $iExtraInfo")
                // Stops capture and scene before reporting, as on success.
                onCaptureFinish()
                this@FaceFragment.onError(error)
            }

            // Works on faceHandler directly instead of mFaceHandler, so it uses the same handler
            // that delivered the result.
            private fun onCaptureFinish() {
                Timber.d("onCaptureFinish")

                    try {
                        // Stop face capture
                        faceHandler.stopCapture()
                        // Stop preview
                        if (!mIsSceneControllerStarted) {
                            faceHandler.stopPreview() // only if not stopped by scene controller
                        }
                    } catch (e: MSCException) {
                        Timber.e(e, "An exception occurred")
                    }
                    // Stopping the controller also clears the flag, so a later onPause or cancel
                    // does not stop it a second time.
                    if (mIsSceneControllerStarted) {
                        // Stop scene controller
                        mSceneController?.stop()
                        mIsSceneControllerStarted = false
                    }
            }
        })

        return faceHandler
    }



    /**
     * Builds the join-the-points scene from JoinThePointsSettingsAction, given the point count and
     * this fragment, through joinThePointsChallengeSettings.
     */
    private fun makeJoinThePointsSceneController(
        iView: SceneView,
        iCr2dPoints: Int
    ): JoinThePointsSceneController {
        Timber.d("makeJoinThePointsSceneController(iCr2dPoints=$iCr2dPoints)")
        // Creating configuration builder
        val settingsBuilder = JoinThePointsSettingsAction(iCr2dPoints, this)

        // Creating scene controller
        return JoinThePointsSceneController(iView, joinThePointsChallengeSettings(settingsBuilder))
    }



    /**
     * Builds the passive scene, with PassiveSceneSettings given this fragment as its scene
     * settings.
     */
    private fun makePassiveCaptureSceneController(iView: SceneView): PassiveCaptureSceneController {
        Timber.d("makePassiveCaptureSceneController")
        // Create configuration builder
        val settingsBuilder = passiveCaptureSettings {
            scene(PassiveSceneSettings(this@FaceFragment))
        }


        // Creating scene controller
        return PassiveCaptureSceneController(iView, settingsBuilder)
    }



    /**
     * Sends the error's mscValue under "errorCode"; the two host checks are independent, so a host
     * matching both types receives both calls.
     */
    internal fun onError(iError: BioCaptureHandlerError) {
        Timber.d("onError ${iError.name}")
        if(activity is LivenessActivity){
            val bundle = Bundle()
            bundle.putInt("errorCode", iError.mscValue)
            (activity as LivenessActivity).onErrorEvent(bundle)
        }
        if(activity is IFragmentListener) {
            val bundle = Bundle()
            bundle.putInt("errorCode", iError.mscValue)
            (activity as IFragmentListener).onErrorEvent(TAG, bundle)
        }
    }
    /**
     * CaptureError codes are sent as enum ordinals, so the number depends on the declaration order
     * of CaptureError rather than on an mscValue.
     */
    private fun onError(iError: CaptureError) {
        Timber.d("onError ${iError.name}")
        if(activity is LivenessActivity){
            val bundle = Bundle()
            bundle.putInt("errorCode", iError.ordinal)
            (activity as LivenessActivity).onErrorEvent(bundle)
        }
        if(activity is IFragmentListener) {
            val bundle = Bundle()
            bundle.putInt("errorCode", iError.ordinal)
            (activity as IFragmentListener).onErrorEvent(TAG, bundle)
        }
    }

    /**
     * The keys pair each newInstance argument with its read in onAttach; TAG identifies this
     * fragment in IFragmentListener calls.
     */
    companion object {
        const val TAG = "FaceFragmentTag"

        /**
         * Applied to the capture options in both passive and join-the-points modes.
         */
        private val FACE_LIVENESS_SECURITY_LEVEL = FaceLivenessSecurityLevel.HIGH

        /**
         * The argument keys below are the strings read back by onAttach; changing one on only one
         * side makes onAttach fall back to its default.
         */
        private const val ARG_TIMEOUT_SEC = "timeout"
        private const val ARG_THRESHOLD = "threshold"
        private const val ARG_BITMAP_LIST = "challenge"
        private const val ARG_CR2D_POINT_NB = "cr2dpointnb"
        private const val ARG_IS_PASSIVE = "passive"
        private const val COMPARAISON = "comparaison"
        /**
         * Face capture fragment factory method (join-the-points liveness)
         * @param iCaptureTimeout : timeout in seconds
         * @param iThreshold : biometric comparison's threshold
         * @param iImageList : list of images
         * @param iCr2dPoints : number of target points in join-the-points mode
         * @param comparaison : whether the comparison is executed in liveness mode
         */
        @JvmStatic fun newInstance(iCaptureTimeout: Long, iThreshold: Long, iImageList: List<Bitmap>, iCr2dPoints: Int, comparaison: Boolean): FaceFragment {
            // Construction
            val faceFragment = FaceFragment()
            Timber.d("newInstance")
            /// Setting arguments
            val arguments = Bundle()
            // Marks join-the-points mode, so onAttach builds CR2D capture options and onCreateView
            // registers the CR2D listener.
            arguments.putBoolean(ARG_IS_PASSIVE, false)
            arguments.putBoolean(COMPARAISON,comparaison)
            // Stored so the capture path and the scene controller both use this number of targets.
            arguments.putInt(ARG_CR2D_POINT_NB, iCr2dPoints)
            arguments.putLong(ARG_TIMEOUT_SEC, iCaptureTimeout)
            arguments.putLong(ARG_THRESHOLD, iThreshold)
            // putParcelableArrayList takes an ArrayList, so the list is wrapped in one before
            // being stored.
            arguments.putParcelableArrayList(ARG_BITMAP_LIST, ArrayList<Bitmap>(iImageList))
            faceFragment.arguments = arguments
            return faceFragment
        }

        /**
         * Face capture fragment factory method (passive liveness)
         * @param iCaptureTimeout : timeout in seconds
         * @param iThreshold : biometric comparison's threshold
         * @param iImageList : list of images
         * @param comparaison : whether the comparison is executed in liveness mode
         */
        @JvmStatic fun newInstance(iCaptureTimeout: Long, iThreshold: Long, iImageList: List<Bitmap>, comparaison: Boolean): FaceFragment {
            // Construction
            val faceFragment = FaceFragment()
            Timber.d("newInstance")
            /// Setting arguments
            val arguments = Bundle()
            // No point count is stored in passive mode; onAttach then falls back to
            // Constants.CR2D_POINTS, which is used only in join-the-points mode.
            arguments.putBoolean(ARG_IS_PASSIVE, true)
            arguments.putBoolean(COMPARAISON, comparaison)
            arguments.putLong(ARG_TIMEOUT_SEC, iCaptureTimeout)
            arguments.putLong(ARG_THRESHOLD, iThreshold)
            arguments.putParcelableArrayList(ARG_BITMAP_LIST, ArrayList<Bitmap>(iImageList))
            faceFragment.arguments = arguments
            return faceFragment
        }
    }

}
