/*
 * Turns SDK capture options for face, finger or document capture into MscCaptureOptions: an app,
 * preset and subpreset, a log level, plugin buffers and lists of integer key-value parameters.
 * createFromOptions branches on the options type. Face capture picks its subpreset from the
 * liveness mode and security level, with isAlternate deciding whether some modes follow the level.
 * Finger capture uses the liveness mode and capture mode, and document options go to
 * createFromDocumentOptions. Every branch loads plugin buffers once and adds the camera, torch and
 * overlay list from buildOverlayParameters, while face and finger capture also add their own
 * parameters.
 */
package com.dramevik.capturesdk

import android.util.Log

import com.dramevik.plugin.core.features.PluginLoader
import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.datConfiguration.ConfigurationPluginConverter
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.App
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.MscLogLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.MscOverlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Preset
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.SubPreset
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FingerLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions

import morpho.urt.msc.models.RTBuffer

internal object MscOptionsFactory {
    @Suppress("TooGenericExceptionCaught", "SwallowedException", "TooGenericExceptionThrown")
    @JvmStatic
    fun createFromOptions(
        captureOptions: ICaptureOptions,
        isAlternate: Boolean,
        pluginLoader: PluginLoader,
    ): MscCaptureOptions =
        run {
            // The type checks run in order, so options implementing more than one interface take
            // the first matching branch.
            if (captureOptions is IFaceCaptureOptions) {
                val subpreset =
                    when (captureOptions.liveness) {
                        FaceLiveness.NO_LIVENESS -> SubPreset.MSC_SUBPRESET_ACCURACY
                        FaceLiveness.FAST_PASSIVE ->
                            when (captureOptions.faceLivenessSecurityLevel) {
                                FaceLivenessSecurityLevel.LOW -> SubPreset.MSC_SUBPRESET_LIVENESS_LOW
                                FaceLivenessSecurityLevel.MEDIUM -> SubPreset.MSC_SUBPRESET_LIVENESS_MEDIUM
                                // VERY_HIGH shares the HIGH subpreset; in later steps only the
                                // level itself still tells the two apart.
                                FaceLivenessSecurityLevel.HIGH, FaceLivenessSecurityLevel.VERY_HIGH ->
                                    SubPreset.MSC_SUBPRESET_LIVENESS_HIGH
                            }
                        // Only the alternate path follows the level; without isAlternate every
                        // level maps to CR2D_HIGH, e.g. LOW gives CR2D_HIGH, and
                        // buildFaceParameters then adds granularity for MEDIUM or HIGH.
                        FaceLiveness.FACE_CHALLENGE ->
                            if (isAlternate) {
                                when (captureOptions.faceLivenessSecurityLevel) {
                                    FaceLivenessSecurityLevel.LOW ->
                                        SubPreset.MSC_SUBPRESET_CHALLENGE_CR2D_LOW
                                    FaceLivenessSecurityLevel.MEDIUM ->
                                        SubPreset.MSC_SUBPRESET_CHALLENGE_CR2D_MEDIUM
                                    FaceLivenessSecurityLevel.HIGH, FaceLivenessSecurityLevel.VERY_HIGH ->
                                        SubPreset.MSC_SUBPRESET_CHALLENGE_CR2D_HIGH
                                }
                            } else {
                                SubPreset.MSC_SUBPRESET_CHALLENGE_CR2D_HIGH
                            }
                        // FAST_ACTIVE uses the PASSIVE_LIVENESS subpresets with the same alternate
                        // rule as FACE_CHALLENGE above.
                        FaceLiveness.FAST_ACTIVE ->
                            if (isAlternate) {
                                when (captureOptions.faceLivenessSecurityLevel) {
                                    FaceLivenessSecurityLevel.LOW ->
                                        SubPreset.MSC_SUBPRESET_PASSIVE_LIVENESS_LOW
                                    FaceLivenessSecurityLevel.MEDIUM ->
                                        SubPreset.MSC_SUBPRESET_PASSIVE_LIVENESS_MEDIUM
                                    FaceLivenessSecurityLevel.HIGH, FaceLivenessSecurityLevel.VERY_HIGH ->
                                        SubPreset.MSC_SUBPRESET_PASSIVE_LIVENESS_HIGH
                                }
                            } else {
                                SubPreset.MSC_SUBPRESET_PASSIVE_LIVENESS_HIGH
                            }
                        // FACE_ACTIVE always matches the level, whatever isAlternate is.
                        FaceLiveness.FACE_ACTIVE ->
                            when (captureOptions.faceLivenessSecurityLevel) {
                                FaceLivenessSecurityLevel.LOW -> SubPreset.MSC_SUBPRESET_PASSIVE_VIDEO_LOW
                                FaceLivenessSecurityLevel.MEDIUM -> SubPreset.MSC_SUBPRESET_PASSIVE_VIDEO_MEDIUM
                                FaceLivenessSecurityLevel.HIGH, FaceLivenessSecurityLevel.VERY_HIGH ->
                                    SubPreset.MSC_SUBPRESET_PASSIVE_VIDEO_HIGH
                            }
                    }
                // Face capture always uses the TRACK preset; the face parameters get the chosen
                // subpreset so they can add level-specific entries.
                MscCaptureOptions(
                    App.MSC_APP_FACE,
                    Preset.MSC_PRESET_TRACK,
                    subpreset,
                    captureOptions.logLevel.toMscLogLevel(),
                    pluginLoader.loadPluginBuffers(),
                    buildFaceParameters(subpreset, captureOptions, pluginLoader.configurator(), isAlternate),
                    buildOverlayParameters(App.MSC_APP_FACE, captureOptions),
                )
            } else if (captureOptions is IFingerCaptureOptions) {
                // Every finger liveness value maps to one LOCAL subpreset, so adding a
                // FingerLiveness value means adding a branch here.
                val subpreset =
                    when (captureOptions.liveness) {
                        FingerLiveness.NO_LIVENESS -> SubPreset.MSC_SUBPRESET_LOCAL
                        FingerLiveness.LOCAL_LIVENESS_VERYLOW -> SubPreset.MSC_SUBPRESET_LOCAL_LIVENESS_VERYLOW
                        FingerLiveness.LOCAL_LIVENESS_LOW -> SubPreset.MSC_SUBPRESET_LOCAL_LIVENESS_LOW
                        FingerLiveness.LOCAL_LIVENESS_MEDIUM -> SubPreset.MSC_SUBPRESET_LOCAL_LIVENESS_MEDIUM
                    }
                val mscLevel = captureOptions.logLevel.toMscLogLevel()
                MscCaptureOptions(
                    App.MSC_APP_FP,
                    when (captureOptions.bioCaptureMode) {
                        // AUTO and THUMB share TRACK, while SNAPSHOT uses AUTHENT; THUMB also
                        // changes the finger count in buildFingerParameters.
                        BioCaptureMode.AUTO, BioCaptureMode.THUMB -> Preset.MSC_PRESET_TRACK
                        BioCaptureMode.SNAPSHOT -> Preset.MSC_PRESET_AUTHENT
                    },
                    subpreset,
                    mscLevel,
                    pluginLoader.loadPluginBuffers(),
                    buildFingerParameters(captureOptions),
                    buildOverlayParameters(App.MSC_APP_FP, captureOptions),
                )
            } else if (captureOptions is IDocumentCaptureOptions) {
                // isAlternate has no effect on document capture.
                createFromDocumentOptions(captureOptions, pluginLoader)
            } else {
                // Reached by any options type other than face, finger or document.
                throw IllegalArgumentException("Options not supported")
            }
        }

    /**
     * Maps documentCaptureMode through three exhaustive whens to the app, preset and subpreset, so
     * adding a DocumentMode needs a branch in each. Only the camera and overlay list is passed, by
     * name as cameraParameters.
     */
    @Suppress("TooGenericExceptionThrown")
    @JvmStatic
    fun createFromDocumentOptions(
        captureOptions: IDocumentCaptureOptions,
        pluginLoader: PluginLoader,
    ): MscCaptureOptions {
        val application =
            when (captureOptions.documentCaptureMode) {
                DocumentMode.READ_MRZ -> App.MSC_APP_MRZ
                DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID,
                -> App.MSC_APP_DOC

                // Both QR modes use the barcode app; buildOverlayParameters has no overlay key for
                // it, so their list has no overlay entry.
                DocumentMode.QR_CODE_PDF_417, DocumentMode.QR_CODE -> App.MSC_APP_BARCODE
            }
        val preset =
            when (captureOptions.documentCaptureMode) {
                DocumentMode.READ_MRZ,
                DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID,
                -> Preset.MSC_PRESET_TRACK

                // Every mode other than the two barcode modes tracks with the TRACK preset.
                DocumentMode.QR_CODE_PDF_417, DocumentMode.QR_CODE -> Preset.MSC_PRESET_CODE
            }
        val subPreset: SubPreset =
            when (captureOptions.documentCaptureMode) {
                DocumentMode.READ_MRZ -> SubPreset.MSC_SUBPRESET_MRZ_MEDIUM
                DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM -> SubPreset.MSC_SUBPRESET_DEFAULT
                DocumentMode.QR_CODE -> SubPreset.MSC_SUBPRESET_QRCODE
                DocumentMode.QR_CODE_PDF_417 -> SubPreset.MSC_SUBPRESET_PDF417_V2
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1 -> SubPreset.MSC_SUBPRESET_VERYLOW_ID1
                // This barcode-capable image mode stays on the document app and uses the GENERIC
                // subpreset.
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 -> SubPreset.MSC_SUBPRESET_GENERIC
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_MRZ_MEDIUM_VERYLOW_ID -> SubPreset.MSC_SUBPRESET_MRZ_MEDIUM_VERYLOW_ID
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID -> SubPreset.MSC_SUBPRESET_VERYLOW_ID
            }
        return MscCaptureOptions(
            application,
            preset,
            subPreset,
            captureOptions.logLevel.toMscLogLevel(),
            pluginLoader.loadPluginBuffers(),
            cameraParameters = buildOverlayParameters(application, captureOptions),
        )
    }

    /**
     * Returns a fresh mutable list: three fixed camera and torch entries, plus one overlay entry
     * when the app has an overlay key.
     */
    internal fun buildOverlayParameters(
        app: App,
        options: ICaptureOptions,
    ): MutableList<KeyValue> {
        // The overlay value is the parameter key chosen by the app, not a setting; the value comes
        // from options.overlay below.
        val overlay =
            when (app) {
                App.MSC_APP_FACE -> MscOverlay.MSC_OVERLAY_FACE.mscValue
                App.MSC_APP_FP -> MscOverlay.MSC_OVERLAY_FP.mscValue
                App.MSC_APP_MRZ -> MscOverlay.MSC_OVERLAY_MRZ.mscValue
                App.MSC_APP_DOC -> MscOverlay.MSC_OVERLAY_DOC.mscValue
                else -> {
                    Log.d("MscOptionsFactory", "${app.name} app does not set any overlay parameter")
                    null
                }
            }
        // The entries keep this order for every app.
        val params: MutableList<KeyValue> =
            arrayListOf(
                IntKeyValue(197377, options.camera.mscValue),
                IntKeyValue(197378, options.torch.mscValue),
                IntKeyValue(197378, 10),
            )
        // E.g. MSC_APP_FACE yields four entries while MSC_APP_BARCODE yields only the three fixed
        // ones.
        if (overlay != null) {
            params += IntKeyValue(overlay, options.overlay.mscValue)
        }
        return params
    }

    /**
     * Always starts with key 208953, set to 1 when the configurator enables artefacts and to 0
     * otherwise; a granularity entry under 208958 may follow, depending on the subpreset, the
     * level and isAlternate.
     */
    internal fun buildFaceParameters(
        subpreset: SubPreset,
        options: IFaceCaptureOptions,
        configurator: FeatureConfigurator,
        isAlternate: Boolean,
    ): List<KeyValue> =
        mutableListOf<KeyValue>().apply {
            add(IntKeyValue(208953, if (configurator.faceConfiguration().artefactsEnabled) 1 else 0))
            when (subpreset) {
                // For this subpreset 208958 is set to 1 only when the level's name contains
                // VERY_HIGH.
                SubPreset.MSC_SUBPRESET_LIVENESS_HIGH_NEW -> {
                    if (options.faceLivenessSecurityLevel.name.contains(
                            FaceLivenessSecurityLevel.VERY_HIGH.name,
                        )
                    ) {
                        add(IntKeyValue(208958, 1))
                    }
                }
                // E.g. FACE_CHALLENGE at MEDIUM without isAlternate gives CR2D_HIGH, passes this
                // check and adds 208958 = 1; at LOW, or with isAlternate, only the artefact entry
                // remains.
                SubPreset.MSC_SUBPRESET_CHALLENGE_CR2D_HIGH, SubPreset.MSC_SUBPRESET_PASSIVE_LIVENESS_HIGH -> {
                    // Granularity is only set for the non-alternate variants above LOW
                    if (options.faceLivenessSecurityLevel == FaceLivenessSecurityLevel.LOW || isAlternate) {
                        // return@apply leaves only the lambda, so the list with the artefact entry
                        // is still returned.
                        return@apply
                    }
                    // MEDIUM maps to 1 and HIGH to 2; VERY_HIGH falls to else, is logged and adds
                    // nothing.
                    when (options.faceLivenessSecurityLevel) {
                        FaceLivenessSecurityLevel.MEDIUM -> 1
                        FaceLivenessSecurityLevel.HIGH -> 2
                        else -> {
                            Log.d(
                                "MscOptionsFactory",
                                "Granularity parameter can be only generated for modes more secure than HIGH",
                            )
                            return@apply
                        }
                    }.also { granularity ->
                        add(IntKeyValue(208958, granularity))
                    }
                }
                else -> Log.d("MscOptionsFactory", "No parameters defined for subpreset ${subpreset.name}")
            }
        }

    /**
     * Returns exactly two entries: 197388 is 1 when UHD resolution is off and 0 when on, and
     * 204817 holds the finger count.
     */
    @JvmStatic
    internal fun buildFingerParameters(options: IFingerCaptureOptions): List<CaptureParameter> {
        val scannerFlags = if (!options.uhdResolutionEnabled) 1 else 0

        // THUMB counts one finger; other modes count four minus the missing ones, e.g. two amputee
        // fingers give 2.
        val fingers =
            if (options.bioCaptureMode == BioCaptureMode.THUMB) {
                1
            } else {
                4 - options.amputeeFingers.getMissingFingers().size
            }
        return listOf(
            IntKeyValue(197388, scannerFlags),
            IntKeyValue(204817, fingers),
        )
    }

    /**
     * Levels not listed, including any added to LogLevel later, turn MSC logging off.
     */
    internal fun LogLevel.toMscLogLevel(): MscLogLevel =
        when (this) {
            LogLevel.ERROR -> MscLogLevel.ERROR
            LogLevel.WARNING -> MscLogLevel.WARNING
            LogLevel.INFO -> MscLogLevel.INFO
            LogLevel.DEBUG -> MscLogLevel.DEBUG
            else -> MscLogLevel.DISABLE
        }

    /**
     * Each call builds a new converter and reloads the plugins; each branch above calls it once.
     */
    internal fun PluginLoader.loadPluginBuffers(): Array<RTBuffer> = loadPlugins(ConfigurationPluginConverter())
}
